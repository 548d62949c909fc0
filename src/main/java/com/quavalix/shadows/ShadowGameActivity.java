/*
 * Runs the game's Android activity on AndEngine. It sizes the camera to the display, loads fonts
 * and textures, and drives a lobby scene from an optional first-run tutorial through Loading,
 * Connecting, Waiting and a countdown, then switches to the game scene and finally to an end-game
 * score scene. A GameStateManager created in onPopulateScene is asked to connect, builds the
 * on-screen controls and supplies the player the camera follows. Public methods such as
 * showWaitingText, addLobbyPlayer, showCountdownSequence, startGameScene and switchEndGameScene
 * advance that flow from outside the class by swapping Text objects and TimerHandlers built once
 * in onCreateScene. Pooled red and blue dot sprites form capped trails on the game scene.
 */
package com.quavalix.shadows;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.quavalix.network.utils.ObjectPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.entity.scene.menu.item.TextMenuItem;
import org.andengine.entity.scene.menu.item.decorator.ColorMenuItemDecorator;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

/**
 * Also serves as the pause menu's click listener; createMenuScene registers this instance on the
 * MenuScene it builds.
 */
public class ShadowGameActivity extends BaseGameActivity implements MenuScene.IOnMenuItemClickListener {

	/** CONSTANTS */
	public static final int FIXED_STEP_ENGINE_FRAME_RATE = 30;
	public static final int FONT_SIZE = 30;
	public static final int FONT_SIZE_LARGE = 50;
    public static final int FONT_SIZE_ANNIE = 40;

	/**
	 * Screen size in pixels, read in onCreateEngineOptions; static, so all instances share them.
	 * Every centred layout below derives from them, e.g. x = CAMERA_WIDTH / 2 - textWidth / 2 puts
	 * a 200-wide text at 300 on an 800-wide screen.
	 */
	static int CAMERA_WIDTH;
	static int CAMERA_HEIGHT;

	/**
	 * Intent extra key read in onCreate; its int value is stored in mMode.
	 */
	public static final String PLAY_MODE = "PLAY_MODE";
	protected static final int MODE_SOLO = 2;
	protected static final int MODE_2_PLAYER = 3;
	/**
	 * Menu item IDs switched on in onMenuItemClicked; MENU_BACK labels the CANCEL item.
	 */
	protected static final int MENU_BACK = 0;
	protected static final int MENU_QUIT = 1;
	
	/** GAME MODE INFORMATION */
	public int mMode = MODE_SOLO;
	
	/** GAME MANAGER */
	GameStateManager mGSM;

	/** FONT ATTRIBUTES */
	public Font mPermanentFont;
	public Font mPermanentLargeFont;
	public Font mAnnieFont;
	public Font mAnnieLargeFont;
    /**
     * Each font gets its own atlas, created and loaded in onCreateResources; the Annie and
     * Permanent typefaces each come in a normal and a large size.
     */
    private BitmapTextureAtlas mAnnieFontLargeTexture;
    private BitmapTextureAtlas mAnnieFontTexture;
    private BitmapTextureAtlas mPermanentFontLargeTexture;
	private BitmapTextureAtlas mPermanentFontTexture;

	// ====================================================
	// Tutorial Attributes
	// ====================================================
	private BitmapTextureAtlas mTutorialAtlas;
	private ITextureRegion mTutorialTextureRegion;
	private Sprite mTutorialSprite;
	private Text tutorialText;
	private LoopEntityModifier tutorialLoopModifier;
	
	/**
	 * Bold default typeface at the large size, used only for the pause menu items.
	 */
	private Font mMenuFont;
	private BitmapTextureAtlas mMenuFontTexture;

	private BitmapTextureAtlas mOnScreenControlTexture;
	public ITextureRegion mOnScreenControlBaseTextureRegion;
	public ITextureRegion mOnScreenControlKnobTextureRegion;
	public FixtureDef lightPlayerFixtureDef, darkPlayerFixtureDef, flashlightFixtureDef;
	
	public HUD mHUD;

	private BitmapTextureAtlas mLightPlayerBitmapTextureAtlas;
	TiledTextureRegion mLightPlayerTextureRegion;

	BitmapTextureAtlas mDarkPlayerBitmapTextureAtlas;
	TiledTextureRegion mDarkPlayerTextureRegion;

	ITextureRegion mFlashLightTextureRegion;
	private BitmapTextureAtlas mFlashLightTextureAtlas;

	private BitmapTextureAtlas mDarkPlayerDamageBitmapTextureAtlas;
	TiledTextureRegion mDarkPlayerDamageTextureRegion;

	/**
	 * Sprite batches of capacity 500 drawing from the dark-player atlases, created in
	 * createGameScene and attached with their own z-indices.
	 */
	public ParentSpriteGroup darkPlayerSpriteGroup;
	public ParentSpriteGroup darkPlayerDamageSpriteGroup;

	TiledTextureRegion mHeartsTiledTextureRegion;
	private BitmapTextureAtlas mHeartsBitmapTextureAtlas;
	
