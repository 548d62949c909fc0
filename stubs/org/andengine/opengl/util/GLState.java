// Stand-in for the 2D engine's GL state, written for this project: no GL; it only counts the
// model-view matrix stack so that pushes and pops can be checked.
package org.andengine.opengl.util;

public class GLState {
	private int mModelViewStackDepth;

	public void pushModelViewGLMatrix() {
		this.mModelViewStackDepth++;
	}

	public void popModelViewGLMatrix() {
		if (this.mModelViewStackDepth == 0) {
			throw new IllegalStateException("Model-view matrix stack underflow");
		}
		this.mModelViewStackDepth--;
	}
}
