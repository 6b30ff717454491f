package app.game;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.nio.IntBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import app.spider.DesktopSession;
import app.spider.SpiderGame;

/**
 * Starts the headless backend once, with GL20 answered by Mockito and a 1280x720 screen whose
 * frames last 1/30 s, and a new SpiderGame for each test, which the test drives frame by frame.
 */
public abstract class Harness {

    protected static final float FRAME = 1 / 30f;
    protected SpiderGame game;

    @BeforeClass
    public static void startBackend() {
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() {}, config);
        }
        Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
            String name = invocation.getMethod().getName();
            if (name.startsWith("glCreate"))
                return 1;
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = invocation.getArgument(1);
                boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                ((IntBuffer) invocation.getArgument(2)).put(0, status ? 1 : 0);
            }
            return RETURNS_DEFAULTS.answer(invocation);
        });
        Graphics graphics = mock(Graphics.class);
        when(graphics.getDeltaTime()).thenReturn(FRAME);
        when(graphics.getWidth()).thenReturn(1280);
        when(graphics.getHeight()).thenReturn(720);
        Gdx.graphics = graphics;
    }

    @Before
    public void startGame() {
        Gdx.net = mock(Net.class);
        game = new SpiderGame(new DesktopSession());
        game.create();
    }

    @After
    public void endGame() {
        game.dispose();
    }

    protected void run(float seconds) {
        for (float t = 0; t < seconds; t += FRAME)
            game.render();
    }

    protected MenuScreen toMenu() {
        for (int i = 0; i < 600 && !(game.getScreen() instanceof MenuScreen); i++)
            game.render();
        run(0.5f);
        return (MenuScreen) game.getScreen();
    }

    /** Builds the board as the menu's Play does, in the given mode; its deal runs as the test acts the stage. */
    protected BoardScreen toBoard(int mode) {
        MenuScreen menu = toMenu();
        SpiderGame.gameMode = mode;
        BoardScreen board = new BoardScreen(menu.stage, menu.assets);
        game.setScreen(board);
        return board;
    }

    /** Touches the middle of the actor through its stage, then runs a second for what it starts. */
    protected void tap(Actor actor) {
        Stage stage = actor.getStage();
        Vector2 at = stage.stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        stage.touchDown((int) at.x, (int) at.y, 0, 0);
        stage.touchUp((int) at.x, (int) at.y, 0, 0);
        run(1f);
    }
}