	ITextureRegion mPlayerGlowTextureRegion;
	private BitmapTextureAtlas mPlayerGlowBitmapTextureAtlas;
	
	ITextureRegion mBackgroundLayerTextureRegion;
	private BitmapTextureAtlas mBackgroundLayerBitmapTextureAtlas;
	public DrawManager mBackgroundManager;
	
	/**
	 * Covers one screen from the origin; startGameScene makes it follow the main light player and
	 * switchEndGameScene recentres it.
	 */
	BoundCamera mBoundChaseCamera;

	public Scene mGameScene;
	protected MenuScene mMenuScene;
	protected Scene mEndGameScene;
	public PhysicsWorld mPhysicsWorld;
	
    /**
     * Each fires once a second while registered on mLobbyScene: connecting and waiting animate
     * trailing dots, countdown counts down.
     */
    private TimerHandler connectingTimer, waitingTimer, countdownTimer;
    private int connectingCount = 0, waitingCount = 0;
	private Text lobbyText, loadingText, connectingText, waitingText, countdownText;
	/**
	 * Whole seconds left, set by showCountdownSequence and lowered by countdownRunnable.
	 */
	private Integer countdownTime;
	/**
	 * True while the pause menu is attached as the game scene's child scene; onKeyDown and
	 * onMenuItemClicked keep it in step.
	 */
	private boolean menuVisible;
	private Runnable countdownRunnable;
	/**
	 * Set by showWaitingText, cleared by showCountdownSequence and onPause; while it is set,
	 * connecting() only logs.
	 */
	private boolean isWaitingScene = false;
	
	// ====================================================
	// End Game Screen text
	// ====================================================
	private Text mScoreText;
	private Text mMenuText;
	private Text mKillsText;
	private Text mSurvivalText;
	private Text mKillsNumberText;
	private Text mSurvivalNumberText;
	
	// ====================================================
	// Lobby Screen variables
	// ====================================================
	private Scene mLobbyScene;
	
	// ====================================================
	// Particle Effects Start
	// ====================================================
	private BitmapTextureAtlas mDotAtlas;
	private ITextureRegion mBlueDotTextureRegion;
	private ITextureRegion mRedDotTextureRegion;
	
