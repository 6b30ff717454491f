/*
 * Loads the game's textures behind a progress display. show loads the few textures the splash
 * itself draws and blocks until they are ready, then builds the background, bar and percentage
 * label and queues every other texture. Each frame render advances the asset manager a step and
 * redraws the bar and label from its progress. Once progress reaches one it fades the stage out,
 * swaps in a MenuScreen on the same stage and asset manager, and fades back in.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.spider.SpiderGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.GL20;
import widgets.ProgressBar;
import widgets.WidgetFactory;

public class SplashScreen extends InputAdapter implements Screen {

	private Group rootGroup;
	private Stage stage;
	private AssetManager assets;
	float progress;
	public Label progressLabel;
	boolean paused;

	private ProgressBar progressBar;

	private boolean transitioning;
	private InputMultiplexer inputs;
	private Group overlayGroup;

	/**
	 * File names under the asset folder queued by loadTextures; they include the face images 0 to
	 * 12 and the blank.png that Card uses as its back.
	 */
	public static String[] assetNames = { 
	  "transdark.png",
	  "undo.png", "tname.png", "playbtn.png", "playbg.jpg", "playbg1.jpg", 
	  "playbg2.jpg", "playbg3.jpg", "res.png", "restag.png", "title.png",
	  "0.png", "1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png","8.png", "9.png",
	  "10.png", "11.png", "12.png", "blank.png", "white.png", "line.png" };

	public SplashScreen(AssetManager assets, Stage stage) {
		this.stage = stage;
		this.assets = assets;
		rootGroup = new Group();
		stage.addActor(rootGroup);
		inputs = new InputMultiplexer();
		inputs.addProcessor(stage);
		// The stage is asked first for input events, then this screen.
		inputs.addProcessor(this);
		overlayGroup = new Group();
		SpiderGame.uiStage.addActor(overlayGroup);
	}

	public static void loadTextures(String folder, String[] names, AssetManager assets) {
		for ( int i = 0 ; i < names.length ; i++ ) 
		    assets.load(folder + names[i], Texture.class);
	}

	@Override
	public void hide() {
		// Blocks until anything still queued has loaded before the groups are removed.
		assets.finishLoading();
		dispose();
	}

	@Override
	public void resume() {
		paused = false;
	}
	
	@Override
	public void pause() {
		paused = true;
	}
	
	@Override
	public void show() {
		Gdx.input.setInputProcessor(inputs);
		Gdx.input.setCatchBackKey(true);
		assets.load(SpiderGame.assetDir + SpiderGame.background, Texture.class);
		assets.load(SpiderGame.assetDir + "poutside.png", Texture.class);
		assets.load(SpiderGame.assetDir + "pinside.png", Texture.class);
		// Loading blocks here because the background and bar textures are fetched straight away
		// below.
		assets.finishLoading();
		assets.update();
		WidgetFactory.addImage(overlayGroup, SpiderGame.assetDir +
		    SpiderGame.background,
		    -SpiderGame.virtualWidth * 0.1f, -SpiderGame.virtualHeight * 0.1f,
		    SpiderGame.virtualWidth * 1.2f,
		    SpiderGame.virtualHeight * 1.2f, 1f, true, Touchable.disabled, null, assets);

		WidgetFactory.addImage(rootGroup, SpiderGame.assetDir + "pinside.png",
		    SpiderGame.virtualWidth * 0.35f,
		    SpiderGame.virtualHeight * 0.23f,
		    SpiderGame.virtualWidth * 0.3f,
		    SpiderGame.virtualWidth * 0.05f,
		    1.0f, true, Touchable.disabled, null, assets);

		progressBar = new ProgressBar(rootGroup,
		    WidgetFactory.getTexture(SpiderGame.assetDir + "poutside.png"),
		    SpiderGame.virtualWidth * 0.352f,
		    SpiderGame.virtualHeight * 0.235f,
		    SpiderGame.virtualWidth * 0.296f,
		    SpiderGame.virtualWidth * 0.043f);

		progressLabel = WidgetFactory.addText(rootGroup, "0 %",
		    SpiderGame.fontLarge,
		    Color.WHITE, SpiderGame.virtualWidth * 0.49f,
		    SpiderGame.virtualHeight * 0.25f,
		    SpiderGame.virtualWidth * 0.02f,
		    SpiderGame.virtualWidth * 0.02f,
		    true, Touchable.disabled, false, 2);

		// queue the remaining textures
		loadTextures(SpiderGame.assetDir, assetNames, assets);
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
		stage.getCamera().position.x = 640;
		stage.getCamera().position.y = 360;
		stage.getCamera().update();
	}

	public void dispose() {
		if (rootGroup != null) {
			rootGroup.clear();
			rootGroup.remove();
		}
		if ( overlayGroup != null ) {
		    overlayGroup.clear();
		    overlayGroup.remove();		    
		}
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if ( !paused ) {
		    SpiderGame.uiStage.act();
			stage.act();
			assets.update();
		}
		SpiderGame.uiStage.draw();
		stage.draw();
		progress = assets.getProgress();
		if (progressLabel != null) {
			// Progress is a fraction from 0 to 1: at 0.437 the label reads "43 % " and the bar
			// fills 43.7 percent of its width.
			progressLabel.setText((int) (assets.getProgress() * 100f) + " % ");
			if (progressBar != null)
				progressBar.setFill(progress
				    * progressBar.getWidth(), progressBar.getY());
		}
		// Progress stays at 1 on later frames, so transitioning makes the fade and screen swap
		// start only once.
		if (assets.getProgress() == 1.0f && !transitioning) {
			transitioning = true;
			stage.addAction(Actions.sequence(Actions.fadeOut(0.35f), Actions.run(new Runnable() {
				@Override
				public void run() {
				    // rootGroup is emptied before the menu takes over the stage.
				    rootGroup.clear();
				    SpiderGame.instance.setScreen(new MenuScreen(stage,
				        assets));
				}
			}), Actions.fadeIn(0.35f)));
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		// The back key is caught in show but ignored here, so it does nothing during loading.
		return false;
	}

}
