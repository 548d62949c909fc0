// Stand-in for the 2D engine's text, written for this project: the width is the font's measure
// of the widest line, the height the font's line height per line. No renderer.
package org.andengine.entity.text;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Shape {
	protected final Font mFont;
	protected CharSequence mText;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0, pVertexBufferObjectManager);
		this.mFont = pFont;
		this.setText(pText);
	}

	public CharSequence getText() {
		return this.mText;
	}

	public void setText(final CharSequence pText) {
		this.mText = pText;
		final String[] lines = pText.toString().split("\n", -1);
		float width = 0;
		for (final String line : lines) {
			width = Math.max(width, this.mFont.measureText(line));
		}
		this.setSize(width, lines.length * this.mFont.getLineHeight());
	}

	@Override
	public String toString() {
		return typeName(this.getClass()) + "[\"" + this.mText + "\", x=" + this.mX + ", y=" + this.mY + ", visible=" + this.mVisible + "]";
	}
}
