// Stand-in for the 2D engine's region factory, written for this project: each region takes its
// size from the image in the app's assets (the PNG header, else BitmapFactory bounds).
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pAtlas, final Context pContext, final String pAssetPath,
			final int pTextureX, final int pTextureY) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = readImageSize(pContext, path);
		pAtlas.checkBounds(path, pTextureX, pTextureY, size[0], size[1]);
		return new TextureRegion(pAtlas, pTextureX, pTextureY, size[0], size[1]);
	}

	public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pAtlas, final Context pContext, final String pAssetPath,
			final int pTextureX, final int pTextureY, final int pTileColumns, final int pTileRows) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = readImageSize(pContext, path);
		pAtlas.checkBounds(path, pTextureX, pTextureY, size[0], size[1]);
		return TiledTextureRegion.create(pAtlas, pTextureX, pTextureY, size[0], size[1], pTileColumns, pTileRows);
	}

	/** Width and height of an image in the assets: from a PNG's IHDR chunk, else BitmapFactory bounds. */
	static int[] readImageSize(final Context pContext, final String pPath) {
		try (InputStream in = pContext.getAssets().open(pPath)) {
			final DataInputStream data = new DataInputStream(in);
			final byte[] header = new byte[16];
			data.readFully(header);
			// PNG signature (8 bytes), IHDR length (4) and type (4), then width and height.
			if ((header[0] & 0xFF) == 0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G'
					&& header[12] == 'I' && header[13] == 'H' && header[14] == 'D' && header[15] == 'R') {
				return new int[] { data.readInt(), data.readInt() };
			}
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed to read asset " + pPath, e);
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(pPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed to read asset " + pPath, e);
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IllegalArgumentException("Cannot tell the size of asset " + pPath);
		}
		return new int[] { options.outWidth, options.outHeight };
	}
}
