package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.spider.SpiderGame;
import core.BaseScreen;
import core.Callback;
import core.Engine;
import core.Lifecycle;
import graphics.TextureAsset;
import resources.Assets;
import widgets.ProgressBar;
import widgets.WidgetFactory;

/**
 * Loading screen. It queues all textures, shows a percentage and bar, then fades to MenuScreen
 * once loading reaches 100%.
 */
public class SplashScreen extends BaseScreen implements Lifecycle {

	private Group rootGroup;
	private Stage stage;
	private Assets assets;
	float progress;
	public Label progressLabel;
	boolean paused;

	private ProgressBar progressBar;

	private boolean transitioning;
	private Callback inputs;
	private Group overlayGroup;

	public static String[] assetNames = { 
	  "transdark.png",
	  "undo.png", "tname.png", "playbtn.png", "playbg.jpg", "playbg1.jpg", 
	  "playbg2.jpg", "playbg3.jpg", "res.png", "restag.png", "title.png",
	  "0.png", "1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png","8.png", "9.png",
	  "10.png", "11.png", "12.png", "blank.png", "white.png", "line.png" };

	public SplashScreen(Assets assets, Stage stage) {
		this.stage = stage;
		this.assets = assets;
		rootGroup = new Group();
		stage.addActor(rootGroup);
		inputs = new Callback();
		inputs.addProcessor(stage);
		inputs.addProcessor(this);
		overlayGroup = new Group();
		// The overlay lives on uiStage, which render draws before stage, so the background sits
		// behind the bar.
		SpiderGame.uiStage.addActor(overlayGroup);
	}

	public static void loadTextures(String folder, String[] names, Assets assets) {
		for ( int i = 0 ; i < names.length ; i++ ) 
		    assets.load(folder + names[i], TextureAsset.class);
	}

	@Override
	public void releaseAll() {
		// Blocks until every queued asset has loaded before the groups are removed.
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
		Engine.input.setInputProcessor(inputs);
		Engine.input.setCatchBackKey(true);
		assets.load(SpiderGame.assetDir + SpiderGame.background, TextureAsset.class);
		assets.load(SpiderGame.assetDir + "poutside.png", TextureAsset.class);
		assets.load(SpiderGame.assetDir + "pinside.png", TextureAsset.class);
		// Blocks so the background and bar textures exist before the widgets below use them. The
		// queue added at the end of this method loads a little each frame in render.
		assets.finishLoading();
		assets.update();
		// 20% larger than the virtual area and offset by -10%, so it spans -0.1w to 1.1w and
		// overhangs every edge.
		WidgetFactory.addFixedImage(overlayGroup, SpiderGame.assetDir +
		    SpiderGame.background,
		    -SpiderGame.virtualWidth * 0.1f, -SpiderGame.virtualHeight * 0.1f,
		    SpiderGame.virtualWidth * 1.2f,
		    SpiderGame.virtualHeight * 1.2f, 1f, true, Touchable.disabled, assets);

		WidgetFactory.addImage(rootGroup, SpiderGame.assetDir + "pinside.png",
		    SpiderGame.virtualWidth * 0.35f,
		    SpiderGame.virtualHeight * 0.23f,
		    SpiderGame.virtualWidth * 0.3f,
		    SpiderGame.virtualWidth * 0.05f,
		    1.0f, 1.0f, true, Touchable.disabled, assets);

		// Slightly inset inside the pinside frame: 0.352 against 0.35 for x, 0.296 against 0.3 for
		// width.
		progressBar = new ProgressBar(rootGroup,
		    WidgetFactory.getLoadedTexture(SpiderGame.assetDir + "poutside.png",
		    assets),
		    SpiderGame.virtualWidth * 0.352f,
		    SpiderGame.virtualHeight * 0.235f,
		    SpiderGame.virtualWidth * 0.296f,
		    SpiderGame.virtualWidth * 0.043f);

		progressLabel = WidgetFactory.addLabel(rootGroup, "0 %",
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
		stage.getViewport().p(width, height);
		stage.getCamera().a.c = 640;
		stage.getCamera().a.d = 360;
		stage.getCamera().c();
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
		Engine.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Engine.gl.glClear(16384); // color buffer bit
		// While paused, actions and loading stop, but the last frame is still drawn.
		if ( !paused ) {
		    SpiderGame.uiStage.act();
			stage.act();
			assets.update();
		}
		SpiderGame.uiStage.draw();
		stage.draw();
		progress = assets.getProgress();
		if (progressLabel != null) {
			// Progress 0..1 is truncated to a whole percent, e.g. 0.456 shows "45 % ".
			progressLabel.setText((int) (assets.getProgress() * 100f) + " % ");
			if (progressBar != null)
				progressBar.setFill(progress
				    * progressBar.getWidth(), progressBar.getY());
		}
		// Progress stays at 1 on later frames. The flag makes sure only one fade sequence starts.
		if (assets.getProgress() == 1.0f && !transitioning) {
			transitioning = true;
			// The screen switches between fade-out and fade-in, so the shared stage fades back in
			// under MenuScreen.
			stage.addAction(Actions.sequence(Actions.fadeOut(0.35f), Actions.run(new Runnable() {
				@Override
				public void run() {
				    rootGroup.clear();
				    SpiderGame.instance.setScreen(new MenuScreen(stage,
				        assets));
				}
			}), Actions.fadeIn(0.35f)));
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

}
