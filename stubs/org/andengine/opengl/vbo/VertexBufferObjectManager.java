// Stand-in for the 2D engine's vertex buffer manager, written for this project: a plain
// token handed to entities; there are no buffers.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
