/*
 * Builds scene2d actors from textures, fonts and particle files and attaches each to a given group
 * in one call. Images, labels and captions get their bounds and look first and then pass through
 * place, which applies visibility and touchability and adds them to the group, so every returned
 * actor is already a child of that group. Textures come from an AssetManager, either one passed in
 * or the game's shared instance, and have to be loaded before these calls.
 */
package widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ParticleEffectActor;
import com.badlogic.gdx.utils.Align;

import app.spider.SpiderGame;

/**
 * Puts images, labels, captions and particles on the stage's groups.
 */
public class WidgetFactory {

    public static BitmapFont createFont(String path, float scale) {
        BitmapFont font = new BitmapFont(Gdx.files.internal(path));
        // The scale lives in the font's data, so it applies to every label that shares this
        // BitmapFont.
        font.getData().setScale(scale);
        return font;
    }

    /**
     * The texture must already be loaded by the shared AssetManager.
     */
    public static Texture getTexture(String name) {
        return SpiderGame.instance.assets.get(name, Texture.class);
    }

    public static Image addImage(Group group, String textureName, float x, float y, float width, float height,
            float scale, boolean visible, Touchable touchable, String name, AssetManager assets) {
        Image image = new Image(assets.get(textureName, Texture.class));
        image.setBounds(x, y, width, height);
        // Origin at the center so that setScale grows or shrinks the image around its middle
        // rather than its lower-left corner.
        image.setOrigin(Align.center);
        // Scale is applied when drawing; getWidth and getHeight keep the values set above.
        image.setScale(scale);
        image.setName(name);
        return place(image, group, visible, touchable);
    }

    /**
     * The label fills x, y, width, height and places its text there by align.
     */
    public static Label addText(Group group, String text, BitmapFont font, Color color, float x, float y,
            float width, float height, boolean visible, Touchable touchable, boolean wrap, int align) {
        // Each label gets its own LabelStyle, so changing one label's style color leaves others
        // alone, though the font object is shared.
        Label label = new Label(text, new Label.LabelStyle(font, color));
        label.setBounds(x, y, width, height);
        label.setWrap(wrap);
        label.setAlignment(align);
        return place(label, group, visible, touchable);
    }

    public static Label addText(Group group, String text, BitmapFont font, Color color, float x, float y,
            float width, boolean visible, Touchable touchable, boolean wrap, int align) {
        // Passes a height of 0, so only x, y and width frame the text.
        return addText(group, text, font, color, x, y, width, 0, visible, touchable, wrap, align);
    }

    public static Label addText(Group group, String text, BitmapFont font, Color color, float x, float y,
            float width, int align, boolean visible, Touchable touchable) {
        // Never wraps; here the align argument comes before visible, unlike in the other
        // overloads.
        return addText(group, text, font, color, x, y, width, visible, touchable, false, align);
    }

    /**
     * A caption in a transformable container, so that it can be scaled together with its button.
     */
    public static Container<Label> addCaption(Group group, String text, BitmapFont font, Color color, float x,
            float y, float width, boolean visible, Touchable touchable, boolean wrap, int align, String name) {
        Label label = new Label(text, new Label.LabelStyle(font, color));
        label.setWrap(wrap);
        label.setAlignment(align);
        Container<Label> container = new Container<>(label);
        // Transform makes scale and rotation set on the container apply to the label drawn inside
        // it, which a bare Label would not get.
        container.setTransform(true);
        container.setBounds(x, y, width, 0);
        // The name lets callers find the caption later with findActor.
        container.setName(name);
        return place(container, group, visible, touchable);
    }

    /**
     * Generic so that each add method returns its own actor type without a cast.
     */
    private static <T extends Actor> T place(T actor, Group group, boolean visible, Touchable touchable) {
        actor.setVisible(visible);
        actor.setTouchable(touchable);
        group.addActor(actor);
        return actor;
    }

    /**
     * The effect's images are read from the folder of its file.
     */
    public static void addParticles(String path, Group group, float x, float y, float scale) {
        ParticleEffectActor particles = new ParticleEffectActor(Gdx.files.internal(path), Gdx.files.internal(path).parent());
        particles.setPosition(x, y);
        particles.setScale(scale);
        group.addActor(particles);
        // Starts emission at once, so the effect plays from the group's next frame.
        particles.start();
    }
}
