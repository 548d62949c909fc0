/*
 * Runs the opening menu. A splash image fades in and out, then a title image scales, fades in and
 * slides up, and finally two pulsing text buttons appear that start ShadowGameActivity in solo or
 * two-player mode. The engine calls onCreateEngineOptions, onCreateResources, onCreateScene and
 * onPopulateScene in that order, and the later ones read fields the earlier ones set: screen size,
 * font, texture regions and prebuilt entities. Every entity and modifier is built up front, but
 * each is only attached when the previous stage's modifier listener posts the next show method to
 * the update thread. onPopulateScene also starts the network layer with the device's Android ID.
 */
package com.quavalix.shadows;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Display;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

public class MenuActivity extends BaseGameActivity {
	
	
	private Camera mCamera;
	/**
	 * Screen size in pixels, set in onCreateEngineOptions. Every layout computation in
	 * onCreateScene reads these values, so they must be set before the scene is built.
	 */
	private static int CAMERA_WIDTH;
	private static int CAMERA_HEIGHT;
	
	// ===========================================================
	// Fields
	// ===========================================================

	private Context mContext;
	/**
	 * Splash fade timeline. Its finish listener starts the title stage.
	 */
	private SequenceEntityModifier mQuavalixEntityModifier;
	/**
	 * Last step of the title timeline. The title listener compares each starting subsequence
	 * against this exact instance, so the object passed into the sequence must be this same one.
	 */
	private MoveYModifier mFigmentTitleModifierTrigger;
	private SequenceEntityModifier mFigmentTitleEntityModifier;
	
	private Sprite mQuavalixSplashSprite;
	private Sprite mFigmentTitleSprite;
	/**
	 * Built in onCreateScene and handed to the engine; the show methods attach entities to it
	 * later.
	 */
	private Scene scene;
	
	/**
	 * Menu buttons. They only receive touches once showStartButton registers them as touch areas.
	 */
	private Text mStartSingleText;
	private Text mStartMultiText;
	
	private BitmapTextureAtlas mBackgroundTextureAtlas;
	private ITextureRegion mBackgroundTextureRegion;
	
	private BitmapTextureAtlas mQuavalixSplashTextureAtlas;
	private ITextureRegion mQuavalixSplashTextureRegion;
	
	private ITextureRegion mFigmentTextureRegion;
	private BitmapTextureAtlas mFigmentTitleTextureAtlas;
	/**
	 * Loaded in onCreateResources and used by both menu texts; its line height sets their vertical
	 * position.
	 */
	public Font mPermanentFont;
	private BitmapTextureAtlas mPermanentFontTexture;
	
	public static final int FONT_SIZE = 50;

