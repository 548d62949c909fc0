// Stand-in for the 2D engine's sprite batch buffer type, written for this project: a plain
// marker, as there is no renderer.
package org.andengine.entity.sprite.batch.vbo;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public interface ISpriteBatchVertexBufferObject {
	VertexBufferObjectManager getVertexBufferObjectManager();
}
