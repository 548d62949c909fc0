// Stand-in for the 2D engine's colour, written for this project: four floats 0..1.
package org.andengine.util.color;

/**
 * Stores red, green, blue and alpha as plain floats with no range check and no packed value; the
 * three-float set keeps the current alpha, and equals compares all four exactly.
 */
public class Color {
	public static final Color WHITE = new Color(1, 1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0, 1);
	public static final Color RED = new Color(1, 0, 0, 1);
	public static final Color GREEN = new Color(0, 1, 0, 1);
	public static final Color BLUE = new Color(0, 0, 1, 1);
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	private float mRed;
	private float mGreen;
	private float mBlue;
	private float mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.set(pRed, pGreen, pBlue, pAlpha);
	}

	public float getRed() {
		return this.mRed;
	}

	public float getGreen() {
		return this.mGreen;
	}

	public float getBlue() {
		return this.mBlue;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	public void set(final float pRed, final float pGreen, final float pBlue) {
		this.set(pRed, pGreen, pBlue, this.mAlpha);
	}

	public void set(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
		this.mAlpha = pAlpha;
	}

	public void set(final Color pColor) {
		this.set(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha);
	}

	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	@Override
	public boolean equals(final Object pOther) {
		if (!(pOther instanceof Color)) {
			return false;
		}
		final Color other = (Color) pOther;
		return this.mRed == other.mRed && this.mGreen == other.mGreen && this.mBlue == other.mBlue && this.mAlpha == other.mAlpha;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new float[] { this.mRed, this.mGreen, this.mBlue, this.mAlpha });
	}

	@Override
	public String toString() {
		return "[Red: " + this.mRed + ", Green: " + this.mGreen + ", Blue: " + this.mBlue + ", Alpha: " + this.mAlpha + "]";
	}
}