	/**
	 * Each pool gets 200 sprites up front in onCreateResources, which runs after the dot regions
	 * are created, so the allocator never sees a null region.
	 */
	private ObjectPool<Sprite> redPool = new ObjectPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, mRedDotTextureRegion, getVertexBufferObjectManager());
		}
	};

	private ObjectPool<Sprite> bluePool = new ObjectPool<Sprite>() {
		@Override
		protected Sprite onAllocatePoolItem() {
			return new Sprite(0, 0, mBlueDotTextureRegion, getVertexBufferObjectManager());
		}
	};

	/**
	 * Live dots, oldest first; addRedDot and addBlueDot trim from index 0.
	 */
	private ArrayList<Sprite> redDotList = new ArrayList<Sprite>();
	private ArrayList<Sprite> blueDotList = new ArrayList<Sprite>();
	// ====================================================
	// Particle Effects End
	// ====================================================

	/*********************************************************************************************/

	// ====================================================
	// Create Engine options + Resources + Scenes
	// ====================================================

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Bundle.getInt returns 0 when the key is absent, so extras without PLAY_MODE set
			// mMode to 0, which is neither MODE_SOLO nor MODE_2_PLAYER.
			mMode = extras.getInt(PLAY_MODE);
		}
	}
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		Display d = getWindowManager().getDefaultDisplay();

		// Read before the camera exists, so the camera and the resolution policy both use the
		// display's pixel size at this moment.
		CAMERA_WIDTH = d.getWidth();
		CAMERA_HEIGHT = d.getHeight();
		
		mBoundChaseCamera = new BoundCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// Orientation is fixed to landscape; RatioResolutionPolicy keeps the width:height ratio
		// and letterboxes if the surface differs.
		EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mBoundChaseCamera);

		// Multi-touch lets the two nested on-screen controls from createHUD be held at the same
		// time.
		engineOptions.getTouchOptions().setNeedsMultiTouch(true);
		return engineOptions;
	}

	@Override
	public Engine onCreateEngine(final EngineOptions pEngineOptions) {
		return new Engine(pEngineOptions);
	}

	@Override
	public void onCreateResources(final OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		// ====================================================
		// Loading Lobby variables
		// ====================================================
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// ====================================================
		// Menu variables
		// ====================================================
        mMenuFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The trailing true enables antialiasing, as for every font created in this method.
        mMenuFont = new Font(this.getFontManager(), mMenuFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), FONT_SIZE_LARGE, true, -1);
        this.mEngine.getTextureManager().loadTexture(this.mMenuFontTexture);
        this.getFontManager().loadFont(this.mMenuFont);
		
		// ====================================================
		// Font variables
		// ====================================================
        mAnnieFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mAnnieFontLargeTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mPermanentFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mPermanentFontLargeTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        // Must be set before the createFromAsset calls so the .ttf names resolve under fonts/.
        FontFactory.setAssetBasePath("fonts/");
		mAnnieFont = FontFactory.createFromAsset(this.getFontManager(), mAnnieFontTexture, this.getAssets(), "AnnieUseYourTelescope.ttf", FONT_SIZE_ANNIE, true, -1);
		mAnnieLargeFont = FontFactory.createFromAsset(this.getFontManager(), mAnnieFontLargeTexture, this.getAssets(), "AnnieUseYourTelescope.ttf", FONT_SIZE_LARGE, true, -1);
		mPermanentFont = FontFactory.createFromAsset(this.getFontManager(), mPermanentFontTexture, this.getAssets(), "PermanentMarker.ttf", FONT_SIZE, true, -1);
		mPermanentLargeFont = FontFactory.createFromAsset(this.getFontManager(), mPermanentFontLargeTexture, this.getAssets(), "PermanentMarker.ttf", FONT_SIZE_LARGE, true, -1);
        
		// Both each atlas and each font must be loaded; the fonts render their glyphs into these
		// atlases.
		this.mEngine.getTextureManager().loadTexture(this.mAnnieFontTexture);
        this.mEngine.getTextureManager().loadTexture(this.mAnnieFontLargeTexture);
		this.mEngine.getTextureManager().loadTexture(this.mPermanentFontTexture);
		this.mEngine.getTextureManager().loadTexture(this.mPermanentFontLargeTexture);
        this.getFontManager().loadFonts(
				mAnnieFont, mAnnieLargeFont,
				mPermanentFont, mPermanentLargeFont
				);

		// ============================================================
		// Load tutorial screen in case of first start up of the game
		// ============================================================
        mTutorialAtlas = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024, TextureOptions.DEFAULT);
        // Loaded on every start, even when the first-run flag later skips the tutorial.
        mTutorialTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTutorialAtlas, this, "tutorial_page.png", 0, 0);
        mTutorialAtlas.load();
		
		// ============================================================
		// Particle Effect Start
		// ============================================================
		mDotAtlas = new BitmapTextureAtlas(this.getTextureManager(), 8, 4, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mRedDotTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDotAtlas, this, "dot_red.png", 0, 0);
		mBlueDotTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDotAtlas, this, "dot_blue.png", 4, 0);
		mDotAtlas.load();
		
		// Pre-creating 200 sprites per colour means obtainPoolItem in addRedDot and addBlueDot
		// takes existing sprites before it has to create new ones.
		this.bluePool.batchAllocatePoolItems(200);
		this.redPool.batchAllocatePoolItems(200);
		// ============================================================
		// Particle Effects End
		// ============================================================
		
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}
	
	@Override
	public void onCreateScene(final OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		Debug.d(" ============================== Creating Scene ==============================");

		// ============================================================
		// Lobby Scene
		// ============================================================
		mLobbyScene = new Scene();
		// The lobby scene is the engine's first scene; the tutorial, status texts and player icons
		// are attached to and detached from it.
		mLobbyScene.setBackground(new Background(0, 0, 0));
	    
		// ============================================================
		// Loading, Connecting, Waiting Text
		// ============================================================
		loadingText = new Text(0, CAMERA_HEIGHT - mAnnieFont.getLineHeight() - 50, mAnnieFont, "Loading...", this.getVertexBufferObjectManager());
		loadingText.setPosition((CAMERA_WIDTH / 2) - (loadingText.getWidthScaled() / 2), loadingText.getY());

		connectingText = new Text(0, CAMERA_HEIGHT - mAnnieFont.getLineHeight() - 50, mAnnieFont, "Connecting to Server...", this.getVertexBufferObjectManager());
		connectingText.setPosition((CAMERA_WIDTH / 2 - (connectingText.getWidthScaled() / 2)), connectingText.getY());

		waitingText = new Text(0, CAMERA_HEIGHT - mAnnieFont.getLineHeight() - 50, mAnnieFont, "Waiting for Teammate...", this.getVertexBufferObjectManager());
		waitingText.setPosition((CAMERA_WIDTH / 2 - (waitingText.getWidthScaled() / 2)), waitingText.getY());

		// The placeholder sets how many characters this Text can hold, so later setText calls must
		// fit: "Game Starting in 100..." has 23 characters, the same as the placeholder.
		countdownText = new Text(0, CAMERA_HEIGHT - mAnnieFont.getLineHeight() - 50, mAnnieFont, "Game Starting in XX ...", this.getVertexBufferObjectManager());
		countdownText.setPosition((CAMERA_WIDTH / 2 - (countdownText.getWidthScaled() / 2)), countdownText.getY());
		
		lobbyText = new Text(0, 50, mPermanentLargeFont, "Lobby", this.getVertexBufferObjectManager());
		lobbyText.setPosition((CAMERA_WIDTH / 2 - (lobbyText.getWidthScaled() / 2)), lobbyText.getY());
		
		// Only lowers the count and updates the text; the timer below does nothing but post it.
		countdownRunnable = new Runnable(){
	    	@Override
	    	public void run() {
	    		// Runs on the update thread, posted there. Each tick lowers the count by one,
	    		// and the timer unregisters itself once the count reaches zero, so the text stops
	    		// at "Game Starting in 0...".
	    		countdownTime--;
	    		countdownText.setText("Game Starting in " + countdownTime.toString() + "...");
	    		if(countdownTime <= 0){
	    			mLobbyScene.unregisterUpdateHandler(countdownTimer);
	    		}
	    	}
	    };
		
	    // Repeats every second while registered; showCountdownSequence registers it and
	    // countdownRunnable unregisters it. Example: a 3-second countdown shows 3, then 2, 1 and
	    // 0, and stops.
	    countdownTimer = new TimerHandler(1f, true, new ITimerCallback()
        {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler)
            {
            	runOnUpdateThread(countdownRunnable);
            }
        });
	    
		// ====================================================
		// Tutorial Screen text
		// ====================================================
		tutorialText = new Text(0, CAMERA_HEIGHT - mAnnieFont.getLineHeight() - 20, mAnnieFont, "Click to continue ...", this.getVertexBufferObjectManager());
		tutorialText.setPosition((CAMERA_WIDTH / 2 - (tutorialText.getWidthScaled() / 2)), tutorialText.getY());
		tutorialText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// One cycle is a 1 s fade out, a 1 s fade in and a 1 s hold, looping until revertTutorial
		// unregisters it.
		tutorialLoopModifier = new LoopEntityModifier(new SequenceEntityModifier(
				new FadeOutModifier(1f),
				new FadeInModifier(1f),
				new DelayModifier(1.0f)) );
		// ====================================================
		// Tutorial Screen text
		// ====================================================
	    
		mTutorialSprite = new Sprite(0, 0, mTutorialTextureRegion, this.getVertexBufferObjectManager()) {
		
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				// Reacts only on a lift inside the sprite's bounds; returning true consumes every
				// touch on it, downs and moves included.
				if (!pSceneTouchEvent.isActionDown() && pSceneTouchEvent.isActionUp()) {
					if (pTouchAreaLocalX >= 0 && pTouchAreaLocalY >= 0
							&& pTouchAreaLocalX <= this.getWidth() && pTouchAreaLocalY <= this.getHeight()) {
						
						// Removes the tutorial first, then starts the same loading path that
						// onPopulateScene uses on later starts.
						revertTutorial();
						startLoading();
					}
				}
				return true;
			}
		};
		
		waitingTimer = new TimerHandler(1f, true, new ITimerCallback()
        {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler)
            {
            	// The count cycles 1, 2, 3, 0, so the text gains a dot each second and drops back
            	// to none after three, e.g. "Waiting for Teammate..." followed by "Waiting for
            	// Teammate".
            	waitingCount++;
            	if(waitingCount > 3) waitingCount = 0;
            	String periods = "";
            	for(int i = 0; i < waitingCount; i++){
            		periods = periods + ".";
            	}
            	waitingText.setText("Waiting for Teammate" + periods);
            }
        });

        connectingTimer = new TimerHandler(1f, true, new ITimerCallback()
        {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler)
            {
            	// Same dot cycle as the waiting timer, on its own counter.
            	connectingCount++;
            	if(connectingCount > 3) connectingCount = 0;
            	String periods = "";
            	for(int i = 0; i < connectingCount; i++){
            		periods = periods + ".";
            	}
            	connectingText.setText("Connecting to Server" + periods);
            }
        });
        
		// Hands the lobby scene to the engine as the first scene shown.
		pOnCreateSceneCallback.onCreateSceneFinished(mLobbyScene);
	}

	@Override
	public void onPopulateScene(final Scene pScene, final OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		Debug.d(" ============================== Populating Scene ==============================");
		// Both managers must exist before startLoading runs, since createGameScene calls
		// createController and initializeBackground through them.
		mGSM = new GameStateManager(this);
		mBackgroundManager = new DrawManager(this);

		// Built once here and reused every time onKeyDown opens the pause menu.
		mMenuScene = createMenuScene();
		
		// Preferences file named by a string resource and private to the app.
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		Boolean firstTime = settings.getBoolean("firstTime", true);

		if(firstTime){
			// commit writes synchronously, so the flag is stored as false before the tutorial
			// appears and a later start skips it.
			editor.putBoolean("firstTime", false).commit();
			showTutorial();
		}else{
			// Both branches end in startLoading; on the tutorial branch it runs once the player
			// taps the tutorial.
			startLoading();
		}

		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	// ====================================================
	// All Start and Stop calls
	// ====================================================
	
	@Override
	public void onStop(){
		super.onStop();
		
		// Nothing to clear when the user leaves before onPopulateScene has run.
		if (mGSM == null) {
			return;
		}
		// Empties the lobby of child scenes, entities, modifiers, touch areas and every registered
		// handler, including timers added through registerCountdown, then clears the player
		// manager's lobby.
		mLobbyScene.clearChildScene();
		mLobbyScene.detachChildren();
		mLobbyScene.clearEntityModifiers();
		mLobbyScene.clearTouchAreas();
		mLobbyScene.clearUpdateHandlers();
		mGSM.mPlayerManager.clearLobby();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Debug.v("Pause", "Pause");
		// Only a connected session is stopped, but the waiting flag is reset in every case so a
		// later connecting() call goes ahead.
		if(mGSM != null && mGSM.isConnectedState()){
			mGSM.onStop(true, true);
		}
		
		isWaitingScene = false;
	}

	// ====================================================
	// Functions to setup lobby
	// ====================================================
	public void startLoading(){
		// The loading text and lobby heading are attached now, while the heavy work waits for a
		// later engine update.
		mLobbyScene.attachChild(loadingText);
		mLobbyScene.attachChild(lobbyText);
		// Load the game on the next engine update, then connect
		mEngine.registerUpdateHandler(new TimerHandler(0.01f, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				// Unregistering makes the timer fire once. The order matters: textures must load
				// before createGameScene uses them, the scene must exist before onLoadReady, and
				// connecting comes last.
				mEngine.unregisterUpdateHandler(pTimerHandler);

				loadGameResources();
				createGameScene();
				loadGameScene();
				
				mGSM.onLoadReady();
				
				connecting();
			}
		}));
	}
	
	public void showTutorial(){
		
		// Registering the sprite as a touch area is what routes taps to its onAreaTouched.
		mLobbyScene.attachChild(mTutorialSprite);
		mLobbyScene.registerTouchArea(mTutorialSprite);

		mLobbyScene.attachChild(tutorialText);
		tutorialText.registerEntityModifier(tutorialLoopModifier);
	}

	public void revertTutorial(){
		
		// Undoes showTutorial; unregistering the touch area stops further taps from starting
		// loading again.
		tutorialText.unregisterEntityModifier(tutorialLoopModifier);
		mLobbyScene.detachChild(tutorialText);

		mLobbyScene.detachChild(mTutorialSprite);
		mLobbyScene.unregisterTouchArea(mTutorialSprite);
	}

	public void connecting(){
		Debug.d("~~~ Inside Connecting Text ~~~");
		// Once waiting has begun, a repeated call must not restart the connect sequence, so it
		// only logs.
		if(isWaitingScene){
			Debug.e("~~~ waiting scene is true ~~~");
		}else{
			mLobbyScene.detachChild(loadingText);
			// The dot animation is registered before mGSM.connect() is called.
			mLobbyScene.attachChild(connectingText);
			mLobbyScene.registerUpdateHandler(connectingTimer);
			mGSM.connect();
		}
	}

	public void showWaitingText(){
		Debug.d("~~~ Inside Show Waiting Text ~~~");


		// Add the WAITING text to the lobby scene
		mLobbyScene.unregisterUpdateHandler(connectingTimer);
		isWaitingScene = true;
		mLobbyScene.detachChild(connectingText);
		mLobbyScene.detachChild(loadingText);
		mLobbyScene.attachChild(waitingText);
		
		mLobbyScene.registerUpdateHandler(waitingTimer);
		Debug.d("~~~ End of Show Waiting Text ~~~");
	}

	public void addLobbyPlayer(PlayerManager.ShadowClient pSC){
		// The icon and name text belong to the client object; the lobby only attaches them, and
		// removeLobbyPlayer detaches the same two.
		mLobbyScene.attachChild(pSC.icon);
		mLobbyScene.attachChild(pSC.playerNameText);
	}

	public void removeLobbyPlayer(PlayerManager.ShadowClient pSC){
		mLobbyScene.detachChild(pSC.icon);
		mLobbyScene.detachChild(pSC.playerNameText);
	}
	
    public void showCountdownSequence(Float countdown){ 
    	isWaitingScene = false;
		mLobbyScene.unregisterUpdateHandler(waitingTimer);
		// The countdown arrives in milliseconds and is truncated to whole seconds, e.g. 4900
		// becomes 4; countdownTimer then lowers it once per second.
		countdownTime = (int) (countdown / 1000);
		countdownText.setText("Game Starting in " + countdownTime + "...");
		mLobbyScene.detachChild(waitingText);
    	mLobbyScene.attachChild(countdownText); 
		mLobbyScene.registerUpdateHandler(countdownTimer);
 }

    public void registerCountdown(TimerHandler pTH){
    	// The handler runs only while the lobby scene updates, and onStop's clearUpdateHandlers
    	// removes it.
    	mLobbyScene.registerUpdateHandler(pTH);
    }

	public void startGameScene(){
			// Lobby children are dropped before switching; the camera then follows the main light
			// player, and sortChildren applies the z-indices set on the game scene's children.
			mLobbyScene.detachChildren();
			mEngine.setScene(mGameScene);
			mGSM.mPlayerManager.clearLobby();
			mBoundChaseCamera.setChaseEntity(mGSM.mPlayerManager.mMainLightPlayer);
		
		setHUDVisibility(true);
		mGameScene.sortChildren();
	}
	
	/** SET HUD VISIBILITY */
	public void setHUDVisibility(boolean visible){
		// Passing null detaches the HUD and, with it, the nested on-screen controls.
		if(visible){
			mBoundChaseCamera.setHUD((mHUD));
		} else {
			mBoundChaseCamera.setHUD(null);
		}
	}
	
	public void switchEndGameScene(Integer totalKills, Integer totalTime){
		// Formats the millisecond total as minutes and seconds, e.g. 125000 gives "02:05". The mm
		// field stops at 59, so 3725000 (1 h 2 min 5 s) also shows "02:05".
		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
		// The time is a duration, so format it without a local time zone offset
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date dt = new Date(totalTime);
		String strValue = df.format(dt);
		
		// The number texts were created with long placeholders so these values fit.
		mKillsNumberText.setText(totalKills.toString());
		mSurvivalNumberText.setText(strValue);
		
		// Hides the HUD, closes any pause menu child scene, stops chasing and recentres the camera
		// on the first screen, where the end-game texts are laid out.
		setHUDVisibility(false);		
		mGameScene.clearChildScene();
		mBoundChaseCamera.setChaseEntity(null);
		mBoundChaseCamera.setCenter(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2);
		mEngine.setScene(mEndGameScene);
		
	}
	
	/*********************************************************************************************/

	// ====================================================
	// Creates the game scene and all the world info
	// ====================================================
	public void loadGameResources() {

		// The 256x128 atlas holds the two 128x128 control images side by side, at x 0 and x 128.
		this.mOnScreenControlTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mOnScreenControlBaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOnScreenControlTexture, this, "button_circle_128x128.png", 0, 0);
		this.mOnScreenControlKnobTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOnScreenControlTexture, this, "joystick_128x128.png", 128, 0);
		this.mOnScreenControlTexture.load();		

		mLightPlayerBitmapTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The sprite sheet is cut into 3 columns by 4 rows of frames.
		mLightPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mLightPlayerBitmapTextureAtlas, this, "characters_crammed_64x89.png", 0,0, 3,4);
		mLightPlayerBitmapTextureAtlas.load();
		
		mPlayerGlowBitmapTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mPlayerGlowTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPlayerGlowBitmapTextureAtlas, this, "character_glow_48x48.png", 0, 0);
		mPlayerGlowBitmapTextureAtlas.load();

		mFlashLightTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFlashLightTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mFlashLightTextureAtlas, this, "flashlight_45_48x48_2.png", 0, 0);
		mFlashLightTextureAtlas.load();
		
		mDarkPlayerBitmapTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 256, 256, TextureOptions.DEFAULT);
		// The dark player and damage atlases use default texture options, unlike the
		// premultiplied-alpha atlases around them; createGameScene also builds its two sprite
		// groups from these atlases.
		mDarkPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mDarkPlayerBitmapTextureAtlas, this, "claw_monster_3_64x64.png", 0,0, 4,4);
		mDarkPlayerBitmapTextureAtlas.load();

		mDarkPlayerDamageBitmapTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 128, 128, TextureOptions.DEFAULT);
		mDarkPlayerDamageTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mDarkPlayerDamageBitmapTextureAtlas, this, "claw_monster_damage_64x64.png", 0,0, 2,2);
		mDarkPlayerDamageBitmapTextureAtlas.load();

		mHeartsBitmapTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Cut into 8 columns by 2 rows of heart frames.
		mHeartsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mHeartsBitmapTextureAtlas, this, "heart_48x48.png", 0, 0, 8, 2);
		mHeartsBitmapTextureAtlas.load();
		
		// The repeating wrap mode lets one small tile cover a larger background area.
		mBackgroundLayerBitmapTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 64, 64, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		mBackgroundLayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBackgroundLayerBitmapTextureAtlas, this, "figment_tile.png", 0, 0);
		mBackgroundLayerBitmapTextureAtlas.load();
	}

	public void createGameScene() {
		mGameScene = new Scene();

		// 30 fixed steps per second, zero gravity, sleeping disabled. Because it is registered on
		// the game scene, physics only advances while that scene updates.
		this.mPhysicsWorld = new FixedStepPhysicsWorld(FIXED_STEP_ENGINE_FRAME_RATE,new Vector2(0, 0), false);
		mGameScene.registerUpdateHandler(this.mPhysicsWorld);

		// Light players and flashlights are category 2 and only hit category 4, while dark players
		// are category 4 and only hit 2. Light against light gives 4 & 2 = 0, so no contact; light
		// against dark passes both mask checks. Dark and flashlight fixtures are sensors,
		// reporting overlap without pushing, and the shared negative group -2 keeps dark fixtures
		// from ever touching each other.
		lightPlayerFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0 , false , (short)2, (short)4, (short)0);
		darkPlayerFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0 , true , (short)4, (short)2, (short)-2);
		flashlightFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0 , true , (short)2, (short)4, (short)0);
		
		// Needs mGSM, which onPopulateScene creates.
		createHUD();
		
		mBackgroundManager.initializeBackground();
		
		// Up to 500 sprites per batch; the z-indices take effect when startGameScene sorts the
		// scene.
		darkPlayerSpriteGroup = new ParentSpriteGroup(this.mDarkPlayerBitmapTextureAtlas, 500, this.getVertexBufferObjectManager());
		darkPlayerSpriteGroup.setZIndex(DrawManager.Z_INDEX_PLAYERS);
		mGameScene.attachChild(darkPlayerSpriteGroup);
		
		darkPlayerDamageSpriteGroup = new ParentSpriteGroup(mDarkPlayerDamageBitmapTextureAtlas, 500, this.getVertexBufferObjectManager());
		darkPlayerDamageSpriteGroup.setZIndex(DrawManager.Z_INDEX_PLAYER_EFFECTS);
		mGameScene.attachChild(darkPlayerDamageSpriteGroup);

		// Marks out a 1000x1000 play area.
		addBounds(1000, 1000);
		createEndGameScene();

	}

	public void loadGameScene() {
	}
	
	/** INITIALIZE THE HUD */
	private void createHUD(){
		// The HUD holds the movement control as its child scene, and that control holds the
		// flashlight control; both draw and take touches through this chain. createController must
		// run first because it creates them.
		this.mHUD = new HUD();

		mGSM.createController();

		mHUD.setChildScene(this.mGSM.mMovementOnScreenControl);
		
		this.mGSM.mMovementOnScreenControl.setChildScene(this.mGSM.mFlashlightOnScreenControl);
	}
	
	private void createEndGameScene() {
		mEndGameScene = new Scene();
		
		mScoreText = new Text(0, 20, mPermanentLargeFont, "SCORE", this.getVertexBufferObjectManager());
		mScoreText.setPosition((CAMERA_WIDTH / 2 - (mScoreText.getWidthScaled() / 2)), mScoreText.getY());

		mKillsText = new Text(0, 0, mPermanentFont, "KILLS:", this.getVertexBufferObjectManager());
		// Labels end at the screen centre and values start 50 px to the right of it. On an 800x480
		// screen, for example, the kills label y is the score height plus its own height plus 80.
		mKillsText.setPosition((CAMERA_WIDTH / 2 - (mKillsText.getWidthScaled())), mScoreText.getHeightScaled() + mKillsText.getHeightScaled() + (CAMERA_HEIGHT / 6));
		
		mSurvivalText = new Text(0, 0, mPermanentFont, "SURVIVAL:", this.getVertexBufferObjectManager());
		mSurvivalText.setPosition((CAMERA_WIDTH / 2 - (mSurvivalText.getWidthScaled())), mKillsText.getY() + mSurvivalText.getHeightScaled()+ (CAMERA_HEIGHT / 15));
		
		mMenuText = new Text(0, 0, mPermanentLargeFont, "MENU", this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				
				// Only react on ACTION UP, not on ACTION DOWN
				if (!pSceneTouchEvent.isActionDown() && pSceneTouchEvent.isActionUp()) 
				{
					if (pTouchAreaLocalX >= 0 && pTouchAreaLocalY >= 0
							&& pTouchAreaLocalX <= this.getWidth() && pTouchAreaLocalY <= this.getHeight()) {
						// Ends the activity on a lift inside MENU.
						finish();
					}
				}
				return true;
			}
		};
		mMenuText.setPosition((CAMERA_WIDTH / 2 - (mMenuText.getWidthScaled() / 2)), (CAMERA_HEIGHT - mMenuText.getHeightScaled() - (CAMERA_HEIGHT / 15)));

		// The placeholders set each Text's character capacity, so switchEndGameScene's kill count
		// and "mm:ss" time must fit in 10 and 13 characters.
		mKillsNumberText = new Text(0, 0, mPermanentFont, "0000000000", this.getVertexBufferObjectManager());
		mKillsNumberText.setPosition(CAMERA_WIDTH / 2 + 50, mKillsText.getY());

		mSurvivalNumberText = new Text(0, 0, mPermanentFont, "0000000000:00", this.getVertexBufferObjectManager());
		mSurvivalNumberText.setPosition(CAMERA_WIDTH / 2 + 50, mSurvivalText.getY());
		
		mEndGameScene.attachChild(mScoreText);
		mEndGameScene.attachChild(mKillsText);
		mEndGameScene.attachChild(mSurvivalText);
		mEndGameScene.attachChild(mMenuText);
		mEndGameScene.attachChild(mKillsNumberText);
		mEndGameScene.attachChild(mSurvivalNumberText);
		
		// Only MENU is touchable on this scene.
		mEndGameScene.registerTouchArea(mMenuText);
	}

	/**
	 * Draws four 2-px rectangles along the inner edges of a width x height area at the origin; no
	 * physics bodies are created for them here.
	 */
	private void addBounds(float width, float height) {
		IAreaShape bottom = new Rectangle(0, height - 2, width, 2, this.getVertexBufferObjectManager());
		bottom.setVisible(true);

		IAreaShape top = new Rectangle(0, 0, width, 2, this.getVertexBufferObjectManager());
		top.setVisible(true);

		IAreaShape left = new Rectangle(0, 0, 2, height, this.getVertexBufferObjectManager());
		left.setVisible(true);

		IAreaShape right = new Rectangle(width - 2, 0, 2, height, this.getVertexBufferObjectManager());
		right.setVisible(true);

		mGameScene.attachChild(bottom);
		mGameScene.attachChild(top);
		mGameScene.attachChild(left);
		mGameScene.attachChild(right);
	}
	
	protected MenuScene createMenuScene() {
		// Bound to the chase camera; with the background disabled, the game scene stays visible
		// behind the items.
		final MenuScene menuScene = new MenuScene(mBoundChaseCamera);

		// Red when selected and white otherwise, with alpha blending set on each item.
		IMenuItem resetMenuItem = new ColorMenuItemDecorator(new TextMenuItem(MENU_BACK, this.mMenuFont, "CANCEL", this.getVertexBufferObjectManager()), new Color(1, 0, 0), new Color(1,1,1));
		resetMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		menuScene.addMenuItem(resetMenuItem);
		
		IMenuItem quitMenuItem = new ColorMenuItemDecorator(new TextMenuItem(MENU_QUIT, this.mMenuFont, "QUIT", this.getVertexBufferObjectManager()), new Color(1, 0, 0), new Color(1,1,1));
		quitMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		menuScene.addMenuItem(quitMenuItem);

		// Lays out the added items, so it must follow both addMenuItem calls.
		menuScene.buildAnimations();

		menuScene.setBackgroundEnabled(false);

		menuScene.setOnMenuItemClickListener(this);
		return menuScene;
	}
	
	// ====================================================
	// Menu play menu items
	// ====================================================
	@Override
	public boolean onMenuItemClicked(final MenuScene pMenuScene, final IMenuItem pMenuItem, final float pMenuItemLocalX, final float pMenuItemLocalY) {
		switch(pMenuItem.getID()) {
			case MENU_BACK:
				// back() removes the menu from the game scene; the flag is cleared too so the next
				// key press reopens it.
				mMenuScene.back();
				menuVisible = false;
				return true;
			case MENU_QUIT:
				// Handling of the quit case is left to disconnectedGame; returning false leaves
				// any other ID unhandled.
				mGSM.disconnectedGame();
				return true;
			default:
				return false;
		}
	}
	
	@Override
	 public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
			// Events are consumed by default; only the explicit super calls pass them on.
			boolean ret = true;
			// Home is only logged and consumed.
			if (pKeyCode == KeyEvent.KEYCODE_HOME) {
				Debug.v("KEY", "HOME KEY");
			}else if ((pKeyCode == KeyEvent.KEYCODE_MENU && pEvent.getAction() == KeyEvent.ACTION_DOWN) || 
					  (pKeyCode == KeyEvent.KEYCODE_BACK)) {
			
				Debug.v("KEY", "KEY DOWN");
				// Outside a running game, Menu and Back get default handling. Back reaches this
				// branch on any action, Menu only on key down.
				if(mGSM.currentState != GameStateManager.GameState.RUNNING){
					Debug.v("KEY", "KEY SUPER");
					ret = super.onKeyDown(pKeyCode, pEvent);
				} else if (menuVisible) {
					mMenuScene.back();
					menuVisible = false;
				} else {
						// The flags turn modal draw off and modal update and touch on: the game
						// scene keeps drawing under the menu but stops updating, physics included,
						// and stops taking touches.
						mGameScene.setChildScene(mMenuScene, false, true, true);
						menuVisible = true;
				}
			} else {
					ret = super.onKeyDown(pKeyCode, pEvent);
			}
			return ret;
	}

	@Override
	public void onAttachedToWindow() {
		// Lock the home button
		Debug.v("TESTE", "onAttachedToWindow");
		// From Android 4.0 on, changing the type of a window already added throws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
		super.onAttachedToWindow();    
	}
	
	public void addRedDot(float x, float y){
		
		// Reuses a pooled sprite; at most 8 red dots stay listed, so the ninth call drops the
		// first. Removal from the list is immediate, while detaching and recycling run later on
		// the update thread.
		final Sprite redDot = redPool.obtainPoolItem();
		redDot.setPosition(x, y);
		redDotList.add(redDot);

		while (redDotList.size() > 8) {
			final Sprite detach = redDotList.remove(0);
			runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					mGameScene.detachChild(detach);
					redPool.recyclePoolItem(detach);
				}
			});
		}
		
		mGameScene.attachChild(redDot);
	}
	
	public void addBlueDot(float x, float y){
		
	 	// Same trail as addRedDot, capped at 50 dots.
	 	final Sprite blueDot = bluePool.obtainPoolItem();
	 	blueDot.setPosition(x, y);
	 	blueDotList.add(blueDot);
	 	
	 	while(blueDotList.size() > 50) {
	 		final Sprite detach = blueDotList.remove(0);
	 		
	 		runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					mGameScene.detachChild(detach);
					bluePool.recyclePoolItem(detach);
				}
			});
	 	}
		
	 	mGameScene.attachChild(blueDot);
	}

}
