// Stand-in for the 2D engine's tiled texture region, written for this project: a list of
// equal tiles (row by row) and a current tile; getWidth/getHeight are the current tile's size.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/**
 * Keeps a non-empty tile array and forwards the position and size getters and setters to the
 * current tile, whose index setCurrentTileIndex bounds-checks; deepCopy copies each tile and the
 * index. Example: create at (0, 0) over 100x40 with 4 columns and 2 rows gives 8 tiles of 25x20,
 * tile 5 at (25, 20).
 */
public class TiledTextureRegion implements ITextureRegion {
	protected final ITexture mTexture;
	protected final ITextureRegion[] mTextureRegions;
	protected int mCurrentTileIndex;

	public TiledTextureRegion(final ITexture pTexture, final ITextureRegion... pTextureRegions) {
		if (pTextureRegions.length == 0) {
			throw new IllegalArgumentException("A tiled region needs at least one tile");
		}
		this.mTexture = pTexture;
		this.mTextureRegions = pTextureRegions;
	}

	/** Splits the pWidth x pHeight rectangle at (pX, pY) into pColumns x pRows tiles, numbered row by row. */
	public static TiledTextureRegion create(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight,
			final int pColumns, final int pRows) {
		if (pColumns < 1 || pRows < 1) {
			throw new IllegalArgumentException("Tile columns and rows must be at least 1");
		}
		final float tileWidth = (float) pWidth / pColumns;
		final float tileHeight = (float) pHeight / pRows;
		final ITextureRegion[] tiles = new ITextureRegion[pColumns * pRows];
		for (int row = 0; row < pRows; row++) {
			for (int column = 0; column < pColumns; column++) {
				tiles[row * pColumns + column] = new TextureRegion(pTexture, pX + column * tileWidth, pY + row * tileHeight, tileWidth, tileHeight);
			}
		}
		return new TiledTextureRegion(pTexture, tiles);
	}

	public int getTileCount() {
		return this.mTextureRegions.length;
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		if (pCurrentTileIndex < 0 || pCurrentTileIndex >= this.mTextureRegions.length) {
			throw new IndexOutOfBoundsException("Tile " + pCurrentTileIndex + " of " + this.mTextureRegions.length);
		}
		this.mCurrentTileIndex = pCurrentTileIndex;
	}

	public ITextureRegion getTextureRegion(final int pTileIndex) {
		return this.mTextureRegions[pTileIndex];
	}

	public float getWidth(final int pTileIndex) {
		return this.mTextureRegions[pTileIndex].getWidth();
	}

	public float getHeight(final int pTileIndex) {
		return this.mTextureRegions[pTileIndex].getHeight();
	}

	@Override
	public ITexture getTexture() {
		return this.mTexture;
	}

	@Override
	public float getTextureX() {
		return this.mTextureRegions[this.mCurrentTileIndex].getTextureX();
	}

	@Override
	public float getTextureY() {
		return this.mTextureRegions[this.mCurrentTileIndex].getTextureY();
	}

	@Override
	public float getWidth() {
		return this.mTextureRegions[this.mCurrentTileIndex].getWidth();
	}

	@Override
	public float getHeight() {
		return this.mTextureRegions[this.mCurrentTileIndex].getHeight();
	}

	@Override
	public void setTexturePosition(final float pTextureX, final float pTextureY) {
		this.mTextureRegions[this.mCurrentTileIndex].setTexturePosition(pTextureX, pTextureY);
	}

	@Override
	public void setTextureSize(final float pWidth, final float pHeight) {
		this.mTextureRegions[this.mCurrentTileIndex].setTextureSize(pWidth, pHeight);
	}

	@Override
	public TiledTextureRegion deepCopy() {
		final ITextureRegion[] tiles = new ITextureRegion[this.mTextureRegions.length];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = this.mTextureRegions[i].deepCopy();
		}
		final TiledTextureRegion copy = new TiledTextureRegion(this.mTexture, tiles);
		copy.mCurrentTileIndex = this.mCurrentTileIndex;
		return copy;
	}
}
