// Stand-in for the 2D engine's font, written for this project: it keeps the typeface, size and
// colour and measures text with android.graphics.Paint; no glyph atlas.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class Font {
	/** Width of one character, as a share of the size, when Paint cannot measure (legacy graphics or no host). */
	static final float FALLBACK_CHAR_WIDTH = 0.6f;
	static final float FALLBACK_LINE_HEIGHT = 1.2f;

	private final FontManager mFontManager;
	private final ITexture mTexture;
	private final Typeface mTypeface;
	private final float mSize;
	private final boolean mAntiAlias;
	private final int mColor;
	private Paint mPaint;
	private float mLineHeight = -1;

	public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize,
			final boolean pAntiAlias, final int pColor) {
		this.mFontManager = pFontManager;
		this.mTexture = pTexture;
		this.mTypeface = pTypeface;
		this.mSize = pSize;
		this.mAntiAlias = pAntiAlias;
		this.mColor = pColor;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public ITexture getTexture() {
		return this.mTexture;
	}

	public int getColor() {
		return this.mColor;
	}

	public void load() {
		this.mFontManager.loadFont(this);
	}

	/** Height of one line in pixels: the font's descent minus its ascent. */
	public synchronized float getLineHeight() {
		if (this.mLineHeight < 0) {
			float height = 0;
			final Paint paint = this.getPaint();
			if (paint != null) {
				try {
					final Paint.FontMetrics metrics = paint.getFontMetrics();
					height = (float) Math.ceil(metrics.descent - metrics.ascent);
				} catch (final Throwable t) {
					height = 0;
				}
			}
			this.mLineHeight = height > 1 ? height : (float) Math.ceil(this.mSize * FALLBACK_LINE_HEIGHT);
		}
		return this.mLineHeight;
	}

	/** Width in pixels of one line of text. */
	public synchronized float measureText(final CharSequence pText) {
		final int length = pText.length();
		if (length == 0) {
			return 0;
		}
		float width = 0;
		final Paint paint = this.getPaint();
		if (paint != null) {
			try {
				width = paint.measureText(pText, 0, length);
			} catch (final Throwable t) {
				width = 0;
			}
		}
		// Legacy Robolectric graphics answer one pixel per character; no real glyph is that narrow.
		if (width <= length) {
			width = length * this.mSize * FALLBACK_CHAR_WIDTH;
		}
		return width;
	}

	private Paint getPaint() {
		if (this.mPaint == null) {
			try {
				final Paint paint = new Paint();
				paint.setTypeface(this.mTypeface);
				paint.setTextSize(this.mSize);
				paint.setAntiAlias(this.mAntiAlias);
				this.mPaint = paint;
			} catch (final Throwable t) {
				return null;
			}
		}
		return this.mPaint;
	}
}
