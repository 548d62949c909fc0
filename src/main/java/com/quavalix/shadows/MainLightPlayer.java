/*
 * Serves as the local player's light player. Each damage call also removes one HUD heart, and on
 * death the PlayerManager is told first, before the flashlight is torn down.
 */
package com.quavalix.shadows;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MainLightPlayer extends LightPlayer{

	public MainLightPlayer(String pAndroidID, float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			ITextureRegion pGlowTextureRegion, int spriteNum, PlayerManager pPlayerManager,
			VertexBufferObjectManager vbom) {
		super(pAndroidID, pX, pY, pTiledTextureRegion, pGlowTextureRegion, spriteNum, pPlayerManager, vbom);
	}
	
	@Override
	public void damaged() {
		super.damaged();
		mPlayerManager.mGSM.loseHeart();
	}
	
	@Override
	public void died(){
		mPlayerManager.notifyDeath();
		super.died();
	}
}
