// Stand-in for the 2D engine's shape interface, written for this project (no renderer).
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public interface IShape extends IEntity, ITouchArea {
	int BLENDFUNCTION_SOURCE_DEFAULT = 0x0302; // GL_SRC_ALPHA
	int BLENDFUNCTION_DESTINATION_DEFAULT = 0x0303; // GL_ONE_MINUS_SRC_ALPHA

	void setBlendFunction(int pBlendFunctionSource, int pBlendFunctionDestination);
	int getBlendFunctionSource();
	int getBlendFunctionDestination();
	VertexBufferObjectManager getVertexBufferObjectManager();
}
