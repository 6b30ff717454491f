/*
 * Runs one game of Spider solitaire on a scene2d stage. dealBoard keeps 50 of 104 ranks for five
 * stock piles and deals 54 into ten columns. Each card's drag listener moves face-up runs, and a
 * run of ranks 0 to 12, read upward from a column's bottom card, goes to the found pile; eight of
 * them win. Every move is pushed onto moveHistory, and revealCard and disableCoveredCards record
 * on the newest entry what they flip, unlock or lock, which undoMove reverses. Cards find each
 * other only through their row and column fields, so those must change whenever a card moves.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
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

import java.util.ArrayList;
import java.util.Collections;

import app.spider.SpiderGame;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import ui.Move;
import widgets.WidgetFactory;

public class BoardScreen extends InputAdapter implements Screen {

    /**
     * Cards lifted by the current drag: the touched card first, then each face-up card below it in
     * its column, deepest last. The first entry decides the drop and the rest follow it.
     */
    ArrayList<Card> dragCards = new ArrayList<>();
    /**
     * Top stock pile position, set in show; DealStep stacks piles below it, and stock deals and
     * their undo animate to and from it.
     */
    private Vector2 pickPosition = new Vector2();
    /**
     * Found sets slide here, each new set setsFound * stackSpacing lower than the one before.
     */
    private Vector2 foundPosition = new Vector2();
    /**
     * Holds 104 ranks after the build in dealBoard, then the 54 left for the tableau once the
     * stock has taken its 50; tick n of the deal reads deck.get(n).
     */
    public ArrayList<Integer> deck = new ArrayList<>();
    /**
     * Stock ranks, head first: a stock deal takes the first ten, and its undo puts them back at
     * the front in the same order.
     */
    public ArrayList<Integer> pickQueue = new ArrayList<>();
    /**
     * Layout in stage units, all derived in dealBoard from virtualWidth and virtualHeight; nextX
     * and nextY are scratch targets written during the deal.
     */
    float nextX, nextY, marginX, gapX, gapY, cardWidth, tableY, cardHeight;

    /**
     * paused stops both stages from acting in render; inputLocked keeps the back key from opening
     * the pause menu during the deal, a menu or the win screen.
     */
    boolean paused, inputLocked;
    /**
     * Scratch list for collectChain, bottom card first. It is cleared before each check and read
     * again by the delayed set handler, which works only because the table stays untouchable until
     * then.
     */
    ArrayList<Card> foundCards = new ArrayList<>();
    /**
     * Result slot of findTopCard; set it to null before each call so that an empty column reads as
     * null.
     */
    Card lowestCard;
    Group overlay, winGroup;
    Image overlayDim;
    /**
     * minutes is recomputed from timeTicks on each clock tick; moves changes only inside the fade
     * that incrementMoves starts.
     */
    int moves, timeTicks, minutes;
    /**
     * Vertical spacing unit: tableau cards sit 3.5 units apart, while stock piles and found sets
     * sit one unit apart.
     */
    float stackSpacing;

    public Label movesLabel, timeLabel;
    /**
     * setsFound counts completed sets, and 8 wins. pickCount is the number of stock piles left and
     * also the suffix of the next pile name, so only the pile named pick(pickCount - 1) deals on
     * tap.
     */
    private int setsFound, pickCount;
    private Image undoButton;
    /**
     * Deal cursor for the tableau; DealAnimation resets dealRow, and DealStep reuses it to count
     * stock piles.
     */
    int dealRow, dealColumn;

    public Stage stage;
    public AssetManager assets;
    private Group backgroundGroup;
    /**
     * tableauGroup, pickGroup and hudGroup have touch switched together by setTableTouchable.
     * Lifted cards move into dragGroup, so hit tests and lookups on tableauGroup never see them.
     */
    Group hudGroup, tableauGroup, pickGroup, dragGroup, foundGroup;
    /**
     * Undo stack, newest last; revealCard and disableCoveredCards write into the newest entry, so
     * a move must be pushed before either runs.
     */
    private ArrayList<Move> moveHistory;

    /**
     * Groups are added to the stage in draw order: HUD, tableau, stock piles, dragged cards, then
     * found sets on top. The background goes to SpiderGame.uiStage, which render draws before the
     * stage.
     */
    public BoardScreen(Stage stage, AssetManager assets) {
        this.stage = stage;
        this.assets = assets;
        this.backgroundGroup = new Group();
        SpiderGame.uiStage.addActor(backgroundGroup);
        this.hudGroup = new Group();
        this.stage.addActor(hudGroup);

        this.tableauGroup = new Group();
        this.stage.addActor(tableauGroup);

        this.pickGroup = new Group();
        this.stage.addActor(pickGroup);

        this.dragGroup = new Group();
        this.stage.addActor(dragGroup);
        this.foundGroup = new Group();
        this.stage.addActor(foundGroup);
        moveHistory = new ArrayList<>();
    }

    /**
     * Accessors that let DealStep reach the private stock position and pile count.
     */
    Vector2 getPickPosition() {
        return pickPosition;
    }

    int getPickCount() {
        return pickCount;
    }

    void setPickCount(int pickCount) {
        this.pickCount = pickCount;
    }

    /**
     * Empties the board, drops the input lock, then detaches every group from the stages, which
     * later screens keep using.
     */
    @Override
    public void hide() {
        clearBoard();
        inputLocked = false;
        dispose();
    }

    /**
     * Attaches the whole drag gesture to one card. The listener keeps its own target, drop column
     * and flags, so each card tracks its own gesture, while the lifted run goes in the shared
     * dragCards list. Every tableau card, whether dealt or taken from the stock, gets one.
     */
    public void addDragListener(final Card card, final Group tableauGroup) {
        card.addListener(new InputListener() {
            boolean dragged;
            Card target;
            private int dropColumn;
            private Card emptyTarget;
            Vector2 offset = new Vector2();


            // Only the first pointer acts. Returning true keeps touchDragged and touchUp coming to
            // this listener for the rest of the gesture; a face-up card and its run move into
            // dragGroup, which draws them above the tableau and takes them out of its hit tests.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    Card prev;
                    dragCards.clear();
                    target = null;
                    dragged = false;
                    if (card.faceUp) {
                        card.remove();
                        dragGroup.addActor(card);
                        dragCards.add(card);
                        prev = card;

                        // removing a child shifts the rest down, so the index only advances on a skip
                        int i = 0;
                        while (i < tableauGroup.getChildren().size) {
                            Actor actor = tableauGroup.getChildren().get(i);
                            if (actor != null && actor instanceof Card) {
                                Card fnd = (Card) actor;
                                // A card joins only if it is face up, in the same column and
                                // exactly one row deeper than the last card taken; neither rank
                                // nor the locked flag is checked here.
                                if (fnd.faceUp && prev.row + 1 == fnd.row && prev.column == fnd.column) {
                                    fnd.remove();
                                    dragGroup.addActor(fnd);
                                    dragCards.add(fnd);
                                    prev = fnd;
                                    continue;
                                }
                            }
                            i++;
                        }
                    }
                }
                return true;
            }

            // The touched card hangs with its top edge at the pointer and centred across it, and
            // each following card sits 3.5 stackSpacing below the one before. target is reset on
            // every event, so it names a card only while the pointer is over one.
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer == 0) {
                    target = null;
                    // x and y arrive in the card's own coordinates; converting them to dragGroup
                    // space gives the point used both to place the card and for the tableau hit
                    // test. Reusing offset avoids a new vector per event.
                    Vector2 pos = card.localToParentCoordinates(offset.set(x, y));
                    card.setPosition(pos.x - card.getWidth() / 2, pos.y - card.getHeight());

                    Actor actor = tableauGroup.hit(pos.x, pos.y, true);
                    if (actor instanceof Card) {
                        target = (Card) actor;
                    }
                    // The pick-up sound plays once per gesture, on the first drag event; dragged
                    // also tells touchUp that the run actually moved.
                    if (!dragged) {
                        if (!SpiderGame.muted)
                            SpiderGame.cardClickSound.play();

                        dragged = true;
                    }
                    for (int i = 0; i < dragCards.size(); i++) {
                        Card c = dragCards.get(i);
                        if (i == 0) {
                            c.setPosition(card.getX(), card.getY());
                        } else {
                            c.setPosition(card.getX(), dragCards.get(i - 1).getY() - stackSpacing * 3.5f);
                        }
                    }
                }
            }

            // Picks one of three endings: the run lands on a card one rank higher, lands at depth
            // 0 of an empty column, or goes back to homeX and homeY. Table touch goes off first
            // and is turned back on by the chosen branch or by the delayed set handler.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    Card prev;
                    System.out.println(" touch up  " + card + "  " + dragCards.size() + "  imddest " + target);
                    Vector2 pos = card.localToParentCoordinates(offset.set(x, y));
                    // If the release is over no card, target keeps whatever the last drag event
                    // found.
                    Actor actor = tableauGroup.hit(pos.x, pos.y, true);
                    if (actor instanceof Card) {
                        target = (Card) actor;
                    }
                    dropColumn = -1;
                    emptyTarget = null;
                    // The run left the tableau on touchDown, so a run lifted from depth 0 leaves
                    // its own column looking empty here; isValidDrop refuses that case.
                    dropColumn = columnAt(pos.x);
                    if (dropColumn >= 0) {
                        if (target == null) {
                            // emptyTarget stays null unless some card sits at depth 0 of that
                            // column, so null means the column is empty.
                            emptyTarget = findCard(0, dropColumn);
                        }
                    }

                    setTableTouchable(Touchable.disabled);
                    // dragged keeps a tap with no movement from counting as a drop onto a card.
                    if (target != null && dragged && isValidDrop(card, target, dropColumn)) {
                        // Rank rule: the run's top card must be exactly one rank below the target,
                        // e.g. rank 4 onto rank 5.
                        if (card.rankIndex + 1 == target.rankIndex) {
                            // Move and revealCard read the dragged card's old column and depth, so
                            // both must run before the loop below reassigns row and column.
                            // pushMove comes first because revealCard records onto the newest
                            // move.
                            Move move = new Move(dragCards, card, "nor");
                            pushMove(move);
                            revealCard(card, true);
                            incrementMoves();
                            if (!SpiderGame.muted)
                                SpiderGame.foundSound.play();
                            prev = target;
                            for (int i = 0; i < dragCards.size(); i++) {
                                Card c = dragCards.get(i);
                                c.remove();
                                // Each moved card goes one level deeper in the target's column,
                                // stackSpacing * 3.5 below the card before it.
                                c.column = prev.column;
                                c.row = prev.row + 1;
                                // homeX and homeY move with the card, so a later failed drop
                                // returns it here rather than to its old column.
                                c.setPosition(prev.getX(), prev.getY() - stackSpacing * 3.5f);
                                c.homeX = c.getX();
                                c.homeY = c.getY();
                                tableauGroup.addActor(c);
                                prev = c;
                            }
                            // collectChain starts at the deepest card just placed and climbs,
                            // wanting ranks 0, 1, 2 and so on. It stops at 13 at most because
                            // there is no rank 13, so >= 13 means exactly one full set.
                            foundCards.clear();

                            collectChain(prev);
                            if (foundCards.size() >= 13) {
                                if (!SpiderGame.muted)
                                    SpiderGame.matchSound.play();
                                // The set is recorded on the current move before its cards leave
                                // the tableau.
                                move.saveSet(foundCards);
                                // Each set card is locked and moved into foundGroup, where
                                // findCard no longer sees it, and it keeps its row and column. All
                                // but the last are removed after the 0.3 s slide; the last, the
                                // rank 12 card, stays as the visible pile.
                                for (byte i = 0; i < foundCards.size(); i++) {
                                    Card c = foundCards.get(i);
                                    c.setTouchable(Touchable.disabled);
                                    c.remove();
                                    foundGroup.addActor(c);
                                    if (i < foundCards.size() - 1) {
                                        foundCards.get(i).addAction(
                                                Actions.sequence(
                                                        Actions.parallel(Actions.scaleTo(0.88f, 0.88f, 0.3f, Interpolation.pow2Out),
                                                                Actions.moveTo(foundPosition.x, foundPosition.y - setsFound * stackSpacing, 0.3f)),
                                                        Actions.removeActor()));
                                    } else {
                                        foundCards.get(i).addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.88f, 0.88f, 0.3f, Interpolation.pow2Out),
                                                Actions.moveTo(foundPosition.x, foundPosition.y - setsFound * stackSpacing, 0.3f))));
                                    }
                                }

                                // Runs 0.521 s later, after the 0.3 s slide, as an action on
                                // hudGroup. The rank 12 card still holds its old row and column,
                                // so revealCard on it uncovers the card that sat above the set.
                                hudGroup.addAction(Actions.sequence(Actions.delay(0.521f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        setsFound++;
                                        System.out.println(" card set found ");
                                        // The eighth set ends the game, and table touch stays off
                                        // for the win screen.
                                        if (setsFound >= 8) {
                                            showWinScreen();
                                        } else {
                                            revealCard(foundCards.get(foundCards.size() - 1), true);
                                            setTableTouchable(Touchable.enabled);
                                        }
                                    }
                                })));
                            } else {
                                setTableTouchable(Touchable.enabled);
                            }

                        } else if (card == target || card.rankIndex + 1 != target.rankIndex) {
                            if (!SpiderGame.muted)
                                SpiderGame.failSound.play();

                            for (int i = 0; i < dragCards.size(); i++) {
                                Card c = dragCards.get(i);
                                c.remove();
                                c.setPosition(c.homeX, c.homeY);
                                tableauGroup.addActor(c);
                            }
                            setTableTouchable(Touchable.enabled);
                        }
                    } else if (target == null && emptyTarget == null && dropColumn >= 0 && isValidDrop(card, target, dropColumn)) {
                        Move move = new Move(dragCards, card, "nor");
                        pushMove(move);
                        revealCard(card, true);
                        incrementMoves();
                        if (!SpiderGame.muted)
                            SpiderGame.foundSound.play();

                        // prev starts null because target is null here, so the first card takes
                        // depth 0 at the column's x. py adds 3.5 stackSpacing so that the shared
                        // subtraction below puts the card exactly on tableY.
                        prev = target;
                        for (int i = 0; i < dragCards.size(); i++) {
                            Card c = dragCards.get(i);
                            c.column = prev == null ? dropColumn : prev.column;
                            c.row = prev == null ? 0 : prev.row + 1;
                            float px = prev == null ? marginX + cardWidth * dropColumn + gapX * (dropColumn + 1) : prev.getX();
                            float py = prev == null ? tableY + stackSpacing * 3.5f : prev.getY();
                            c.setPosition(px, py - stackSpacing * 3.5f);
                            c.homeX = c.getX();
                            c.homeY = c.getY();
                            c.remove();
                            tableauGroup.addActor(c);
                            prev = c;
                        }

                        foundCards.clear();

                        // Same 13-card check and delayed follow-up as the branch above, with the
                        // found cards sliding but not shrinking.
                        collectChain(prev);
                        if (foundCards.size() >= 13) {
                            if (!SpiderGame.muted)
                                SpiderGame.matchSound.play();
                            move.saveSet(foundCards);
                            for (byte i = 0; i < foundCards.size(); i++) {
                                Card c = foundCards.get(i);
                                c.setTouchable(Touchable.disabled);
                                c.remove();
                                foundGroup.addActor(c);
                                if (i < foundCards.size() - 1) {
                                    foundCards.get(i).addAction(
                                            Actions.sequence(Actions.moveTo(foundPosition.x, foundPosition.y - setsFound * stackSpacing, 0.3f),
                                                    Actions.removeActor()));
                                } else {
                                    foundCards.get(i).addAction(Actions.sequence(Actions.moveTo(foundPosition.x, foundPosition.y - setsFound * stackSpacing, 0.3f)));
                                }
                            }

                            hudGroup.addAction(Actions.sequence(Actions.delay(0.521f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    setsFound++;

                                    if (setsFound >= 8) {
                                        showWinScreen();
                                    } else {
                                        revealCard(foundCards.get(foundCards.size() - 1), true);
                                        setTableTouchable(Touchable.enabled);
                                    }
                                }
                            })));
                        } else {
                            setTableTouchable(Touchable.enabled);
                        }

                    } else {
                        // Refused or missed drop: row and column were never changed, so putting
                        // each card back at homeX and homeY restores the board.
                        for (int i = 0; i < dragCards.size(); i++) {
                            Card c = dragCards.get(i);
                            c.remove();
                            c.setPosition(c.homeX, c.homeY);
                            tableauGroup.addActor(c);
                        }
                        setTableTouchable(Touchable.enabled);
                    }
                }
            }
        });
    }

    /**
     * Makes a stock pile deal on tap: one new face-up card on the deepest card of each of the ten
     * columns, or at depth 0 of an empty one, with ranks taken from the head of pickQueue. The
     * move is pushed before the cards are made, so the later lock check records onto it. Returning
     * false claims no further events of the touch.
     */
    public void addPickListener(final Image image) {

        image.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {

                    System.out.println(" touch down on pick card " + image.getName());
                    // Only the lowest pile deals: with five piles left pickCount is 5, so pick4
                    // acts and the others ignore the tap; afterwards pickCount is 4 and pick3 is
                    // next.
                    if (("pick" + (pickCount - 1)).equals(image.getName())) {
                        setTableTouchable(Touchable.disabled);
                        pickCount--;
                        if (!SpiderGame.muted)
                            SpiderGame.pickupSound.play();

                        System.out.println(" touch down on pickup card " + image.getName());
                        // The pile number is read from the image name; any name besides pick0 to
                        // pick4 gives 5.
                        int pile = image.getName().equals("pick" + 0) ? 0 : image.getName().equals("pick" + 1) ? 1 :
                                image.getName().equals("pick" + 2) ? 2 : image.getName().equals("pick" + 3) ? 3 : image.getName().equals("pick" + 4) ? 4 : 5;

                        Move move = new Move(image, "pick", pile);
                        pushMove(move);
                        for (byte i = 0; i < 10; i++) {
                            // lowestCard is cleared first so that an empty column leaves it null
                            // and the new card takes depth 0.
                            lowestCard = null;
                            findTopCard(0, i);
                            final Card c = new Card(tableauGroup, SpiderGame.assetDir + "blank.png",
                                    true, lowestCard == null ? 0 : lowestCard.row + 1, i, pickQueue.get(0), pickPosition.x,
                                    pickPosition.y - (pickGroup.getChildren().size - 1) * (stackSpacing * 2f), cardWidth, cardHeight, 1f, true, Touchable.enabled);

                            addDragListener(c, tableauGroup);
                            // remove(Object) drops the first element equal to the head, which is
                            // the head itself, so the queue advances by one.
                            pickQueue.remove(pickQueue.get(0));

                            // Homes follow the tableau layout: depth 0 sits on tableY at the
                            // column's x, and each deeper card sits 3.5 stackSpacing below the one
                            // it covers.
                            c.homeX = lowestCard == null ? marginX + cardWidth * i + gapX * (i + 1) :
                                    lowestCard.getX();
                            c.homeY = lowestCard == null ? tableY :
                                    lowestCard.getY() - stackSpacing * 3.5f;
                            move.cards.add(c);

                            // Slides are staggered by column, from 0.1 s for column 0 up to 0.55 s
                            // for column 9. Each card then flips by shrinking its width to 0,
                            // switching to its face and touch, and growing back.
                            c.addAction(Actions.sequence(Actions.moveTo(c.homeX, c.homeY, i * 0.05f + 0.1f),
                                    Actions.scaleTo(0f, 1f, 0.1f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            c.showFace();
                                            c.setTouchable(Touchable.enabled);
                                            c.faceUp = true;
                                            c.locked = false;
                                        }
                                    }),
                                    Actions.scaleTo(1f, 1f, 0.1f)));
                        }
                        // The tapped pile image is dropped; undoing the deal builds a fresh image
                        // in its place.
                        image.remove();

                        // After 0.6 s, longer than the slowest slide, each column is checked from
                        // the card above its new top card, locking those that no longer follow in
                        // rank; then touch returns.
                        hudGroup.addAction(Actions.sequence(Actions.delay(0.6f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                for (byte i = 0; i < 10; i++) {
                                    lowestCard = null;
                                    findTopCard(0, i);
                                    if (lowestCard != null) {
                                        disableCoveredCards(lowestCard.row - 1, lowestCard.column, lowestCard, false);
                                    }
                                }
                                setTableTouchable(Touchable.enabled);
                            }
                        }))));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Any recorded move enables undo; undoMove grays the button again when the history empties.
     */
    public void pushMove(Move move) {
        moveHistory.add(move);
        undoButton.setColor(Color.WHITE);
        undoButton.setTouchable(Touchable.enabled);
    }

    /**
     * Returns the first column whose range holds x, or -1 if none. Range i runs from the gap
     * before card i, over the card, to the end of the gap after it, so neighbouring ranges overlap
     * by one gap and the lower index wins. With virtualWidth 1280 (margin 32, gap about 26.7, card
     * about 81.5), x = 150 gives 0 and x = 170 gives 1, since column 1's card starts near 166.8.
     */
    public int columnAt(float x) {
        for (int i = 0; i < 10; i++) {
            if (x > marginX + (i) * gapX + (i) * cardWidth && x < marginX
                    + (i + 1) * gapX + (i) * cardWidth + (cardWidth + gapX)) {
                return i;

            }
        }
        return -1;
    }

    /**
     * Climbs a column from card, adding each card whose rank equals the number collected so far:
     * rank 0 first, then 1, then 2. It stops at a face-down or locked card, a rank break or the
     * top of the column. Callers clear foundCards first.
     */
    public void collectChain(Card card) {
        if (card != null && card.faceUp && !card.locked && card.rankIndex == foundCards.size()) {
            foundCards.add(card);
            collectChain(findCard(card.row - 1, card.column));
        }
    }

    /**
     * A target covered by another card is refused. With a target and a card above the moving card,
     * dropping back onto that same card is refused. With no target and the moving card at depth 0,
     * dropping into its own column is refused. Every other combination is accepted, and so is a
     * null card.
     */
    public boolean isValidDrop(Card moving, Card targetCard, int col) {

        if (moving != null) {
            // prev is the card that sat directly above the moving card before it was lifted.
            Card prev = findCard(moving.row - 1, moving.column);
            // The lifted run is outside the tableau, so it never counts as covering the target.
            if (targetCard != null && findCard(targetCard.row + 1, targetCard.column) != null) {
                return false;
            } else if (targetCard != null && prev != null) {
                return prev != targetCard;
            } else if (targetCard == null && prev == null) {
                // Example: a run lifted from depth 0 and released over its own column, which now
                // looks empty, has col equal to moving.column and is refused.
                return moving.column != col;
            } else {
                return true;
            }

        }

        return true;

    }

    /**
     * Resets the deck, queues, counters and labels and empties the five game groups, but leaves
     * the groups attached to the stage; dispose is what detaches them.
     */
    public void clearBoard() {
        deck.clear();
        pickQueue.clear();
        dragCards.clear();
        stackSpacing = 0;
        if (hudGroup != null)
            hudGroup.clear();
        if (tableauGroup != null)
            tableauGroup.clear();
        if (pickGroup != null)
            pickGroup.clear();
        if (dragGroup != null)
            dragGroup.clear();
        if (foundGroup != null)
            foundGroup.clear();
        timeTicks = 0;
        moves = 0;
        if (movesLabel != null)
            movesLabel.setText("");
        if (timeLabel != null)
            timeLabel.setText("00:00");
    }


    /**
     * Builds the pause overlay only when none exists, so a repeat request does nothing. The
     * overlay starts one scaled screen width to the left, slides in over 0.51 s and only then lets
     * its buttons take touches. Its large dim image is touchable but unnamed, so once the slide
     * ends, taps on it stop there and do nothing.
     */
    public void showPauseMenu() {

        if (overlay == null) {
            overlay = new Group();
            stage.addActor(overlay);
            inputLocked = true;
            hudGroup.setTouchable(Touchable.disabled);

            tableauGroup.setTouchable(Touchable.disabled);
            overlay.setTouchable(Touchable.disabled);
            overlay.setPosition(-SpiderGame.virtualWidth * SpiderGame.uiScale, 0);
            overlayDim = WidgetFactory.addImage(overlay, SpiderGame.assetDir + "transdark.png",
                    -SpiderGame.virtualWidth * SpiderGame.uiScale, -SpiderGame.virtualHeight * SpiderGame.uiScale,
                    SpiderGame.virtualWidth * (2f * SpiderGame.uiScale), SpiderGame.virtualHeight * (2f * SpiderGame.uiScale), 1f, false, Touchable.enabled, null, assets);

            WidgetFactory.addImage(overlay, SpiderGame.assetDir + SpiderGame.background,
                    SpiderGame.virtualWidth * 0.18f, SpiderGame.virtualHeight * 0.28f,
                    SpiderGame.virtualWidth * 0.64f, SpiderGame.virtualWidth * 0.20f, 1f, true,
                    Touchable.disabled, null, assets);

            WidgetFactory.addText(overlay, " Lose Progress ? ", SpiderGame.fontMedium, Color.WHITE, SpiderGame.virtualWidth * 0.47f,
                    SpiderGame.virtualHeight * 0.545f, SpiderGame.virtualWidth * 0.05f, 1, true, Touchable.disabled);
            // Button names are the lowercased labels, which the listener below matches; each
            // button keeps its caption as its user object so the caption pulses with it.
            String[] options = new String[]{"Home", "Reset", "Back"};
            for (byte i = 0; i < 3; i++) {
                final Image c = WidgetFactory.addImage(overlay, SpiderGame.assetDir + "playbtn.png",
                        SpiderGame.virtualWidth * 0.235f * i + SpiderGame.virtualWidth * 0.175f,
                        SpiderGame.virtualHeight * 0.29f, SpiderGame.virtualWidth * 0.18f, SpiderGame.virtualWidth * 0.10f, 1f, true, Touchable.enabled, options[i].toLowerCase(), assets);

                c.setUserObject(WidgetFactory.addCaption(overlay, options[i], SpiderGame.fontLarge, Color.WHITE, c.getX() + c.getWidth() * 0.35f,
                        c.getY() + c.getHeight() * 0.5f,
                        SpiderGame.virtualWidth * 0.05f, true, Touchable.disabled, false, 2, ""));

            }

            overlay.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer == 0) {

                        // The touch arrives in overlay coordinates, so overlay.hit finds the
                        // topmost child under it; only named children, the three buttons, act.
                        Actor c = overlay.hit(x, y, true);
                        if (c != null && c.getName() != null) {
                            // Overlay touch goes off at once so that a second tap cannot start
                            // another action while the first plays out.
                            overlay.setTouchable(Touchable.disabled);
                            if (!SpiderGame.muted)
                                SpiderGame.touchSound.play();

                            Container selected = (Container) c.getUserObject();
                            if (selected != null) {
                                selected.addAction(Actions.sequence(Actions.scaleTo(0.96f, 0.96f, 0.1f),
                                        Actions.scaleTo(1f, 1f, 0.1f)));
                            }
                            c.addAction(Actions.sequence(Actions.scaleTo(0.96f, 0.96f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            overlayDim.setVisible(false);
                                            if ("home".equals(c.getName())) {
                                                // Home and Reset fade the shared stage out, switch
                                                // screens at the dark point and fade back in; the
                                                // new screen gets the same stage and assets.
                                                stage.addAction(Actions.sequence(Actions.fadeOut(0.375f),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                inputLocked = false;
                                                                SpiderGame.instance.setScreen(new MenuScreen(stage, assets));
                                                            }
                                                        }),
                                                        Actions.fadeIn(0.375f)));
                                            } else if ("reset".equals(c.getName())) {
                                                stage.addAction(Actions.sequence(Actions.fadeOut(0.375f),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                inputLocked = false;
                                                                SpiderGame.instance.setScreen(new BoardScreen(stage, assets));
                                                            }
                                                        }),
                                                        Actions.fadeIn(0.375f)));

                                            } else if ("back".equals(c.getName())) {

                                                // Back slides the overlay off to the right, then
                                                // drops it and its reference so that showPauseMenu
                                                // can build it again. It also gives HUD and tableau
                                                // touch and the back key back to the game.
                                                overlay.addAction(Actions.sequence(Actions.moveTo(SpiderGame.virtualWidth * SpiderGame.uiScale, 0,
                                                        0.3f, Interpolation.swingOut),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (overlay != null) {
                                                                    overlay.clear();
                                                                    overlay.remove();
                                                                    overlay = null;
                                                                }
                                                                hudGroup.setTouchable(Touchable.enabled);
                                                                tableauGroup.setTouchable(Touchable.enabled);
                                                                inputLocked = false;
                                                            }
                                                        })));
                                            }
                                        }
                                    })));
                        }
                    }
                    return false;
                }
            });
            // childrenOnly, set after the slide, lets the buttons be hit while the group itself is
            // not.
            overlay.addAction(Actions.sequence(Actions.moveTo(0, 0, 0.51f, Interpolation.swingOut),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            overlayDim.setVisible(true);
                            overlay.setTouchable(Touchable.childrenOnly);
                        }
                    })));


        }
    }


    /**
     * Sets lowestCard to the deepest card reached from depth by stepping one row at a time down
     * column. A missing row ends the walk there, and if nothing sits at depth, lowestCard keeps
     * its old value, so callers null it first. Each level rescans every tableau child.
     */
    public void findTopCard(int depth, int column) {
        int count = tableauGroup.getChildren().size;
        for (int i = 0; i < count; i++) {
            Actor actor = tableauGroup.getChildren().get(i);
            if (actor != null && actor instanceof Card) {

                final Card card = (Card) actor;
                if (card.row == depth && card.column == column) {
                    lowestCard = card;
                    findTopCard(depth + 1, column);
                }
            }
        }

    }

    /**
     * Returns the first tableau card at that depth and column, or null. Only tableauGroup is
     * searched, so lifted, stock and found cards are never returned.
     */
    public Card findCard(int depth, int column) {
        int count = tableauGroup.getChildren().size;
        for (int i = 0; i < count; i++) {
            Actor actor = tableauGroup.getChildren().get(i);
            if (actor != null && actor instanceof Card) {

                final Card card = (Card) actor;
                if (card.row == depth && card.column == column) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * The counter and label change inside the fade, about 0.1 s after the call. undoMove calls
     * this too, so an undo also adds a move.
     */
    public void incrementMoves() {

        movesLabel.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                movesLabel.setText("" + ++moves);
            }
        }), Actions.fadeIn(0.1f)));


    }


    /**
     * Builds eight runs of ranks 0 to 12, each shuffled alone and appended, 104 ranks in all. With
     * gameMode 1 the whole deck is then shuffled; otherwise each built run of 13 keeps every rank
     * once. The first 50 go to the stock queue and the other 54 stay for the tableau deal.
     */
    public void dealBoard() {
        deck.clear();
        pickQueue.clear();
        for (int i = 0; i < 8; i++) {
            // pickQueue is only scratch here, refilled with 0 to 12 for each run before being
            // copied into deck.
            pickQueue.clear();
            for (int j = 0; j < 13; j++) {
                pickQueue.add(j);
            }
            Collections.shuffle(pickQueue);
            for (int k : pickQueue) {
                deck.add(k);
            }
        }
        if (SpiderGame.gameMode == 1)
            Collections.shuffle(deck);
        pickQueue.clear();
        for (int j = 0; j < 50; j++) {
            pickQueue.add(deck.get(0));
            // Same head removal as in the stock deal: the first equal element is at index 0.
            deck.remove(deck.get(0));
        }

        // Eleven card widths and twelve gaps fill the width inside the margins, and ten columns
        // use them, leaving one width, two gaps and a margin on the right. With virtualWidth 1280:
        // marginX 32, gapX about 26.7, cardWidth about 81.5, cardHeight about 114, stackSpacing
        // about 8, so tableau cards are about 28 apart.
        marginX = 0.025f * SpiderGame.virtualWidth;
        gapX = SpiderGame.virtualWidth * 0.25f / 12;
        cardWidth = (SpiderGame.virtualWidth - marginX * 2 - gapX * 12) / 11;
        tableY = SpiderGame.virtualHeight * 0.77f;
        cardHeight = cardWidth * 1.4f;
        gapY = cardWidth * 0.15f;
        stackSpacing = cardHeight * 0.07f;

        // Ten slot outlines go in hudGroup, which draws under the tableau.
        for (byte i = 0; i < 10; i++) {
            WidgetFactory.addImage(hudGroup, SpiderGame.assetDir + "line.png",
                    marginX + i * cardWidth + gapX * (i + 1), tableY, cardWidth,
                    cardHeight, 1f, true, Touchable.disabled, null, assets);
        }

        startDealAnimation();
    }

    /**
     * resume only clears paused; render then lets the stages act again.
     */
    @Override
    public void resume() {

        paused = false;
    }

    /**
     * Deals the 54 tableau cards from a face-down block at 20 % and 10 % of the virtual screen,
     * one card every 0.031 s, row by row over the ten columns. DealAnimation then turns the block
     * into the stock piles, and a final step releases input and starts the one-second clock.
     */
    public void startDealAnimation() {
        dealRow = 0;
        dealColumn = 0;
        nextX = 0;
        nextY = 0;
        // The block waits in tableauGroup for the whole tableau deal; the last DealStep moves it
        // to pickGroup.
        final Image block = WidgetFactory.addImage(tableauGroup, SpiderGame.assetDir + "blank.png",
                SpiderGame.virtualWidth * 0.20f, SpiderGame.virtualHeight * 0.10f, cardWidth, cardHeight, 1f,
                true, Touchable.disabled, null, assets);

        block.addAction(Actions.sequence(Actions.repeat(54, Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The column wraps after 9, so tick 10 starts row 1. Ticks 0 to 53 fill
                        // rows 0 to 4 in every column and row 5 in columns 0 to 3.
                        if (dealColumn >= 10) {
                            dealColumn = 0;
                            dealRow++;
                        }

                        nextX = marginX + (dealColumn + 1) * gapX + dealColumn * cardWidth;
                        nextY = tableY - (dealRow + 1) * gapY - dealRow * stackSpacing;

                        // Shuffle sound on every ninth card: ticks 0, 9, 18 and so on.
                        if ((dealRow * 10 + dealColumn) % 9 == 0) {
                            if (!SpiderGame.muted)
                                SpiderGame.shuffleSound.play();
                        }
                        // The last ten cards are face up: ticks 44 to 49 end columns 4 to 9 at row
                        // 4, and ticks 50 to 53 end columns 0 to 3 at row 5, so each column's
                        // deepest card shows.
                        boolean faceUp = dealRow * 10 + dealColumn >= 44;
                        final Card c = new Card(tableauGroup, SpiderGame.assetDir + (!faceUp ? "blank" : deck.get(dealRow * 10 + dealColumn)) + ".png",
                                faceUp, dealRow, dealColumn, deck.get(dealRow * 10 + dealColumn), SpiderGame.virtualWidth * 0.20f, SpiderGame.virtualHeight * 0.10f, cardWidth, cardHeight, 1f, true, faceUp ? Touchable.enabled : Touchable.disabled);
                        // Later cards travel longer: tick 0 takes 0.15 s and tick 53 takes 0.945
                        // s.
                        c.addAction(Actions.moveTo(marginX + cardWidth * dealColumn + gapX * (dealColumn + 1), tableY - stackSpacing * 3.5f * dealRow, (dealRow * 10 + dealColumn) * 0.015f + 0.15f));
                        addDragListener(c, tableauGroup);
                        c.setHome(marginX + cardWidth * dealColumn + gapX * (dealColumn + 1),
                                tableY - stackSpacing * 3.5f * dealRow);


                        dealColumn++;

                    }
                }),
                        Actions.delay(0.031f))),
                Actions.run(new DealAnimation(this, block)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        // DealAnimation only queues the stock actions on the block and returns, so
                        // this step runs straight after it, while the piles are still moving.
                        inputLocked = false;
                        setTableTouchable(Touchable.enabled);
                        if (timeLabel != null) {
                            timeLabel.clearActions();

                        }
                        // Each second timeTicks rises and the label shows mm:ss with zero padding;
                        // when timeTicks reaches 75, minutes is 1 and the label reads 01:15.
                        timeLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {

                                        minutes = ++timeTicks / 60;
                                        timeLabel.setText((minutes > 9 ? minutes : "0" + minutes) + ":" + (timeTicks % 60 > 9 ? timeTicks % 60 : "0" + timeTicks % 60));
                                    }
                                }))));

                    }
                })));


    }

    /**
     * While paused, neither stage acts, so animations and the clock stop while drawing goes on.
     */
    @Override
    public void pause() {
        paused = true;
    }

    /**
     * Updates the column after the card at card.row and card.column has left it. With pull, the
     * card above is flipped face up if face down, or unlocked if locked, and the walk then goes on
     * upward without pull. Without pull, it keeps unlocking only while the card above is locked
     * and exactly one rank higher. Each change is recorded on the newest move.
     */
    public void revealCard(Card card, boolean pull) {

        Move move = moveHistory.get(moveHistory.size() - 1);
        final Card next = findCard(card.row - 1, card.column);
        if (pull && next != null && !next.faceUp) {
            // A move that already holds moved set cards keeps this flip in revealedCard2 instead
            // of revealedCard.
            if (move.movedCards != null)
                move.revealedCard2 = next;
            else
                move.revealedCard = next;

            // The flip shrinks the width to 0, switches face and touch while the card is edge-on,
            // then grows it back, 0.2 s in all.
            next.addAction(Actions.sequence(Actions.scaleTo(0f, 1f, 0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            next.faceUp = true;
                            next.setTouchable(Touchable.enabled);
                            next.showFace();
                        }
                    }),
                    Actions.scaleTo(1f, 1f, 0.1f)));

        } else if (pull && next != null && next.faceUp && next.locked) {

            if (move.movedCards != null)
                move.hiddenCardsAlt.add(next);
            else
                move.hiddenCards.add(next);

            next.locked = false;
            next.setTouchable(Touchable.enabled);
            next.faceUp = true;
            next.setColor(Color.WHITE);
            // Example: lifting a 6 from under a locked 7, with a locked 8 above that, unlocks the
            // 7 here. The call without pull then unlocks the 8 and stops at the first card that is
            // not one rank higher.
            revealCard(next, false);

        } else if (!pull && next != null && next.faceUp && next.locked && next.rankIndex - 1 == card.rankIndex) {

            if (move.hiddenCardsAlt == null)
                move.hiddenCards.add(next);
            else
                move.hiddenCardsAlt.add(next);
            next.locked = false;
            next.setTouchable(Touchable.enabled);
            next.faceUp = true;
            next.setColor(Color.WHITE);
            revealCard(next, false);
        }

    }

    /**
     * Builds the background and HUD, clears setsFound, and locks input and touch, then deals; the
     * final step of startDealAnimation releases the lock.
     */
    @Override
    public void show() {

        if (SpiderGame.instance.app != null) SpiderGame.instance.app.setOverlays(false, false);
        // Stock and found piles share the strip at 91 % of the width, right of the thin HUD line
        // at 89.5 %, with the found pile higher up.
        pickPosition.set(SpiderGame.virtualWidth * 0.91f, SpiderGame.virtualHeight * 0.35f);
        foundPosition.set(SpiderGame.virtualWidth * 0.91f, SpiderGame.virtualHeight * 0.65f);
        setsFound = 0;
        inputLocked = true;
        tableauGroup.setTouchable(Touchable.disabled);
        hudGroup.setTouchable(Touchable.disabled);
        WidgetFactory.addImage(backgroundGroup, SpiderGame.assetDir + SpiderGame.background, 0, 0, SpiderGame.virtualWidth,
                SpiderGame.virtualHeight, 1f, true, Touchable.disabled, null, assets);
        WidgetFactory.addImage(hudGroup, SpiderGame.assetDir + "white.png", SpiderGame.virtualWidth * 0.895f,
                0, SpiderGame.virtualWidth * 0.002f, SpiderGame.virtualHeight, 1f, true, Touchable.disabled, null, assets);
        WidgetFactory.addText(hudGroup, "MOVES", SpiderGame.fontMicro, Color.WHITE, SpiderGame.virtualWidth * 0.93f,
                SpiderGame.virtualHeight * 0.2f, SpiderGame.virtualHeight * 0.05f, true, Touchable.disabled, false, 2);

        movesLabel = WidgetFactory.addText(hudGroup, "", SpiderGame.fontMicro, Color.WHITE, SpiderGame.virtualWidth * 0.93f,
                SpiderGame.virtualHeight * 0.16f, SpiderGame.virtualHeight * 0.05f, true, Touchable.disabled, false, 2);

        movesLabel.setText("" + moves);

        WidgetFactory.addText(hudGroup, "TIME", SpiderGame.fontMicro, Color.WHITE, SpiderGame.virtualWidth * 0.93f,
                SpiderGame.virtualHeight * 0.11f, SpiderGame.virtualHeight * 0.05f, true, Touchable.disabled, false, 2);

        timeLabel = WidgetFactory.addText(hudGroup, "", SpiderGame.fontMicro, Color.WHITE, SpiderGame.virtualWidth * 0.93f,
                SpiderGame.virtualHeight * 0.07f, SpiderGame.virtualHeight * 0.05f, true, Touchable.disabled, false, 2);

        timeLabel.setText("00:00");

        WidgetFactory.addText(hudGroup, SpiderGame.gameMode == 0 ? "EASY" : "HARD", SpiderGame.fontMicro, Color.WHITE, SpiderGame.virtualWidth * 0.93f,
                SpiderGame.virtualHeight * 0.015f, SpiderGame.virtualHeight * 0.05f, true, Touchable.disabled, false, 2);


        Image back = WidgetFactory.addImage(hudGroup, SpiderGame.assetDir + "playbtn.png",
                SpiderGame.virtualWidth * 0.93f, SpiderGame.virtualHeight - SpiderGame.virtualWidth * 0.04f, SpiderGame.virtualWidth * 0.06f, SpiderGame.virtualWidth * 0.04f, 1f, true, Touchable.enabled, "back", assets);
        back.setUserObject(WidgetFactory.addCaption(hudGroup, "Back", SpiderGame.fontMicro, Color.WHITE, back.getX() + back.getWidth() * 0.33f,
                back.getY() + back.getHeight() * 0.56f,
                SpiderGame.virtualWidth * 0.02f, true, Touchable.disabled, false, 2, ""));


        // Any named HUD child turns HUD touch off on tap; only back has an action here, which
        // opens the pause menu. The undo image is named too, so its tap also lands here, and
        // undoMove's delayed step turns touch back on.
        hudGroup.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {

                    Actor c = hudGroup.hit(x, y, true);
                    if (c != null && c.getName() != null) {
                        hudGroup.setTouchable(Touchable.disabled);
                        if (!SpiderGame.muted)
                            SpiderGame.touchSound.play();
                        Container selected = (Container) c.getUserObject();
                        if (selected != null) {
                            selected.addAction(Actions.sequence(Actions.scaleTo(0.96f, 0.96f, 0.12f),
                                    Actions.scaleTo(1f, 1f, 0.12f)));
                        }
                        c.addAction(Actions.sequence(Actions.scaleTo(0.96f, 0.96f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {

                                        if ("back".equalsIgnoreCase(c.getName())) {
                                            showPauseMenu();


                                        }
                                    }
                                })));
                    }
                }
                return false;
            }
        });

        // The undo button starts gray and untouchable while there is no history. Its listener checks
        // the history itself.
        this.undoButton = WidgetFactory.addImage(hudGroup, SpiderGame.assetDir + "undo.png", SpiderGame.virtualWidth * 0.92f,
                SpiderGame.virtualHeight * 0.83f, SpiderGame.virtualWidth * 0.05f, SpiderGame.virtualWidth * 0.05f, 1f, true, Touchable.disabled, "yes", assets);
        this.undoButton.setColor(Color.GRAY);

        undoButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Taps count only while history exists; table touch stays off until undoMove's
                // delayed step.
                if (pointer == 0 && moveHistory.size() > 0) {

                    if (!SpiderGame.muted)
                        SpiderGame.touchSound.play();
                    setTableTouchable(Touchable.disabled);

                    undoButton.addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    undoMove();
                                }
                            })));
                }
                return false;
            }
        });

        dealBoard();

        // The screen comes first in the multiplexer, so keyDown sees keys before the stage; it
        // returns false, so the stage still gets them. Catching the back key keeps Android from
        // handling it itself.
        Gdx.input.setInputProcessor(new InputMultiplexer(this, stage));
        Gdx.input.setCatchBackKey(true);

    }


    /**
     * Builds the win panel once, stops the clock by clearing timeLabel's actions, and copies the
     * current text of the time and move labels. The panel slides in from the left over 0.51 s and
     * gets its listener only then, so its buttons do nothing during the slide.
     */
    public void showWinScreen() {
        if (winGroup == null) {
            inputLocked = true;
            setTableTouchable(Touchable.disabled);
            winGroup = new Group();
            stage.addActor(winGroup);
            winGroup.setPosition(-SpiderGame.virtualWidth * SpiderGame.uiScale, 0);
            winGroup.setTouchable(Touchable.disabled);
            if (timeLabel != null) {
                timeLabel.clearActions();

            }
            final Image dimImage = WidgetFactory.addImage(winGroup, SpiderGame.assetDir + "transdark.png",
                    -SpiderGame.virtualWidth * SpiderGame.uiScale,
                    -SpiderGame.virtualHeight * SpiderGame.uiScale,
                    SpiderGame.virtualWidth * (2f * SpiderGame.uiScale),
                    SpiderGame.virtualHeight * (2f * SpiderGame.uiScale), 1f, false, Touchable.disabled, null, assets);
            WidgetFactory.addImage(winGroup, SpiderGame.assetDir + "restag.png",
                    SpiderGame.virtualWidth * 0.275f, SpiderGame.virtualHeight * 0.53f,
                    SpiderGame.virtualWidth * 0.45f, SpiderGame.virtualWidth * 0.17f, 1f, true, Touchable.disabled, null, assets);
            WidgetFactory.addImage(winGroup, SpiderGame.assetDir + "res.png",
                    SpiderGame.virtualWidth * 0.20f, SpiderGame.virtualHeight * 0.05f,
                    SpiderGame.virtualWidth * 0.6f, SpiderGame.virtualWidth * 0.30f, 1f, true, Touchable.disabled, null, assets);


            WidgetFactory.addText(winGroup, " ALL SET FOUND ", SpiderGame.fontLarge, Color.WHITE, SpiderGame.virtualWidth * 0.49f,
                    SpiderGame.virtualHeight * 0.59f, SpiderGame.virtualHeight * 0.02f,
                    true, Touchable.disabled, false, 2);

            WidgetFactory.addText(winGroup, " TIME SPENT ", SpiderGame.fontTiny, Color.WHITE, SpiderGame.virtualWidth * 0.385f,
                    SpiderGame.virtualHeight * 0.45f, SpiderGame.virtualHeight * 0.02f,
                    true, Touchable.disabled, false, 2);

            WidgetFactory.addText(winGroup, " " + timeLabel.getText(), SpiderGame.fontTiny, Color.WHITE, SpiderGame.virtualWidth * 0.63f,
                    SpiderGame.virtualHeight * 0.45f, SpiderGame.virtualHeight * 0.02f,
                    true, Touchable.disabled, false, 2);


            WidgetFactory.addText(winGroup, " MOVES USED ", SpiderGame.fontTiny, Color.WHITE, SpiderGame.virtualWidth * 0.385f,
                    SpiderGame.virtualHeight * 0.375f, SpiderGame.virtualHeight * 0.02f,
                    true, Touchable.disabled, false, 2);

            WidgetFactory.addText(winGroup, " " + movesLabel.getText(), SpiderGame.fontTiny, Color.WHITE, SpiderGame.virtualWidth * 0.63f,
                    SpiderGame.virtualHeight * 0.375f, SpiderGame.virtualHeight * 0.02f,
                    true, Touchable.disabled, false, 2);


            // Buttons are named easy, hard and home; Easy and Hard set gameMode before the new
            // board is built, so its dealBoard uses the chosen mode.
            String[] options = new String[]{"Easy", "Hard", "Home"};
            for (byte i = 0; i < 3; i++) {
                final Image a = WidgetFactory.addImage(winGroup, SpiderGame.assetDir + "playbtn.png",
                        SpiderGame.virtualWidth * 0.22f + SpiderGame.virtualWidth * 0.225f * i,
                        SpiderGame.virtualHeight * 0.055f, SpiderGame.virtualWidth * 0.11f,
                        SpiderGame.virtualWidth * 0.07f, 1f, true, Touchable.enabled, options[i].toLowerCase(), assets);

                a.setUserObject(WidgetFactory.addCaption(winGroup, options[i], SpiderGame.fontTiny, Color.WHITE, a.getX() + a.getWidth() * 0.27f,
                        a.getY() + a.getHeight() * 0.4f,
                        SpiderGame.virtualWidth * 0.05f, true, Touchable.disabled, false, 2, ""));

            }

            WidgetFactory.addParticles("particle/fruitfollow", winGroup, SpiderGame.virtualWidth * 0.28f, SpiderGame.virtualHeight * 0.6f, 2.2f);
            WidgetFactory.addParticles("particle/fruitfollow", winGroup, SpiderGame.virtualWidth * 0.5f, SpiderGame.virtualHeight * 0.6f, 2.2f);
            WidgetFactory.addParticles("particle/fruitfollow", winGroup, SpiderGame.virtualWidth * 0.72f, SpiderGame.virtualHeight * 0.6f, 2.2f);
            winGroup.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(0, 0, 0.51f, Interpolation.swingOut)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            dimImage.setVisible(true);
                            // The app hook is optional, so it is called only when set.
                            if (SpiderGame.instance.app != null) SpiderGame.instance.app.markWon();
                            winGroup.setTouchable(Touchable.childrenOnly);
                            winGroup.addListener(new InputListener() {

                                @Override
                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                    if (pointer == 0) {

                                        final Actor c = winGroup.hit(x, y, true);
                                        if (c != null && c.getName() != null) {
                                            Container selected = (Container) c.getUserObject();
                                            if (selected != null) {
                                                selected.addAction(Actions.sequence(Actions.scaleTo(0.96f, 0.96f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f)));
                                            }
                                            c.addAction(Actions.sequence(Actions.scaleTo(0.96f, 0.96f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f),
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if ("easy".equalsIgnoreCase(c.getName())) {
                                                                SpiderGame.gameMode = 0;
                                                                stage.addAction(Actions.sequence(Actions.fadeOut(0.5f),
                                                                        Actions.run(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // The panel is cleared and removed before the switch
                                                                                // so that the shared stage does not carry it into
                                                                                // the next screen.
                                                                                if (winGroup != null) {
                                                                                    winGroup.clear();
                                                                                    winGroup.remove();
                                                                                    winGroup = null;
                                                                                }
                                                                                SpiderGame.instance.setScreen(new BoardScreen(stage, assets));
                                                                            }
                                                                        }),
                                                                        Actions.fadeIn(0.5f)));
                                                            } else if ("hard".equalsIgnoreCase(c.getName())) {
                                                                SpiderGame.gameMode = 1;
                                                                stage.addAction(Actions.sequence(Actions.fadeOut(0.5f),
                                                                        Actions.run(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (winGroup != null) {
                                                                                    winGroup.clear();
                                                                                    winGroup.remove();
                                                                                    winGroup = null;
                                                                                }
                                                                                SpiderGame.instance.setScreen(new BoardScreen(stage, assets));
                                                                            }
                                                                        }),
                                                                        Actions.fadeIn(0.5f)));
                                                            } else {
                                                                // Any other named button ends on the menu screen
                                                                // after the same fade.
                                                                if ("rate".equals(c.getName())) {
                                                                    Gdx.net.openURI(SpiderGame.instance.app.getRateUrl());
                                                                }
                                                                stage.addAction(Actions.sequence(Actions.fadeOut(0.5f),
                                                                        Actions.run(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (winGroup != null) {
                                                                                    winGroup.clear();
                                                                                    winGroup.remove();
                                                                                    winGroup = null;
                                                                                }
                                                                                SpiderGame.instance.setScreen(new MenuScreen(stage, assets));
                                                                            }
                                                                        }),
                                                                        Actions.fadeIn(0.5f)));
                                                            }

                                                        }
                                                    })));
                                        }
                                    }
                                    return false;
                                }
                            });


                        }
                    })));
        }
    }

    /**
     * After updating the viewport, the camera is placed at the fixed point (640, 360) instead of
     * where the update left it.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height);
        stage.getCamera().position.x = 640;
        stage.getCamera().position.y = 360;
        stage.getCamera().update();
    }


    /**
     * Locks face-up cards above releasedCard that cannot move with it. Without pull, the card at
     * depth is locked only if it is not exactly one rank above releasedCard. Once one is locked,
     * the call recurses with pull, locking every face-up unlocked card further up, in sequence or
     * not, until it meets a face-down or locked card or the column top. Each locked card is
     * grayed, made untouchable and added to the newest move's hiddenCards.
     */
    public void disableCoveredCards(int depth, int column, Card releasedCard, boolean pull) {

        Card next = findCard(depth, column);
        Move move = moveHistory.get(moveHistory.size() - 1);
        if (next != null) {

            // Example: a 3 dealt onto a 5 that has a 6 above it locks the 5, and the call with
            // pull then locks the 6.
            if (next.faceUp && !next.locked && next.rankIndex - 1 != releasedCard.rankIndex) {
                move.hiddenCards.add(next);
                next.locked = true;
                next.setColor(Color.GRAY);
                next.setTouchable(Touchable.disabled);


                disableCoveredCards(next.row - 1, next.column, next, true);
            }
            if (pull && next.faceUp && !next.locked && next.rankIndex - 1 == releasedCard.rankIndex) {
                move.hiddenCards.add(next);
                next.locked = true;
                next.setColor(Color.GRAY);
                next.setTouchable(Touchable.disabled);


                disableCoveredCards(next.row - 1, next.column, next, true);
            }
        }
    }

    /**
     * Detaches every group rather than only emptying it, because the stage and SpiderGame.uiStage
     * outlive this screen.
     */
    public void dispose() {
        if (hudGroup != null) {
            hudGroup.clear();
            hudGroup.remove();
        }

        if (tableauGroup != null) {
            tableauGroup.clear();
            tableauGroup.remove();
        }
        if (pickGroup != null) {
            pickGroup.clear();
            pickGroup.remove();
        }
        if (dragGroup != null) {
            dragGroup.clear();
            dragGroup.remove();
        }
        if (winGroup != null) {
            winGroup.clear();
            winGroup.remove();
        }
        if (foundGroup != null) {
            foundGroup.clear();
            foundGroup.remove();
        }
        if (overlay != null) {
            overlay.clear();
            overlay.remove();
        }

        if (backgroundGroup != null) {
            backgroundGroup.clear();
            backgroundGroup.remove();
        }
    }


    /**
     * One switch for tableau, stock and HUD, used to block input while animations run; dragGroup,
     * foundGroup and the overlays keep their own settings.
     */
    public void setTableTouchable(Touchable touchable) {
        tableauGroup.setTouchable(touchable);
        pickGroup.setTouchable(touchable);
        hudGroup.setTouchable(touchable);
    }

    /**
     * Reverses the newest move from what it recorded, and removes it from the history only in a
     * step 0.1 s later. A drag (nor) restores the cards changed above its old spot, returns the
     * run to rows move.index onward of move.column, and brings back any found set with its own
     * reveals. A stock deal (pick) returns the ten cards to the queue and rebuilds the pile image.
     */
    public void undoMove() {
        if (moveHistory.size() > 0) {
            final Move move = moveHistory.get(moveHistory.size() - 1);

            if (move.kind.equals("nor")) {

                // A recorded flip is undone by flipping the card back face down; otherwise the
                // cards the move unlocked are locked and grayed again.
                if (move.revealedCard != null) {
                    move.revealedCard.faceUp = false;
                    move.revealedCard.locked = false;
                    move.revealedCard.setTouchable(Touchable.disabled);
                    move.revealedCard.remove();
                    move.revealedCard.setScale(1);
                    tableauGroup.addActor(move.revealedCard);
                    move.revealedCard.addAction(Actions.sequence(Actions.scaleTo(0f, 1f, 0.05f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    move.revealedCard.showBack();
                                }
                            }),
                            Actions.scaleTo(1f, 1f, 0.05f)));
                } else {
                    for (byte i = 0; i < move.hiddenCards.size(); i++) {
                        Card c = move.hiddenCards.get(i);
                        c.faceUp = true;
                        c.locked = true;
                        c.setTouchable(Touchable.disabled);
                        c.setColor(Color.GRAY);
                        c.setScale(1f);

                    }
                }
                for (byte i = 0; i < move.cards.size(); i++) {
                    Card c = move.cards.get(i);
                    // Rows are rebuilt one per card from move.index, and homes follow the layout
                    // formula, so later failed drops return here.
                    c.row = move.index + i;
                    c.column = move.column;
                    c.setScale(1f);
                    c.setHome(marginX + cardWidth * c.column + gapX * (c.column + 1),
                            tableY - stackSpacing * 3.5f * c.row);

                    c.remove();
                    tableauGroup.addActor(c);
                    c.addAction(Actions.sequence(Actions.moveTo(c.homeX, c.homeY, 0.1f)));

                }


                // revealedCard2 holds a flip made once the move carried moved set cards; it is
                // turned face down the same way.
                if (move.revealedCard2 != null) {
                    move.revealedCard2.faceUp = false;
                    move.revealedCard2.locked = false;
                    move.revealedCard2.setTouchable(Touchable.disabled);
                    move.revealedCard2.remove();
                    move.revealedCard2.setScale(1);
                    tableauGroup.addActor(move.revealedCard2);
                    move.revealedCard2.addAction(Actions.sequence(Actions.scaleTo(0f, 1f, 0.05f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    move.revealedCard2.showBack();
                                }
                            }),
                            Actions.scaleTo(1f, 1f, 0.05f)));
                }

                // Set cards return to the tableau, last to first, at the homes they had when the
                // set completed, and take touches again.
                if (move.movedCards != null && move.movedCards.size() > 0) {
                    for (int i = move.movedCards.size() - 1; i >= 0; i--) {
                        Card c = move.movedCards.get(i);
                        c.remove();
                        tableauGroup.addActor(c);
                        c.setScale(1f);
                        c.setTouchable(Touchable.enabled);
                        c.addAction(Actions.sequence(Actions.moveTo(c.homeX, c.homeY, 0.1f)));
                    }
                }

                // Bookkeeping waits 0.1 s for the slides: a move with set cards lowers setsFound,
                // cards in hiddenCardsAlt are relocked, and the undo counts as a move through
                // incrementMoves.
                hudGroup.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (move.movedCards != null) {
                            setsFound--;
                        }
                        if (move.hiddenCardsAlt != null) {
                            for (byte i = 0; i < move.hiddenCardsAlt.size(); i++) {
                                Card c = move.hiddenCardsAlt.get(i);
                                c.faceUp = true;
                                c.locked = true;
                                c.setScale(1f);
                                c.setTouchable(Touchable.disabled);
                                c.setColor(Color.GRAY);
                            }
                        }
                        moveHistory.remove(move);
                        setTableTouchable(Touchable.enabled);
                        incrementMoves();
                        if (moveHistory.size() == 0) {
                            undoButton.setColor(Color.GRAY);
                            undoButton.setTouchable(Touchable.disabled);
                        }
                    }
                })));
            } else if (move.kind.equals("pick")) {
                for (byte i = 0; i < move.cards.size(); i++) {
                    Card c = move.cards.get(i);
                    c.remove();
                    c.setScale(1f);
                    // Inserting rank i at index i rebuilds the head in its original order: cards 0
                    // to 9 land at positions 0 to 9, ahead of the rest.
                    pickQueue.add(i, c.rankIndex);
                    pickGroup.addActor(c);
                    c.addAction(Actions.sequence(Actions.moveTo(pickPosition.x, pickPosition.y - stackSpacing * move.index,
                            0.1f), Actions.removeActor()));
                }
                // Cards locked by the post-deal check are freed again.
                for (byte i = 0; i < move.hiddenCards.size(); i++) {
                    Card c = move.hiddenCards.get(i);
                    c.faceUp = true;
                    c.setScale(1f);
                    c.locked = false;
                    c.setTouchable(Touchable.enabled);
                    c.setColor(Color.WHITE);
                }
                hudGroup.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The pile comes back as a new image named pick plus pickCount, and
                        // raising pickCount makes it once more the pile that deals.
                        final Image image = WidgetFactory.addImage(pickGroup, SpiderGame.assetDir + "blank.png", pickPosition.x,
                                pickPosition.y - stackSpacing * move.index, cardWidth, cardHeight, 1f, true, Touchable.enabled, "pick" + pickCount, assets);
                        addPickListener(image);
                        pickCount++;
                        moveHistory.remove(move);
                        setTableTouchable(Touchable.enabled);
                        incrementMoves();
                        if (moveHistory.size() == 0) {
                            undoButton.setColor(Color.GRAY);
                            undoButton.setTouchable(Touchable.disabled);
                        }
                    }
                })));
            }
        }
    }

    /**
     * uiStage, which holds the background, draws first so that the game stage lies on top; drawing
     * continues while paused.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (!paused) {
            SpiderGame.uiStage.act();
            stage.act();
        }
        SpiderGame.uiStage.draw();
        stage.draw();
    }


    /**
     * Back or Escape opens the pause menu unless input is locked; setting the lock here stops
     * repeats until the menu or hide clears it.
     */
    @Override
    public boolean keyDown(int keyCode) {

        if ((keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) && !inputLocked) {
            inputLocked = true;
            showPauseMenu();
        }

        return false;
    }
}
