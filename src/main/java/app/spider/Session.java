package app.spider;

/**
 * The phone platform's services that the game calls: ad overlays, the store page and game services.
 */
public interface Session {
    void setOverlays(boolean banner, boolean fullScreen);

    String getRateUrl();

    void markWon();
}
