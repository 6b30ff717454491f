package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;

import app.game.Card;

/**
 * One entry of the undo history: a card move ("nor") or a stock deal ("pick").
 */
public class Move {

    public String kind;
    /**
     * The moved cards, or the ten cards a stock deal puts out.
     */
    public ArrayList<Card> cards = new ArrayList<>();
    /**
     * A card move's first depth and column before the move; a stock deal's pile number.
     */
    public int index, column;
    public ArrayList<Card> hiddenCards = new ArrayList<>();
    public Card revealedCard, revealedCard2;
    /**
     * Stay null unless the move completed a set.
     */
    public ArrayList<Card> movedCards, hiddenCardsAlt;

    public Move(ArrayList<Card> dragCards, Card card, String kind) {
        this.kind = kind;
        cards.addAll(dragCards);
        index = card.row;
        column = card.column;
    }

    public Move(Image image, String kind, int pile) {
        this.kind = kind;
        index = pile;
    }

    public void saveSet(ArrayList<Card> foundCards) {
        movedCards = new ArrayList<>(foundCards);
        hiddenCardsAlt = new ArrayList<>();
    }
}
