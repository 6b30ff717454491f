/*
 * Makes one stock pile per run, five runs in all, each aimed at the stock position lowered by
 * stackSpacing for every pile already made. Runs one to four add a new blank pile image at the
 * deal block's spot; the fifth moves the block itself into pickGroup as the last pile. Each pile
 * is named pick plus pickCount, which then rises, so on a fresh board the piles are pick0 to
 * pick4, and pick4, the lowest, deals first.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;
import app.spider.SpiderGame;
import widgets.WidgetFactory;

class DealStep implements Runnable {

    final DealAnimation animation;

    DealStep(DealAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void run() {
        animation.board.nextX = SpiderGame.virtualWidth * 0.91f;
        // Example: on the third run dealRow is 2, so the pile lands 2 * stackSpacing below the top
        // pile.
        animation.board.nextY = animation.board.getPickPosition().y - animation.board.dealRow * animation.board.stackSpacing;

        animation.board.dealRow++;
        if (animation.board.dealRow < 5) {
            final Image image = WidgetFactory.addImage(animation.board.pickGroup, SpiderGame.assetDir + "blank.png", animation.image.getX(),
                    animation.image.getY(), animation.board.cardWidth, animation.board.cardHeight, 1f, true, Touchable.enabled,
                    "pick" + animation.board.getPickCount(), animation.board.assets);
            image.addAction(Actions.moveTo(animation.board.nextX, animation.board.nextY, 0.12f, Interpolation.sineOut));
            animation.board.addPickListener(image);
            animation.board.setPickCount(animation.board.getPickCount() + 1);
        } else {
            animation.image.remove();
            animation.board.pickGroup.addActor(animation.image);
            animation.image.addAction(Actions.moveTo(animation.board.nextX, animation.board.nextY, 0.12f, Interpolation.sineOut));
            animation.image.setTouchable(Touchable.enabled);
            animation.board.pickGroup.setTouchable(Touchable.childrenOnly);
            animation.image.setName("pick" + animation.board.getPickCount());
            animation.board.setPickCount(animation.board.getPickCount() + 1);
            animation.board.addPickListener(animation.image);
        }
    }
}
