/*
 * Runs the game's lifecycle. create() restores saved settings, loads the shared fonts and sounds,
 * builds a fitted game stage and a separate UI stage, and then opens a splash screen that gets the
 * asset manager and the game stage. Settings are read again in resume() and written in pause().
 * resize() keeps the game stage centred on the virtual screen, and dispose() frees what create()
 * loaded.
 */
package app.spider;

import app.game.SplashScreen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Preferences;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.utils.viewport.FitViewport;
import widgets.WidgetFactory;

import com.badlogic.gdx.audio.Sound;

/**
 * Holds the game's shared static state: settings, fonts, sounds and the two stages. These statics
 * are only filled once create() has run, and instance points at the last screen shown.
 */
public class SpiderGame extends Game {
    public static Stage uiStage;
    /**
     * Defaults to 2 and is never changed in this class.
     */
    public static float uiScale = 2;
    public static final float virtualWidth = 1280;
	public static final float virtualHeight = 720;
	
	public static SpiderGame instance;
	/**
	 * Owned by this game and handed to the splash screen, and only disposed of here.
	 */
	public AssetManager assets = new AssetManager();
    public static boolean musicOn;
    public static boolean muted;

    public static Random random;

    public static int gameMode;
    public static int theme;

    public static String background;
    /**
     * May be null, and create() checks for that before using it.
     */
    public Session app;

    public static BitmapFont fontLarge;
    public static BitmapFont fontXLarge;
    public static BitmapFont fontMedium;
    public static BitmapFont fontSmall;
    public static BitmapFont fontTiny;
    public static BitmapFont fontMicro;
    public static BitmapFont fontHuge;

    public static String assetDir = "classicspider/";

    public static Sound touchSound;
    public static Sound matchSound;
    public static Sound cardClickSound;
    public static Sound foundSound;
    public static Sound failSound;
    public static Sound pickupSound;
    public static Sound backSound;
    public static Sound shuffleSound;

    private OrthographicCamera camera;
    private Stage gameStage;
    
    public SpiderGame(Session app)
    {
    	this.app=app;
    }

    /**
     * Fills the statics from the "classicspider" store, using a default for each missing key:
     * muted and musicOn false, gameMode 0, theme 1, background "playbg.jpg".
     */
    public static void loadSettings(){
		Preferences prefs = Gdx.app.getPreferences("classicspider");
		if(prefs!=null){
			// The "sound" key holds the muted flag, matching what saveSettings() writes.
			muted = prefs.getBoolean("sound",false);
			musicOn = prefs.getBoolean("music",false);
			gameMode= prefs.getInteger("gamemode", 0);
			theme= prefs.getInteger("themes",1);
			background= prefs.getString("bg", "playbg.jpg");
		}

	}
	public static void saveSettings(){
		Preferences prefs = Gdx.app.getPreferences("classicspider");
		prefs.putBoolean("sound",muted);
		prefs.putBoolean("music",musicOn);
		prefs.putInteger("gamemode",gameMode);
		prefs.putInteger("themes",theme);
		prefs.putString("bg", background);
		// Without flush() the put calls may not be stored.
		prefs.flush();
	}
	@Override
	public void resume(){
		super.resume();
		loadSettings();
	}
	@Override
	public void pause(){
		super.pause();
		saveSettings();
	}

    @Override
    public void resize(int width, int height) {
        // The viewport is updated without centring its camera, so the next lines place it at the
        // virtual centre (640, 360).
        gameStage.getViewport().update(width, height);
        gameStage.getCamera().position.x = virtualWidth*0.5f;
        gameStage.getCamera().position.y = virtualHeight*0.5f;
        gameStage.getCamera().update();
    }

    @Override
    public void dispose() {
		super.dispose();
        gameStage.clear();
        gameStage.dispose();
        matchSound.dispose();
        touchSound.dispose();
        for (Sound sound : new Sound[] { cardClickSound, shuffleSound, foundSound, failSound, pickupSound, backSound })
            sound.dispose();
        for (BitmapFont font : new BitmapFont[] { fontLarge, fontXLarge, fontMedium, fontTiny, fontHuge, fontMicro, fontSmall })
            font.dispose();
        uiStage.dispose();
        assets.dispose();
    }

    @Override
    public void create() {
    	instance = this;
        loadSettings();
        // Each font's scale is a fraction of the virtual width; here 0.0009 × 1280 = 1.152, and
        // the sizes run from 0.512 (micro) to 2.56 (huge).
        fontLarge = WidgetFactory.createFont(assetDir + "font2.fnt", 0.0009f * virtualWidth);
        fontXLarge = WidgetFactory.createFont(assetDir + "font2.fnt", 0.00125f * virtualWidth);
        fontMedium = WidgetFactory.createFont(assetDir + "font2.fnt", 0.001f * virtualWidth);
	    // fontTiny and fontSmall both get 0.0006 × 1280 = 0.768 but are separate objects, so each
	    // is disposed of on its own.
	    fontTiny = WidgetFactory.createFont(assetDir + "font2.fnt", 0.0006f * virtualWidth);
        fontHuge = WidgetFactory.createFont(assetDir + "font2.fnt", 0.002f * virtualWidth);
        fontMicro = WidgetFactory.createFont(assetDir + "font2.fnt", 0.0004f * virtualWidth);
        fontSmall = WidgetFactory.createFont(assetDir + "font2.fnt", 0.0006f * virtualWidth);

        touchSound = Gdx.audio.newSound(Gdx.files.internal("sound/touch.ogg"));
        matchSound = Gdx.audio.newSound(Gdx.files.internal("sound/match.mp3"));
        cardClickSound = Gdx.audio.newSound(Gdx.files.internal("sound/cardclick.mp3"));
        shuffleSound = Gdx.audio.newSound(Gdx.files.internal("sound/shuffle.ogg"));
        foundSound = Gdx.audio.newSound(Gdx.files.internal("sound/found.mp3"));
        failSound = Gdx.audio.newSound(Gdx.files.internal("sound/fail.mp3"));
        pickupSound = Gdx.audio.newSound(Gdx.files.internal("sound/pickup.mp3"));
        backSound = Gdx.audio.newSound(Gdx.files.internal("sound/back.mp3"));

        random = new Random();
        // The overlay call is skipped when the game was built without a session.
        if(app!=null){
            app.setOverlays(false,false);
        }
        gameStage = new Stage(new FitViewport(virtualWidth, virtualHeight));
        // Sizes the viewport to the virtual resolution before the first resize() call arrives.
        gameStage.getViewport().update((int) virtualWidth, (int) virtualHeight);
        gameStage.getCamera().update();
        // Uses a default viewport, so its camera is then replaced by one sized to the virtual
        // screen.
        uiStage = new Stage();
        camera = new OrthographicCamera(virtualWidth, virtualHeight);
        // center the UI camera on the virtual screen
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
        uiStage.getViewport().setCamera(camera);
        // Must come last, because the screen receives gameStage and assets, which are only ready
        // at this point.
        setScreen(new SplashScreen(assets, gameStage));
    }

    @Override
    public void render() {
		// Without this call the current screen is never rendered.
		super.render();
    }
}
