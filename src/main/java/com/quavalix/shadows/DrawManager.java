/*
 * Defines the z-index layers used to order the scene and builds the background: a black clear
 * color (0 for red, green and blue) plus one texture sprite on the texture layer.
 */
package com.quavalix.shadows;

import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;

public class DrawManager {
	public static final float BACKGROUND_COLOR = 0.0f;
	/**
	 * Lower z-indexes draw first once the scene is sorted, so the glow at -1 sits under everything
	 * and effects at 6 sit on top.
	 */
	public static final int Z_INDEX_PLAYER_GLOW = -1;
	public static final int Z_INDEX_BACK = 1;
	public static final int Z_INDEX_LIGHT = 2;
	public static final int Z_INDEX_TEXTURE = 3;
	public static final int Z_INDEX_PLAYER_FLASHLIGHT = 4;
	public static final int Z_INDEX_PLAYERS = 5;
	public static final int Z_INDEX_PLAYER_EFFECTS = 6;
	Sprite mTextureLayerSprite;
	
	ShadowGameActivity mShadowGameActivity;
	
	public DrawManager(ShadowGameActivity pShadowGameActivity){
		mShadowGameActivity = pShadowGameActivity;
	}
	
	public void initializeBackground() {
		mShadowGameActivity.mGameScene.setBackground(new Background(BACKGROUND_COLOR,BACKGROUND_COLOR,BACKGROUND_COLOR)); 

		// The region is resized before the sprite is built because the sprite takes its size from
		// the region.
		mShadowGameActivity.mBackgroundLayerTextureRegion.setTextureSize(1000, 1000);

		mTextureLayerSprite = new Sprite(0, 0, mShadowGameActivity.mBackgroundLayerTextureRegion, mShadowGameActivity.getVertexBufferObjectManager());
		mTextureLayerSprite.setZIndex(Z_INDEX_TEXTURE);
		mShadowGameActivity.mGameScene.attachChild(mTextureLayerSprite);
	}
}
