/*
 * Checks what SpiderGame sets up when created, namely the shared instance, settings, fonts, sound,
 * UI stage and the loading screen, and that settings come back unchanged through saveSettings and
 * loadSettings and through pause and resume.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.Harness;
import app.game.SplashScreen;

public class SpiderGameTest extends Harness {

    @Test
    public void startLoadsSettingsFontsSoundsAndShowsTheLoadingScreen() {
        assertEquals(game, SpiderGame.instance);
        assertNotNull(SpiderGame.background);
        assertNotNull(SpiderGame.fontMicro);
        assertNotNull(SpiderGame.fontHuge);
        assertNotNull(SpiderGame.backSound);
        assertNotNull(SpiderGame.uiStage);
        assertTrue(game.getScreen() instanceof SplashScreen);
    }

    @Test
    public void settingsSurviveSaveLoadAndPauseResume() {
        SpiderGame.muted = true;
        SpiderGame.musicOn = true;
        SpiderGame.gameMode = 1;
        SpiderGame.theme = 3;
        SpiderGame.background = "playbg2.jpg";
        SpiderGame.saveSettings();
        // Changing fields after the save shows that loadSettings reads the saved values back.
        SpiderGame.muted = false;
        SpiderGame.background = "playbg.jpg";
        SpiderGame.loadSettings();
        assertTrue(SpiderGame.muted && SpiderGame.musicOn);
        assertEquals(1, SpiderGame.gameMode);
        assertEquals(3, SpiderGame.theme);
        assertEquals("playbg2.jpg", SpiderGame.background);

        SpiderGame.gameMode = 0;
        SpiderGame.background = "playbg3.jpg";
        // The values set between pause and resume are replaced by those set before pause, so pause
        // must save and resume must load.
        game.pause();
        SpiderGame.gameMode = 1;
        SpiderGame.background = "playbg.jpg";
        game.resume();
        assertEquals(0, SpiderGame.gameMode);
        assertEquals("playbg3.jpg", SpiderGame.background);
    }
}
