/*
 * Runs the title menu. On show it places a full-screen background on the shared UI stage, and puts
 * the title, buttons and captions in a group on the given stage. Taps go through one listener that
 * tells the buttons apart by actor name. Every tap plays a short press animation first and only
 * then acts, while busy and the group's touchable state block further taps. The exit dialog is
 * built lazily into popupGroup and slides in from the left. It is torn down and set back to null
 * when its buttons or the back key dismiss it, and hiding the screen detaches all three groups
 * from their stages.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import app.spider.Session;
import app.spider.SpiderGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import widgets.WidgetFactory;

public class MenuScreen extends InputAdapter implements Screen {

	public Stage stage;
	public AssetManager assets;
	/**
	 * Holds the title and buttons; its touchable state is switched off while a tap is being
	 * handled or the exit dialog is up.
	 */
	Group menuGroup;
	float unit;
	/**
	 * busy is true from the end of a button's press animation until its action finishes, and while
	 * the exit dialog is open; keyDown reads it to choose between opening and closing the dialog.
	 */
	boolean paused, busy;
	Image dimImage;
	private Group backgroundGroup;
	/**
	 * Null whenever no exit dialog exists; showExitDialog and keyDown test for null to tell
	 * whether one is showing.
	 */
	Group popupGroup;

	public MenuScreen(Stage stage,
			   AssetManager assets) {
		this.stage = stage;
		this.assets = assets;
		menuGroup = new Group();
		this.stage.addActor(menuGroup);
		backgroundGroup = new Group();
		// The background goes on the global UI stage, which render draws before this stage, so it
		// always sits behind the menu.
		SpiderGame.uiStage.addActor(backgroundGroup);
	}

	@Override
	public void hide() {
		// dispose here detaches every group, so nothing of the menu stays on the stages when
		// another screen takes over.
		onRelease();
		busy = false;
		dispose();
	}

	public void onRelease() {}

	public void showExitDialog() {
		// Repeated calls while a dialog exists build nothing; a new dialog starts one scaled
		// virtual width off the left edge and is slid in at the end.
		if (popupGroup == null) {
			popupGroup = new Group();
			stage.addActor(popupGroup);
			// Both groups ignore touches until the slide-in completes, so no button can fire
			// mid-animation.
			menuGroup.setTouchable(Touchable.disabled);
			popupGroup.setTouchable(Touchable.disabled);
			popupGroup.setPosition(
				-SpiderGame.virtualWidth * SpiderGame.uiScale,
				0);
			// The dim layer starts hidden and spans twice the virtual size from a negative offset,
			// so it covers the whole view once the group sits at x 0.
			dimImage = WidgetFactory.addImage(popupGroup,
				SpiderGame.assetDir + "transdark.png",
				-SpiderGame.virtualWidth * SpiderGame.uiScale,
				-SpiderGame.virtualHeight * SpiderGame.uiScale,
				SpiderGame.virtualWidth * 2 * SpiderGame.uiScale,
				SpiderGame.virtualHeight * 2 * SpiderGame.uiScale,
				1.0f, false, Touchable.disabled, null, assets);
			WidgetFactory.addImage(popupGroup,
				SpiderGame.assetDir + SpiderGame.background,
				SpiderGame.virtualWidth * 0.18f,
				SpiderGame.virtualHeight * 0.28f,
				SpiderGame.virtualWidth * 0.64f,
				SpiderGame.virtualWidth * 0.2f,
				1.0f, true, Touchable.disabled, null, assets);
			WidgetFactory.addText(popupGroup, " Do You Want To Exit ? ",
				SpiderGame.fontMedium, Color.WHITE,
				SpiderGame.virtualWidth * 0.47f,
				SpiderGame.virtualHeight * 0.535f,
				SpiderGame.virtualWidth * 0.05f, 1,
				true, Touchable.disabled);
			String[] bstr = { "Yes", "Rate", "No" };
			// Button x is 0.175 plus 0.235 times i of the virtual width, giving 0.175, 0.41 and
			// 0.645 for Yes, Rate and No; names are the lower-case labels, which the listener
			// below matches.
			for (byte i = 0; i < 3; i++) {
				Actor btn = WidgetFactory.addImage(popupGroup,
					SpiderGame.assetDir + "playbtn.png",
					SpiderGame.virtualWidth * 0.175f
					+ SpiderGame.virtualWidth * 0.235f * i,
					SpiderGame.virtualHeight * 0.29f,
					SpiderGame.virtualWidth * 0.18f,
					SpiderGame.virtualWidth * 0.1f, 1.0f,
					true,
					Touchable.enabled, bstr[i].toLowerCase(), assets);
				Container<Label> btnLabel = WidgetFactory.addCaption(popupGroup, bstr[i],
					SpiderGame.fontLarge, Color.WHITE,
					btn.getX() + btn.getWidth() * 0.35f,
					btn.getY() + btn.getHeight() * 0.5f,
					SpiderGame.virtualWidth * 0.05f,
					true, Touchable.disabled, false, 2, "");
				// Storing the caption as user object lets the listener animate the label together
				// with its button.
				btn.setUserObject(btnLabel);
			}
			popupGroup.addListener(new  InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Only the first pointer counts; hit with touchable true skips the disabled
					// dim image, text and captions, so they yield no named target and are ignored.
					if (pointer == 0) {
						final Actor target = popupGroup.hit(x, y, true);
						if (target != null && target.getName() != null) {
							// Disabling the popup at once stops a second tap from starting another
							// action while this one animates.
							popupGroup.setTouchable(Touchable.disabled);
							if ( !SpiderGame.muted )
								    SpiderGame.touchSound.play();
							Container<Label> label = (Container<Label>) target.getUserObject();
							if ( label != null )
							   label.addAction(Actions.sequence(Actions.scaleTo(.96f, .96f, 0.12f), Actions.scaleTo(1f, 1f, 0.12f)));
							target.addAction(Actions.sequence(Actions.scaleTo(.96f, .96f, 0.1f),Actions.scaleTo(1f, 1f, 0.1f), Actions.run(new Runnable() {
								@Override
								public void run() {
									 dimImage.setVisible(false);
									 // Yes fades both stages out over 0.25 seconds and then quits
									 // the application.
									 if ("yes".equalsIgnoreCase(target.getName())) {
									     SpiderGame.uiStage.addAction(Actions.sequence(Actions.alpha(0,.25f)));
										 stage.addAction(Actions.sequence(Actions.alpha(0,.25f), Actions.run(new Runnable() {
											@Override
											public void run() {
												busy = false;
												Gdx.app.exit();
											}
										})));
									 } else {
											// Rate opens the session's rating address and then,
											// like No, slides the dialog back out to the left and
											// removes it.
											if ("rate".equals(target.getName()))
												Gdx.net.openURI(SpiderGame.instance.app.getRateUrl());
											popupGroup.addAction(Actions.sequence(Actions.moveTo(-SpiderGame.virtualWidth * SpiderGame.uiScale, 0, 0.51f, Interpolation.swingOut), Actions.run(new  Runnable() {
												@Override
												public void run() {
													if (popupGroup != null) {
														popupGroup.clear();
														popupGroup.remove();
														popupGroup = null;
													}
													// childrenOnly lets the menu's buttons take touches
													// again without the group itself being a hit target.
													menuGroup.setTouchable( Touchable.childrenOnly);
													busy = false;
												}
											})));
									 }
								}
							})));
						}
					}
					// Returning false leaves the touch unhandled, so this listener gets no touchUp
					// or drag events for it.
					return false;
				}
			});
			// Only after the 0.51 second slide-in are the dim layer shown and the buttons made
			// touchable.
			popupGroup.addAction(Actions.sequence(Actions.moveTo(0, 0, 0.51f, Interpolation.swingOut), Actions.run(new Runnable() {
				@Override
				public void run() {
					dimImage.setVisible(true);
					popupGroup.setTouchable( Touchable.childrenOnly);
				}
			})));
		}
	}

 
	@Override
	public void resume() {
		paused = false;
	}

	@Override
	public void pause() {
		// render reads this flag: while paused the stages stop acting but are still drawn.
		paused = true;
	}

	/**
	 * Builds the menu background, title and buttons and takes over input.
	 */
	@Override
	public void show() {
		// Session may be null, in which case the overlay call is skipped.
		Session session = SpiderGame.instance.app;
		if (session != null) {
			session.setOverlays(false, false);
		}
		// Kept in a local so the theme branch of the listener can swap its drawable later.
		Image back =
			WidgetFactory.addImage(backgroundGroup,
				SpiderGame.assetDir + SpiderGame.background,
				0f,
				0f,
				SpiderGame.virtualWidth,
				SpiderGame.virtualHeight, 1.0f,
				true, Touchable.disabled, null,
				assets);
		// unit is a tenth of the virtual height and raises every menu element by that amount.
		unit = SpiderGame.virtualHeight * 0.1f;
		WidgetFactory.addImage(menuGroup,
			  SpiderGame.assetDir + "title.png",
				SpiderGame.virtualWidth * 0.375f,
				(SpiderGame.virtualHeight * 0.5f + unit),
				SpiderGame.virtualWidth * 0.25f,
				SpiderGame.virtualWidth * 0.2f, 1.0f,
				true, Touchable.disabled, null, assets);
		WidgetFactory.addImage(menuGroup,
			SpiderGame.assetDir + "tname.png",
			SpiderGame.virtualWidth * 0.2f,
			(SpiderGame.virtualHeight * 0.57f + unit),
			SpiderGame.virtualWidth * 0.6f,
			SpiderGame.virtualWidth * 0.1f, 
			1.0f,
			true, 
			Touchable.disabled, null, assets);
		String[] pname = { "Play" };
		// Runs once for the single entry in pname, producing the button named "play".
		for (byte i = 0; i < 1; i++) {
			Actor btn =
				WidgetFactory.addImage(menuGroup,
					SpiderGame.assetDir + "playbtn.png",
					(SpiderGame.virtualWidth * 0.4f + i
					* (SpiderGame.virtualWidth * 0.4f)),
					SpiderGame.virtualHeight * 0.25f + unit,
					SpiderGame.virtualWidth * 0.2f,
					SpiderGame.virtualWidth * 0.1f, 
					1.0f,
					true,
					Touchable.enabled,
					i == 2 ? (SpiderGame.muted ? "soff" : "son") : pname[i].toLowerCase(),
					assets);
			Container<Label> btnLabel = WidgetFactory.addCaption(menuGroup, pname[i].toUpperCase(),
				SpiderGame.fontMedium, Color.WHITE,
				btn.getX() + btn.getWidth() * 0.36f,
				btn.getY() + btn.getHeight() * 0.52f,
				SpiderGame.virtualWidth * 0.05f, true, Touchable.disabled, false, 2, "");
			btn.setUserObject(btnLabel);
		}
		// The theme button is named after the current background file; each tap renames it to the
		// next file in the cycle playbg.jpg, playbg1.jpg, playbg2.jpg, playbg3.jpg and back, so
		// the following tap matches the next branch.
		Actor btn = WidgetFactory.addImage(menuGroup,
			SpiderGame.assetDir + "playbtn.png",
			SpiderGame.virtualWidth * 0.01f,
			(SpiderGame.virtualHeight * 0.025f + unit),
			SpiderGame.virtualWidth * 0.14f,
			SpiderGame.virtualWidth * 0.075f, 1.0f,
			true,
			Touchable.enabled, SpiderGame.background, assets);
		Container<Label> btnLabel = WidgetFactory.addCaption(menuGroup, "Theme".toUpperCase(),
			SpiderGame.fontSmall, Color.WHITE,
			btn.getX() + btn.getWidth() * 0.32f,
			btn.getY() + btn.getHeight() * 0.41f,
			SpiderGame.virtualWidth * 0.05f, true, Touchable.disabled, false, 2, "");
		btn.setUserObject(btnLabel);
		btn = WidgetFactory.addImage(menuGroup,
			SpiderGame.assetDir + "playbtn.png", (SpiderGame.virtualWidth
			* 0.85f), (SpiderGame.virtualHeight * 0.025f + unit),
			SpiderGame.virtualWidth * 0.14f,
			SpiderGame.virtualWidth * 0.075f, 1.0f,
			true,
			Touchable.enabled, "exit", assets);
		btnLabel = WidgetFactory.addCaption(menuGroup, "Exit".toUpperCase(),
			SpiderGame.fontSmall, Color.WHITE,
			btn.getX() + btn.getWidth() * 0.32f,
			btn.getY() + btn.getHeight() * 0.41f,
			SpiderGame.virtualWidth * 0.05f, true, Touchable.disabled, false, 2, "");
		btn.setUserObject(btnLabel);
		// Named "son" while sounds play and "soff" while muted. A tap
		// flips the name, the flag and the dark-gray tint together.
		btn = WidgetFactory.addImage(menuGroup,
				SpiderGame.assetDir + "playbtn.png", (SpiderGame.virtualWidth
				* 0.39f), (SpiderGame.virtualHeight * 0.02f
				+ unit), SpiderGame.virtualWidth * 0.22f,
				SpiderGame.virtualWidth * 0.1f, 1.0f, true,
				Touchable.enabled,
				SpiderGame.muted ? "soff" : "son", assets);
		btnLabel = WidgetFactory.addCaption(menuGroup, "SOUND",
			SpiderGame.fontMedium, Color.WHITE,
			btn.getX() + btn.getWidth() * 0.37f,
			btn.getY() + btn.getHeight() * 0.525f,
			SpiderGame.virtualWidth * 0.05f, true, Touchable.disabled, false, 2, "");
		btn.setUserObject(btnLabel);
		if (SpiderGame.muted) {
			btn.setColor(Color.DARK_GRAY);
			btnLabel.getActor().setColor(Color.DARK_GRAY);
		}
		// Each named tap first scales the button and its caption to 0.947 and back over 0.24
		// seconds; the chosen action runs only when that ends.
		menuGroup.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, final int pointer, int button) {
				if (pointer == 0) {
					final Actor target = menuGroup.hit(x, y, true);
					if (target != null && target.getName() != null) {
						Container<Label> label = (Container<Label>) target.getUserObject();
						if ( label != null )
						    label.addAction(Actions.sequence(Actions.scaleTo(.947f, .947f, 0.12f), Actions.scaleTo(1f, 1f, 0.12f)));
						if ( !SpiderGame.muted )
							    SpiderGame.touchSound.play();
						System.out.println(" touch down common group actor "+ target.getName());
						target.addAction(Actions.sequence(Actions.scaleTo(.947f, .947f, 0.12f), Actions.scaleTo(1f, 1f, 0.12f), Actions.run(new  Runnable() {
							@Override
							public void run() {
								// From here input stays blocked until the chosen branch re-enables
								// it; the exit branch leaves the menu disabled and relies on the
								// dialog's dismissal to restore it.
								busy = true;
								menuGroup.setTouchable( Touchable.disabled);
								if ("play".equals(target.getName())) {
									// nextInt(2) picks mode 0 or 1 at random.
									SpiderGame.gameMode = SpiderGame.random.nextInt(2);
									// The stage fades out for 0.5 seconds, the new BoardScreen is
									// given the same stage and assets, and that stage then fades
									// back in over 0.5 seconds.
									stage.addAction(Actions.sequence(Actions.fadeOut(0.5f),Actions.run(new Runnable() {
										@Override
										public void run() {
											menuGroup.setTouchable( Touchable.enabled);
											busy = false;
											SpiderGame.instance.setScreen(new BoardScreen(stage, assets));
										}
									}), Actions.fadeIn(0.5f)));
								} else if ("soff".equals( target.getName() )) {
									target.setName("son");
									SpiderGame.muted = false;
									target.setColor(Color.WHITE);
									label.getActor().setColor(Color.WHITE);
									busy = false;
									menuGroup.setTouchable( Touchable.enabled);
								} else if ("son".equals(target.getName())) {
									target.setName("soff");
									SpiderGame.muted = true;
									target.setColor(Color.DARK_GRAY);
									label.getActor().setColor(Color.DARK_GRAY);
									busy = false;
									menuGroup.setTouchable(
											Touchable.enabled);
								} else if ("rate".equalsIgnoreCase(target.getName())) {
									Gdx.net.openURI(SpiderGame.instance.app.getRateUrl());
									busy = false;
									menuGroup.setTouchable(
										Touchable.enabled);
								} else if ("exit".equalsIgnoreCase(target.getName())) {
									showExitDialog();
								} else if ("playbg.jpg".equalsIgnoreCase(target.getName())) {
									busy = false;
									menuGroup.setTouchable(
											Touchable.enabled);
									SpiderGame.background = "playbg1.jpg";
									target.setName(SpiderGame.background);
									back.setDrawable(new SpriteDrawable(new Sprite(
											WidgetFactory.getTexture(SpiderGame.assetDir + SpiderGame.background))));
								} else if ("playbg1.jpg".equalsIgnoreCase(target.getName())) {
									busy = false;
											menuGroup.setTouchable( Touchable.enabled);
									SpiderGame.background = "playbg2.jpg";
									target.setName(SpiderGame.background);
									back.setDrawable(new SpriteDrawable(new Sprite(
											WidgetFactory.getTexture(SpiderGame.assetDir + SpiderGame.background))));
								} else if ("playbg2.jpg".equalsIgnoreCase(target.getName())) {
									busy = false;
											menuGroup.setTouchable( Touchable.enabled);
									SpiderGame.background = "playbg3.jpg";
									target.setName(SpiderGame.background);
									back.setDrawable(new SpriteDrawable(new Sprite(
											WidgetFactory.getTexture(SpiderGame.assetDir + SpiderGame.background))));
								} else if ("playbg3.jpg".equalsIgnoreCase(target.getName())) {
									busy = false;
											menuGroup.setTouchable( Touchable.enabled);
									SpiderGame.background = "playbg.jpg";
									target.setName(SpiderGame.background);
									back.setDrawable(new SpriteDrawable(new Sprite(
											WidgetFactory.getTexture(SpiderGame.assetDir + SpiderGame.background))));

								}
							}
						})));
					}
				}
				return false;
			}
		});
		// This screen is asked for input before the stage, so the back and escape keys reach
		// keyDown first.
		Gdx.input.setInputProcessor(new InputMultiplexer(this, stage));
		// Catching the back key keeps the platform from acting on it, leaving it to keyDown.
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
		// After each viewport update the camera is pinned to world point (640, 360) instead of
		// being left where the update puts it.
		stage.getCamera().position.x = 640f;
		stage.getCamera().position.y = 360f;
		stage.getCamera().update();
	}

	/**
	 * Each group is cleared of its children, actions and listeners and then detached from its
	 * stage.
	 */
	public void dispose() {
		if (menuGroup != null) {
			menuGroup.clear();
			menuGroup.remove();
		}
		if (popupGroup != null) {
			popupGroup.clear();
			popupGroup.remove();
		}
		if (backgroundGroup != null) {
			backgroundGroup.clear();
			backgroundGroup.remove();
		}
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// While paused neither stage advances its actions, but both are still drawn, so the last
		// frame stays on screen.
		if ( !paused ) {
		    SpiderGame.uiStage.act();
			stage.act();
		}
		SpiderGame.uiStage.draw();
		stage.draw();
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			// Back opens the dialog only when idle and closes an open dialog the same way No does;
			// in any other busy state, such as during the Play fade, the key is ignored.
			if (popupGroup == null && !busy) {
				busy = true;
				showExitDialog();
			} else if ( busy && popupGroup != null ) {
				    dimImage.setVisible(false);
					popupGroup.addAction(Actions.sequence(Actions.moveTo(-SpiderGame.virtualWidth * SpiderGame.uiScale, 0, 0.51f, Interpolation.swingOut), Actions.run(new  Runnable() {
						@Override
						public void run() {
							if (popupGroup != null) {
								popupGroup.clear();
								popupGroup.remove();
								popupGroup = null;
							}
							menuGroup.setTouchable(Touchable.childrenOnly);
							busy = false;
						}
					})));
			} 
		}
		// Returning false lets the key go on to the stage as well.
		return false;
	}

}