	@Override
	public EngineOptions onCreateEngineOptions() {
		mContext = this;
		
		final Display display = getWindowManager().getDefaultDisplay();
		// The camera covers the whole display at one unit per pixel, so every coordinate below is
		// in screen pixels.
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();

		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		return new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT),
				mCamera);
	}

	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		return new Engine(pEngineOptions);
	}

	@Override
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// This base path applies to every createFromAsset call below, so the images are read from
		// the gfx/ asset folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// Atlas that the font's glyphs are rendered into, with bilinear filtering and
		// premultiplied alpha.
		this.mPermanentFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FontFactory.setAssetBasePath("fonts/");
		// Font size is 50 pixels, with antialiasing on.
		mPermanentFont = FontFactory.createFromAsset(this.getFontManager(), mPermanentFontTexture, this.getAssets(), "PermanentMarker.ttf", FONT_SIZE, true, -1);
        // Both the atlas texture and the font are loaded here, so the glyphs exist when the menu
        // texts are built in onCreateScene.
        mEngine.getTextureManager().loadTexture(this.mPermanentFontTexture);
        this.getFontManager().loadFont(this.mPermanentFont);
        
        // Each image is placed at the atlas origin (0, 0), so each atlas must be at least as large
        // as its image.
        mQuavalixSplashTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 512, 128, TextureOptions.DEFAULT);
        this.mQuavalixSplashTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mQuavalixSplashTextureAtlas, this, "quavalix_presents.png", 0, 0);
        mQuavalixSplashTextureAtlas.load();
        
        mFigmentTitleTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 512, 128, TextureOptions.DEFAULT);
        this.mFigmentTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mFigmentTitleTextureAtlas, this, "figment.png", 0, 0);
        mFigmentTitleTextureAtlas.load();
        
        mBackgroundTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 64, 64, TextureOptions.DEFAULT);
        this.mBackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBackgroundTextureAtlas, this, "menu_background_tile.png", 0, 0);
        mBackgroundTextureAtlas.load();
		
		// Signals that resources are ready, which lets the engine move on to onCreateScene.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		mEngine.registerUpdateHandler(new FPSLogger());		
		// Enables every debug level, so the Debug.d calls below are logged.
		Debug.setDebugLevel(Debug.DebugLevel.ALL);
		
		scene = new Scene();
		// Every entity starts at alpha 0 and unattached, so the screen stays black until the
		// splash fades in.
		scene.setBackground(new Background(0, 0, 0));
		
		// The y value is height minus line height minus 100. For example, a 480 height with a 70
		// line height gives 310. The x value is fixed later, because the text width is only known
		// once the text exists.
		mStartSingleText = new Text(0, CAMERA_HEIGHT - this.mPermanentFont.getLineHeight()-100, this.mPermanentFont, "SOLO", this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// Only release events pass this check, so a press does nothing until the finger
				// lifts.
				if(!pSceneTouchEvent.isActionDown() && pSceneTouchEvent.isActionUp()) {
					// Local coordinates are relative to the text's top-left corner, so a release
					// that has slid off the text's bounds is ignored.
					if(pTouchAreaLocalX < 0 || pTouchAreaLocalY < 0 || pTouchAreaLocalX > this.getWidth() || pTouchAreaLocalY > this.getHeight()) {
						// Outside
					} else {
						// Inside
						Intent ShadowActivity = new Intent(MenuActivity.this, ShadowGameActivity.class);
						// The extra tells ShadowGameActivity which play mode to run.
						ShadowActivity.putExtra(ShadowGameActivity.PLAY_MODE, ShadowGameActivity.MODE_SOLO);
						MenuActivity.this.startActivity(ShadowActivity);
					}
				}
				
				// Returns true for every event, so touches on the text are consumed even when they
				// are ignored.
				return true;
			}
		};
		// Centers SOLO on the quarter-width line. For example, a width of 800 and a text width of
		// 120 give 200 - 60 = 140.
		mStartSingleText.setPosition(CAMERA_WIDTH/4-mStartSingleText.getWidthScaled()/2, mStartSingleText.getY());
		mStartSingleText.setAlpha(0.0f);
		
		mStartMultiText = new Text(0, CAMERA_HEIGHT - this.mPermanentFont.getLineHeight()-100, this.mPermanentFont, "2 PLAYER", this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(!pSceneTouchEvent.isActionDown() && pSceneTouchEvent.isActionUp()) {
					if(pTouchAreaLocalX < 0 || pTouchAreaLocalY < 0 || pTouchAreaLocalX > this.getWidth() || pTouchAreaLocalY > this.getHeight()) {
						// Outside
					} else {
						// Inside
						Intent ShadowActivity = new Intent(MenuActivity.this, ShadowGameActivity.class);
						ShadowActivity.putExtra(ShadowGameActivity.PLAY_MODE, ShadowGameActivity.MODE_2_PLAYER);
						MenuActivity.this.startActivity(ShadowActivity);
					}
				}
				
				return true;
			}
		};
		// Centers the text on two-thirds of the width, using integer math. For example, 800*2/3 =
		// 533, and a text width of 200 gives 533 - 100 = 433.
		mStartMultiText.setPosition(CAMERA_WIDTH*2/3-mStartMultiText.getWidthScaled()/2, mStartMultiText.getY());
		mStartMultiText.setAlpha(0.0f);
		
		// Centers the splash image. For example, an 800x480 display and a 512x128 region give x =
		// 400 - 256 = 144 and y = 240 - 64 = 176.
		mQuavalixSplashSprite = new Sprite((CAMERA_WIDTH/2)-(this.mQuavalixSplashTextureRegion.getWidth()/(2.0f)), (CAMERA_HEIGHT/2)-(this.mQuavalixSplashTextureRegion.getHeight()/(2.0f)), this.mQuavalixSplashTextureRegion, this.getVertexBufferObjectManager());
		// Standard alpha blending, so alpha changes from the modifiers show as partial
		// transparency.
		mQuavalixSplashSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mQuavalixSplashSprite.setAlpha(0);
		
		// Waits 2 s, fades in over 2 s, holds 2 s, fades out over 2 s, then waits 1 s. The
		// listener fires after 9 s in all.
		mQuavalixEntityModifier = new SequenceEntityModifier(
									new IEntityModifier.IEntityModifierListener() {

										@Override
										public void onModifierStarted(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
										}

										@Override
										public void onModifierFinished(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
											// The listener runs while the engine updates the
											// scene; showTitleSequence is posted to the start of
											// the next update.
											MenuActivity.this.runOnUpdateThread(new Runnable() {
												@Override
												public void run() {
													showTitleSequence();
												}
											});
											
										}
									},
									new DelayModifier(2),
									new FadeInModifier(2),
									new DelayModifier(2),
									new FadeOutModifier(2),
									new DelayModifier(1)
								);
		
		mFigmentTitleSprite = new Sprite((CAMERA_WIDTH/2)-(this.mFigmentTextureRegion.getWidth()/(2.0f)), (CAMERA_HEIGHT/2)-(this.mFigmentTextureRegion.getHeight()/(2.0f)), this.mFigmentTextureRegion, this.getVertexBufferObjectManager());
		// Slides the title from its centered y to y 120 over 2.5 s.
		mFigmentTitleModifierTrigger = new MoveYModifier(2.5f, mFigmentTitleSprite.getY(), 120);
		// The title scales from 0.95 to 1 while fading in over 2.5 s, then holds for 2 s. The
		// slide starts 4.5 s in, and that start posts showStartButton, so the buttons appear while
		// the title is still moving.
		mFigmentTitleEntityModifier = new SequenceEntityModifier(
											new SequenceEntityModifier.ISubSequenceShapeModifierListener() {
												@Override
												public void onSubSequenceStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem,
														int pIndex) {
													// The other two subsequences also report their
													// start; only the slide triggers the buttons.
													if(mFigmentTitleModifierTrigger.equals(pModifier)) {
														MenuActivity.this.runOnUpdateThread(new Runnable() {
															@Override
															public void run() {
																showStartButton();
															}
														});
														
													}
												}

												@Override
												public void onSubSequenceFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem,
														int pIndex) {
												}
											},
											new ParallelEntityModifier(
													new ScaleModifier(1f, .95f, 1f),
													new FadeInModifier(2.5f)
											),
											new DelayModifier(2),
											mFigmentTitleModifierTrigger
							);
		mFigmentTitleSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mFigmentTitleSprite.setAlpha(0);
		
		// Hands the built scene to the engine, which then calls onPopulateScene.
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}
	
	

	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// The device's Android ID is passed to the network layer as its identifier.
		final String androidId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID);
		
		Debug.d("INIT", "Initializing Bridge");
		//Initialize Network
		Network.initializeNetwork(androidId);
		
		// The splash starts only after the network initialization call returns.
		showSplashSequence();
		
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}
	
	public void showSplashSequence() {
		Debug.d("Showing", "Showing splash sequence");
		// First stage. The sprite is attached only now, so nothing is drawn before this point.
		scene.attachChild(mQuavalixSplashSprite);
		
		mQuavalixSplashSprite.registerEntityModifier(mQuavalixEntityModifier);
	}
	
	/**
	 * Second stage, run on the update thread after the splash timeline ends. The splash sprite
	 * stays attached at alpha 0.
	 */
	public void showTitleSequence() {
		scene.attachChild(mFigmentTitleSprite);
		
		mFigmentTitleSprite.registerEntityModifier(mFigmentTitleEntityModifier);
	}
	
	/**
	 * Third stage. Each text gets its own timeline: wait 1.5 s, fade in over 1 s, then loop
	 * forever. Each pulse scales from 1 to 1.05 while alpha goes from 1 to 0.8 over 1.2 s, then
	 * reverses, so one cycle takes 2.4 s.
	 */
	public void showStartButton() {
		scene.attachChild(mStartSingleText);
		// The touch area is registered before the fade-in ends, so tapping the still-invisible
		// text already starts the game.
		scene.registerTouchArea(mStartSingleText);
		mStartSingleText.registerEntityModifier(
				new SequenceEntityModifier(
						new DelayModifier(1.5f),
						new FadeInModifier(1f),
						new LoopEntityModifier(
								new SequenceEntityModifier(
									new ParallelEntityModifier(
											new ScaleModifier(1.2f, 1.0f, 1.05f),
											new AlphaModifier(1.2f, 1.0f, 0.8f)
									),
									new ParallelEntityModifier(
											new ScaleModifier(1.2f, 1.05f, 1.0f),
											new AlphaModifier(1.2f, 0.8f, 1.0f)
										)
								)
						)
				)
		);
		
		// Uses the same timeline as SOLO, so both texts pulse in step.
		scene.attachChild(mStartMultiText);
		scene.registerTouchArea(mStartMultiText);
		mStartMultiText.registerEntityModifier(
				new SequenceEntityModifier(
						new DelayModifier(1.5f),
						new FadeInModifier(1f),
						new LoopEntityModifier(
								new SequenceEntityModifier(
									new ParallelEntityModifier(
											new ScaleModifier(1.2f, 1.0f, 1.05f),
											new AlphaModifier(1.2f, 1.0f, 0.8f)
									),
									new ParallelEntityModifier(
											new ScaleModifier(1.2f, 1.05f, 1.0f),
											new AlphaModifier(1.2f, 0.8f, 1.0f)
										)
								)
						)
				)
		);
	}
}
