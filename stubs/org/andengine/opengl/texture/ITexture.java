// Stand-in for the 2D engine's texture type, written for this project: a plain holder, no GL.
package org.andengine.opengl.texture;

public interface ITexture {
	int getWidth();

	int getHeight();

	TextureOptions getTextureOptions();

	void load();

	void unload();

	boolean isLoadedToHardware();
}
