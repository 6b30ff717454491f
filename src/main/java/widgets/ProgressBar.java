/*
 * Draws a horizontal bar whose drawn width is kept apart from the actor's bounds, so a caller can
 * grow the fill while the layout width stays fixed. setFill sets the fill and the vertical
 * position in one call.
 */
package widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Draws its texture over the filled part of its width; getWidth() stays the full width.
 */
public class ProgressBar extends Actor {

    private final Texture texture;
    /**
     * Starts at 0, so nothing is drawn until setFill is called.
     */
    private float fill;

    public ProgressBar(Group group, Texture texture, float x, float y, float width, float height) {
        this.texture = texture;
        setBounds(x, y, width, height);
        group.addActor(this);
    }

    public void setFill(float width, float y) {
        fill = width;
        setY(y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // Multiplies in the parent's alpha so the bar fades together with its group.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(texture, getX(), getY(), fill, getHeight());
    }
}
