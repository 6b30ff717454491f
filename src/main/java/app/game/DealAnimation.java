/*
 * Second stage of the opening deal: resets the board's deal cursor, plays the shuffle sound and
 * queues five DealStep runs 0.12 s apart on the deal block, followed by a one-second pause.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.spider.SpiderGame;

class DealAnimation implements Runnable {

    final BoardScreen board;
    final Image image;

    DealAnimation(BoardScreen board, Image image) {
        this.board = board;
        this.image = image;
    }

    @Override
    public void run() {
        board.dealRow = 0;
        board.nextX = 0;
        board.nextY = 0;
        if (!SpiderGame.muted)
            SpiderGame.shuffleSound.play();

        image.addAction(Actions.sequence(Actions.repeat(5,
                Actions.sequence(Actions.run(new DealStep(this)), Actions.delay(0.12f))),
                Actions.delay(1f)));
    }
}
