// Stand-in for the 2D engine's texture region type, written for this project: a plain holder
// of a texture and a rectangle on it.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
	ITexture getTexture();

	float getTextureX();

	float getTextureY();

	float getWidth();

	float getHeight();

	void setTexturePosition(float pTextureX, float pTextureY);

	void setTextureSize(float pWidth, float pHeight);

	ITextureRegion deepCopy();
}
