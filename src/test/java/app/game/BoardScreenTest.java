/*
 * Drives BoardScreen through real stage touches on the headless harness to check dealing, drops,
 * moves into an empty column, set completion, undo, stock deals, the pause menu and the win
 * screen. Most tests start from dealt(), which writes a fixed layout into the screen's deck and
 * first stock deal before the deal runs, so every column's ranks are known. Cards are found by
 * asking findCard for each depth of a column until it returns null, and moved by drag and drop,
 * which send touchDown, touchDragged and touchUp and then let the animations finish. The private
 * setsFound count is read and preset by reflection.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.spider.SpiderGame;

public class BoardScreenTest extends Harness {

    /**
     * Ranks of each column from the top down. Column 0 waits with a 12 for the run 11..6 of column
     * 1 and 5..0 of column 2; column 9 (2..6) can be moved away card by card onto columns 8..4.
     */
    static final int[][] COLUMNS = {
            { 1, 1, 1, 1, 8, 12 }, { 6, 7, 8, 9, 10, 11 }, { 0, 1, 2, 3, 4, 5 }, { 0, 0, 0, 0, 9, 4 },
            { 0, 0, 0, 0, 3 }, { 0, 0, 0, 0, 4 }, { 0, 0, 0, 0, 5 }, { 0, 0, 0, 0, 6 }, { 0, 0, 0, 0, 7 },
            { 2, 3, 4, 5, 6 } };
    /** The first stock deal, column 0 first. */
    static final Integer[] STOCK = { 10, 1, 3, 1, 1, 1, 1, 9, 1, 1 };

    /**
     * Places COLUMNS so that deck index row * 10 + col holds the card at that depth of that
     * column; for example the 12 at depth 5 of column 0 goes to index 50.
     */
    private BoardScreen dealt() {
        BoardScreen board = toBoard(0);
        for (int col = 0; col < 10; col++)
            for (int row = 0; row < COLUMNS[col].length; row++)
                board.deck.set(row * 10 + col, COLUMNS[col][row]);
        // STOCK fills the first ten entries of pickQueue, the ones the first stock deal puts out.
        for (int i = 0; i < STOCK.length; i++)
            board.pickQueue.set(i, STOCK[i]);
        // Both writes come before these frames, during which the deal is made; six seconds lets
        // the deal finish before the test touches cards.
        run(6f);
        return board;
    }

    private static List<Card> column(BoardScreen board, int column) {
        List<Card> cards = new ArrayList<>();
        // Stops at the first depth with no card, so an empty column gives an empty list.
        for (int depth = 0; board.findCard(depth, column) != null; depth++)
            cards.add(board.findCard(depth, column));
        return cards;
    }

    private static Card bottom(BoardScreen board, int column) {
        List<Card> cards = column(board, column);
        // Null for an empty column, which tests use to check that a column was cleared.
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    /** Drags the card by its top edge, which the cards below leave uncovered, and lets go at the stage point. */
    private void drag(Card card, Vector2 to) {
        Stage stage = card.getStage();
        // Converts the grab point from card-local to stage and then to screen coordinates, since
        // the Stage touch methods take screen coordinates.
        Vector2 from = stage.stageToScreenCoordinates(card.localToStageCoordinates(new Vector2(card.getWidth() / 2, card.getHeight() - 2)));
        Vector2 at = stage.stageToScreenCoordinates(to.cpy());
        stage.touchDown((int) from.x, (int) from.y, 0, 0);
        // A single drag event straight to the target, with no points in between.
        stage.touchDragged((int) at.x, (int) at.y, 0);
        stage.touchUp((int) at.x, (int) at.y, 0, 0);
        // 0.8 s lets the card slide to its new place or back home before the next check.
        run(0.8f);
    }

    private void drop(Card card, Card target) {
        // Aims at the middle of the target card.
        drag(card, target.localToStageCoordinates(new Vector2(target.getWidth() / 2, target.getHeight() / 2)));
    }

    private static boolean isLocked(Card card) {
        // Checks both the flag and disabled touch, so the test fails if either one alone changes.
        return card.locked && card.getTouchable() == Touchable.disabled;
    }

    /** BoardScreen keeps its count of completed sets private. */
    private static Field setsFound() throws Exception {
        // getDeclaredField finds the private field and setAccessible lets getInt and setInt reach
        // it.
        Field field = BoardScreen.class.getDeclaredField("setsFound");
        field.setAccessible(true);
        return field;
    }

    /** Moves column 1 (11..6) and then column 2 (5..0) onto the 12 of column 0. */
    private void completeRun(BoardScreen board) {
        // Twelve drops of a column's bottom card onto column 0's bottom: the 11 goes on the 12,
        // then 10 on 11 down to 6, after which column 2's 5 to 0 continue the run to a full 12..0
        // set.
        for (int col = 1; col <= 2; col++)
            for (int i = 0; i < 6; i++)
                drop(bottom(board, col), bottom(board, 0));
        // An extra second for the completed set to move to the found pile.
        run(1f);
    }

    @Test
    public void dealPutsOutTheTableauAndFiveStockPiles() {
        // Uses the screen's own deal, not the fixed layout, so only counts, face-up state and rank
        // coverage are checked.
        BoardScreen board = toBoard(0);
        run(6f);
        int[] sizes = new int[10];
        for (Actor actor : board.tableauGroup.getChildren())
            if (actor instanceof Card)
                sizes[((Card) actor).column]++;
        // Four columns of 6 and six of 5 make 54 tableau cards.
        assertEquals("[6, 6, 6, 6, 5, 5, 5, 5, 5, 5]", Arrays.toString(sizes));
        // In each column only the bottom card is face up.
        for (int col = 0; col < 10; col++)
            for (Card card : column(board, col))
                assertEquals(card == bottom(board, col), card.faceUp);
        // 54 dealt plus 50 in stock make 104 cards, in five piles of ten.
        assertEquals(50, board.pickQueue.size());
        assertNotNull(board.pickGroup.findActor("pick4"));
        assertEquals(5, board.pickGroup.getChildren().size);
        List<Integer> all = new ArrayList<>(board.pickQueue);
        all.addAll(board.deck);
        // With pickQueue followed by deck, each block of 13 consecutive entries must hold ranks 0
        // to 12 once each.
        for (int block = 0; block < 104; block += 13) {
            List<Integer> set = new ArrayList<>(all.subList(block, block + 13));
            Collections.sort(set);
            assertEquals("block " + block, "[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", set.toString());
        }
    }

    @Test
    public void dropsFollowTheRankAndTurnTheCardAbove() {
        BoardScreen board = dealt();
        Card five = bottom(board, 2);
        // The 5 goes on column 7's 6, one rank higher, so the drop is taken and the 5 lands at
        // depth 5 below the 6 at depth 4.
        drop(five, bottom(board, 7));
        assertEquals(7, five.column);
        assertEquals(5, five.row);
        // Column 2's new bottom, the 4, is turned face up and made touchable.
        Card above = bottom(board, 2);
        assertEquals(4, above.rankIndex);
        assertTrue(above.faceUp);
        assertEquals(Touchable.enabled, above.getTouchable());

        Card four = bottom(board, 3);
        // A 4 onto a 12 is not one rank lower, so it is refused and the card slides back to its
        // home position.
        drop(four, bottom(board, 0));
        assertEquals(3, four.column);
        assertEquals(5, four.row);
        assertEquals(four.homeX, four.getX(), 0.01f);
        assertEquals(four.homeY, four.getY(), 0.01f);

        // Back onto the card it lies on: refused, and no move is counted.
        drop(five, column(board, 7).get(4));
        // The five stays where the accepted move put it.
        assertEquals(7, five.column);
        assertEquals(5, five.row);
        // Onto the uncovered strip of the six that the five now covers: refused.
        Card six = column(board, 7).get(4);
        Card otherFive = bottom(board, 6);
        // The point is 2 units below the six's top edge, the same offset drag uses to pick a card
        // up.
        drag(otherFive, six.localToStageCoordinates(new Vector2(six.getWidth() / 2, six.getHeight() - 2)));
        assertEquals(6, otherFive.column);
        assertEquals(4, otherFive.row);
        // Only the first accepted drop counts; each refused drop leaves the counter at 1.
        assertEquals("1", board.movesLabel.getText().toString());
    }

    @Test
    public void runMovesIntoAnEmptyColumn() {
        BoardScreen board = dealt();
        // Column 9 holds 2 to 6 from the top, so its 6 goes on column 8's 7, the 5 on column 7's
        // 6, down to the 2 on column 4's 3, emptying column 9.
        for (int target = 8; target >= 4; target--)
            drop(bottom(board, 9), bottom(board, target));
        assertNull(bottom(board, 9));
        // Column 4 now has four hidden cards, its 3 at depth 4 and the moved 2 at depth 5.
        Card three = column(board, 4).get(4);
        Card two = bottom(board, 4);
        // Five column steps right of column 4's card, plus half a card, lands inside column 9 at
        // the table's y.
        Vector2 inEmptyColumn = new Vector2(three.getX() + (board.cardWidth + board.gapX) * 5 + board.cardWidth / 2,
                board.tableY);
        // Dragging the 3 carries the 2 below it, and the pair lands at depths 0 and 1.
        drag(three, inEmptyColumn);
        assertEquals(9, three.column);
        assertEquals(0, three.row);
        assertEquals(9, two.column);
        assertEquals(1, two.row);
        // Column 4's new bottom, at depth 3, is turned face up.
        assertTrue(bottom(board, 4).faceUp);
    }

    @Test
    public void completedRunLeavesForTheFoundPileAndUndoBringsItBack() throws Exception {
        BoardScreen board = dealt();
        completeRun(board);
        // Column 0 held 18 cards after the drops, the six dealt plus the twelve moved; the 13-card
        // set leaves and 5 remain.
        assertEquals(1, setsFound().getInt(board));
        assertEquals(5, column(board, 0).size());
        // The 8 left at the bottom of column 0 is turned face up.
        assertTrue(bottom(board, 0).faceUp);
        assertEquals(1, board.foundGroup.getChildren().size);
        // The found pile holds one actor, the 12 that headed the set.
        assertEquals(12, ((Card) board.foundGroup.getChildren().first()).rankIndex);

        // A later move and its undo leave the set's record intact.
        drop(bottom(board, 4), bottom(board, 5));
        // The first undo takes back the move of column 4's 3 onto column 5's 4, the second the
        // drop that completed the set.
        tap(board.hudGroup.findActor("yes"));
        tap(board.hudGroup.findActor("yes"));
        assertEquals(0, setsFound().getInt(board));
        // Undo puts the 0 back in column 2 at depth 0 and leaves 17 in column 0: its six cards
        // plus the eleven from 11 to 1.
        assertEquals(17, column(board, 0).size());
        // The 8 at depth 4 is turned face down again.
        assertFalse(column(board, 0).get(4).faceUp);
        assertEquals(0, bottom(board, 2).rankIndex);
        assertEquals(0, bottom(board, 2).row);
        assertEquals(0, board.foundGroup.getChildren().size);
    }

    @Test
    public void undoPutsAMovedCardBackAndTurnsTheCardAboveDown() {
        BoardScreen board = dealt();
        Card five = bottom(board, 2);
        drop(five, bottom(board, 7));
        // A refused drop of another card in between leaves the move's record intact.
        drop(bottom(board, 3), bottom(board, 0));
        // Undo takes back the five's move, not the refused 4-on-12 drop.
        tap(board.hudGroup.findActor("yes"));
        assertEquals(2, five.column);
        assertEquals(5, five.row);
        assertEquals(five.homeX, five.getX(), 0.01f);
        // The 4 that the move uncovered is face down again.
        assertFalse(column(board, 2).get(4).faceUp);
        // With nothing left to undo, the undo button takes no touches.
        assertEquals(Touchable.disabled, board.hudGroup.findActor("yes").getTouchable());
    }

    @Test
    public void stockDealLocksBrokenRunsAndUndoReturnsIt() {
        BoardScreen board = dealt();
        Card five = bottom(board, 2);
        Card six = bottom(board, 7);
        drop(five, six);
        // Copy of the stock before the deal, to compare after undoing it.
        List<Integer> stock = new ArrayList<>(board.pickQueue);
        // pick4 is the top of the five stock piles; tapping it deals one card onto each column.
        tap(board.pickGroup.findActor("pick4"));
        for (int col = 0; col < 10; col++)
            assertEquals((int) STOCK[col], bottom(board, col).rankIndex);
        // Ten cards leave the stock and the top pile actor is removed.
        assertEquals(40, board.pickQueue.size());
        assertNull(board.pickGroup.findActor("pick4"));
        // The 9 dealt onto column 7's 6 and 5 breaks their run, so both are locked.
        assertTrue(isLocked(five));
        assertTrue(isLocked(six));
        // Column 2 got a 3 on its 4, which continues the ranks, so the 4 stays unlocked.
        assertFalse(isLocked(column(board, 2).get(4)));

        Card nine = bottom(board, 7);
        // Moving the 9 onto the 10 dealt to column 0 uncovers the 6 and 5 again and unlocks them.
        drop(nine, bottom(board, 0));
        assertFalse(isLocked(five));
        assertFalse(isLocked(six));
        // Undo puts the 9 back on column 7 and locks the run again.
        tap(board.hudGroup.findActor("yes"));
        assertEquals(nine, bottom(board, 7));
        assertTrue(isLocked(five));
        assertTrue(isLocked(six));

        // The second undo returns the deal: the same stock order, column 7 ending with the 5, and
        // the pile actor back.
        tap(board.hudGroup.findActor("yes"));
        assertEquals(stock, board.pickQueue);
        assertEquals(5, bottom(board, 7).rankIndex);
        assertFalse(isLocked(five));
        assertFalse(isLocked(six));
        assertNotNull(board.pickGroup.findActor("pick4"));
    }

    @Test
    public void pauseMenuGoesBackHomeOrResets() {
        BoardScreen board = dealt();
        // The HUD's back button opens the pause overlay; the overlay's back closes it and gives
        // input back to the table.
        tap(board.hudGroup.findActor("back"));
        tap(board.overlay.findActor("back"));
        assertNull(board.overlay);
        assertFalse(board.inputLocked);
        assertEquals(Touchable.enabled, board.tableauGroup.getTouchable());

        // The BACK key opens the same overlay.
        board.keyDown(Input.Keys.BACK);
        run(1f);
        tap(board.overlay.findActor("reset"));
        // Reset replaces the board with a new BoardScreen.
        assertTrue(game.getScreen() instanceof BoardScreen);
        assertNotSame(board, game.getScreen());

        board = (BoardScreen) game.getScreen();
        // Lets the new board's deal finish before its HUD is tapped.
        run(6f);
        tap(board.hudGroup.findActor("back"));
        tap(board.overlay.findActor("home"));
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void eighthSetOpensTheWinScreenWhoseButtonsStartAgain() throws Exception {
        BoardScreen board = dealt();
        // Presetting seven sets makes the completed run the eighth, which opens the win screen.
        setsFound().setInt(board, 7);
        completeRun(board);
        assertNotNull(board.winGroup);
        // Hard sets mode 1 and starts a new board.
        tap(board.winGroup.findActor("hard"));
        assertEquals(1, SpiderGame.gameMode);
        assertNotSame(board, game.getScreen());

        board = (BoardScreen) game.getScreen();
        // Opening the win screen directly tests the other buttons without playing another game.
        board.showWinScreen();
        run(1f);
        tap(board.winGroup.findActor("easy"));
        assertEquals(0, SpiderGame.gameMode);
        assertTrue(game.getScreen() instanceof BoardScreen);

        board = (BoardScreen) game.getScreen();
        board.showWinScreen();
        run(1f);
        tap(board.winGroup.findActor("home"));
        assertTrue(game.getScreen() instanceof MenuScreen);
    }
}
