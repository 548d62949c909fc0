// Stand-in for the 2D engine's analog stick, written for this project: the knob's offset is kept
// inside the unit circle. onControlClick is part of the listener but nothing here triggers it.
package org.andengine.engine.camera.hud.controls;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnalogOnScreenControl extends BaseOnScreenControl {
	public AnalogOnScreenControl(final float pX, final float pY, final Camera pCamera, final ITextureRegion pControlBaseTextureRegion,
			final ITextureRegion pControlKnobTextureRegion, final float pTimeBetweenUpdates,
			final VertexBufferObjectManager pVertexBufferObjectManager, final IAnalogOnScreenControlListener pAnalogOnScreenControlListener) {
		super(pX, pY, pCamera, pControlBaseTextureRegion, pControlKnobTextureRegion, pTimeBetweenUpdates, pVertexBufferObjectManager,
				pAnalogOnScreenControlListener);
	}

	@Override
	protected void onUpdateControlKnob(final float pRelativeX, final float pRelativeY) {
		final float length = (float) Math.hypot(pRelativeX, pRelativeY);
		if (length > 1) {
			super.onUpdateControlKnob(pRelativeX / length, pRelativeY / length);
		} else {
			super.onUpdateControlKnob(pRelativeX, pRelativeY);
		}
	}

	public interface IAnalogOnScreenControlListener extends BaseOnScreenControl.IOnScreenControlListener {
		void onControlClick(AnalogOnScreenControl pAnalogOnScreenControl);
	}
}
