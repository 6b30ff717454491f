/*
 * Represents one playing card as a scene2d image. The card attaches itself to a parent group when
 * built and records its resulting z-index as depth. It keeps a home position, a grid row and
 * column, a zero-based rank, and face-up and locked flags as public state that other code reads
 * and changes. It swaps its drawable between a shared back texture and a face texture chosen by
 * rank.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import app.spider.SpiderGame;
import widgets.WidgetFactory;

public class Card extends Image{

  private int imageIndex;
  public float homeX;
  public float homeY;
  public boolean faceUp;
  public int row;
  public int column;
  public int  rankIndex;
  public int depth;
  public boolean locked;

  public Card(Group parent,
      String imgName,
      boolean faceUp,
      int row,
      int column,
      int rankIndex,
      float x,
      float y,
      float width,
      float height,
      float scale,
      boolean isVisible,
      Touchable touch) {
    super(WidgetFactory.getTexture(imgName));
    this.row = row;
    this.column = column;
    this.rankIndex = rankIndex;
    setPosition(x, y);
    setSize(width, height);
    // Centring the origin makes the scale below, and any later scale actions, grow or shrink the
    // card about its middle rather than its lower-left corner.
    setOrigin(getWidth() / 2f, getHeight() / 2f);
    setScale(scale);
    setVisible(isVisible);
    setTouchable(touch);
    parent.addActor(this);
    // This is read after addActor, because a libGDX actor with no parent reports a z-index of -1.
    depth = getZIndex();
    this.faceUp = faceUp;
    // showFace builds its file name from this, so rankIndex 12 loads "12.png" from the asset
    // folder.
    this.imageIndex = rankIndex;
    setHome(x, y);
  }

  public void setHome(float x, float y) {
    this.homeX = x;
    this.homeY = y;
  }

  public void showBack() {
    setDrawable(new SpriteDrawable(new Sprite(WidgetFactory.getTexture( SpiderGame.assetDir + "blank.png"))));
  }

  @Override
  public void clear() {
    super.clear();
    System.out.println(" clearing my objects ");
  }

  public void showFace() {
    setDrawable(new SpriteDrawable(new Sprite(WidgetFactory.getTexture(SpiderGame.assetDir + imageIndex + ".png"))));
  }

  public String rankName(int rank) {
    return (rank == 13) ? "King"
        : (rank == 12) ? "Queen" : (rank == 11) ? "Joker" : (rank == 1) ? "Ekka" : rank + "";
  }

  public String toString() {
    // rankIndex is zero-based, hence +1: rankIndex 12 gives "King", 0 gives "Ekka". row and column
    // join with no separator, so row 1 column 2 reads "12".
    return "[" + row + column + "->" + rankName(rankIndex + 1) + " " + faceUp + "]";
  }
}
