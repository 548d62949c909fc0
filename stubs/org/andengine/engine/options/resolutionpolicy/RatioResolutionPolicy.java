// Stand-in for the 2D engine's ratio resolution policy, written for this project: it keeps the
// wanted width and height; the view is mapped onto the camera as a whole.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		this.mRatio = pWidthRatio / pHeightRatio;
	}
}
