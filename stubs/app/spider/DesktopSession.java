package app.spider;

/**
 * Stand-in for the phone platform's services on the desktop: the ad overlays, store page and game
 * services can't be had here, so each call is only printed. The rate address comes from the
 * system property rate.url, with a placeholder when none is set.
 */
public class DesktopSession implements Session {
    @Override
    public void setOverlays(boolean banner, boolean fullScreen) {
        System.out.println("overlays asked: banner " + banner + ", full screen " + fullScreen);
    }

    @Override
    public String getRateUrl() {
        return System.getProperty("rate.url", "http://localhost/rate");
    }

    @Override
    public void markWon() {
        System.out.println("game won");
    }
}
