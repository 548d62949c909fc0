// Stand-in for the 2D engine's texture options, written for this project: named flags, no GL.
package org.andengine.opengl.texture;

/**
 * Only three boolean flags here, where the engine's class keeps GL filter and wrap modes; nothing
 * in this stub turns them into GL state.
 */
public class TextureOptions {
	public static final TextureOptions NEAREST = new TextureOptions(false, false, false);
	public static final TextureOptions BILINEAR = new TextureOptions(true, false, false);
	public static final TextureOptions REPEATING_BILINEAR = new TextureOptions(true, true, false);
	public static final TextureOptions NEAREST_PREMULTIPLYALPHA = new TextureOptions(false, false, true);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, false, true);
	public static final TextureOptions REPEATING_BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true, true);
	public static final TextureOptions DEFAULT = NEAREST;

	public final boolean mBilinear;
	public final boolean mRepeating;
	public final boolean mPreMultiplyAlpha;

	public TextureOptions(final boolean pBilinear, final boolean pRepeating, final boolean pPreMultiplyAlpha) {
		this.mBilinear = pBilinear;
		this.mRepeating = pRepeating;
		this.mPreMultiplyAlpha = pPreMultiplyAlpha;
	}
}
