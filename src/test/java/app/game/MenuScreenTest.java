/*
 * Checks the loading screen and the menu's buttons through real taps: loading ends with every
 * texture in SplashScreen.assetNames in the asset manager, Play opens a board, the theme and sound
 * buttons change shared SpiderGame settings and rename themselves, and the exit dialog rates,
 * closes or exits. Gdx.net is a Mockito mock from the harness, and Gdx.app is swapped for a spy
 * for one check and restored in finally so later tests get the real application back.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

import app.spider.SpiderGame;

public class MenuScreenTest extends Harness {

    @Test
    public void loadingScreenLoadsEveryFileThenShowsTheMenu() {
        // Taken before toMenu, while the splash is still the current screen.
        SplashScreen splash = (SplashScreen) game.getScreen();
        MenuScreen menu = toMenu();
        assertNotNull(menu);
        for (String name : SplashScreen.assetNames)
            assertTrue(name, menu.assets.isLoaded(SpiderGame.assetDir + name, Texture.class));
        // Loading ends at exactly 100 percent, trailing space included.
        assertEquals("100 % ", splash.progressLabel.getText().toString());
        assertNotNull(menu.menuGroup.findActor("exit"));
    }

    @Test
    public void playBuildsTheBoardInModeZeroOrOne() {
        MenuScreen menu = toMenu();
        tap(menu.menuGroup.findActor("play"));
        // Extra frames for the switch to the board to finish.
        run(1.2f);
        assertTrue(game.getScreen() instanceof BoardScreen);
        // Either mode passes, so the check holds whichever one Play sets.
        assertTrue(SpiderGame.gameMode == 0 || SpiderGame.gameMode == 1);
    }

    @Test
    public void themeCyclesTheFourBackgrounds() {
        // Starting from the first background fixes the cycle order; the button is named after the
        // current background.
        SpiderGame.background = "playbg.jpg";
        MenuScreen menu = toMenu();
        Actor theme = menu.menuGroup.findActor("playbg.jpg");
        // Four taps pass through the other three backgrounds and back to the first.
        for (String next : new String[] { "playbg1.jpg", "playbg2.jpg", "playbg3.jpg", "playbg.jpg" }) {
            tap(theme);
            assertEquals(next, SpiderGame.background);
            assertEquals(next, theme.getName());
        }
    }

    @Test
    public void soundFlipsTheFlagAndTheButtonName() {
        SpiderGame.muted = false;
        MenuScreen menu = toMenu();
        Actor sound = menu.menuGroup.findActor("son");
        tap(sound);
        assertTrue(SpiderGame.muted);
        assertEquals("soff", sound.getName());
        tap(sound);
        assertFalse(SpiderGame.muted);
        assertEquals("son", sound.getName());
    }

    @Test
    public void exitDialogRatesClosesAndExits() {
        MenuScreen menu = toMenu();
        tap(menu.menuGroup.findActor("exit"));
        tap(menu.popupGroup.findActor("rate"));
        // Rate opens the address the session returns and closes the dialog.
        verify(Gdx.net).openURI(game.app.getRateUrl());
        assertNull(menu.popupGroup);

        tap(menu.menuGroup.findActor("exit"));
        tap(menu.popupGroup.findActor("no"));
        assertNull(menu.popupGroup);

        Application app = Gdx.app;
        // The spy records the exit call; finally restores the real app even when the check fails.
        Gdx.app = spy(app);
        try {
            tap(menu.menuGroup.findActor("exit"));
            tap(menu.popupGroup.findActor("yes"));
            verify(Gdx.app).exit();
        } finally {
            Gdx.app = app;
        }
    }

    @Test
    public void backKeyOpensAndClosesTheExitDialog() {
        MenuScreen menu = toMenu();
        // BACK toggles the dialog; 0.6 s lets it open or close before the check.
        menu.keyDown(Input.Keys.BACK);
        run(0.6f);
        assertNotNull(menu.popupGroup.findActor("yes"));
        menu.keyDown(Input.Keys.BACK);
        run(0.6f);
        assertNull(menu.popupGroup);
    }
}
