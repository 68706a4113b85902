/*
 * Lets the menu button be dragged sideways along the board or tapped to toggle the side panel,
 * counting move events in the puzzle's menuMoveCount to tell the two apart.
 */
package com.torvalio.activity;

import android.view.MotionEvent;
import android.view.View;

class PuzzleTouchListener implements View.OnTouchListener {
    final ImagePuzzle puzzle;

    PuzzleTouchListener(ImagePuzzle puzzle) {
        this.puzzle = puzzle;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (puzzle.panelContainer.getVisibility() == View.INVISIBLE) {
            puzzle.menuButton.setImageResource(R.drawable.ic_chevron_left_white_24dp);
        } else {
            puzzle.menuButton.setImageResource(R.drawable.ic_chevron_right_white_24dp);
        }

        puzzle.menuButton.setBackgroundResource(R.drawable.background_yellow_circle);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            puzzle.menuMoveCount++;

            // Dragging starts after more than six moves. The button is centred under the finger,
            // so raw x 300 and width 100 give x 250, and it moves only while both edges stay
            // inside the board frame's width.
            if (puzzle.menuMoveCount > 6 && puzzle.menuButton != null && (int) event.getRawX() - puzzle.menuButton.getWidth() / 2 > 0 && (int) event.getRawX() + puzzle.menuButton.getWidth() / 2 < puzzle.boardFrame.getWidth()) {
                puzzle.menuButton.setX((float) ((int) event.getRawX() - puzzle.menuButton.getWidth() / 2));
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A short touch (few move events) toggles the panel instead of dragging the button
            if (puzzle.menuMoveCount < 6) {
                if (puzzle.panelContainer.getVisibility() == View.INVISIBLE && puzzle.animationIdle) {
                    puzzle.panelListener.open();
                } else {
                    ((ImagePuzzle.PanelController) puzzle.panelListener).close();
                }
            }

            puzzle.menuMoveCount = 0;
            puzzle.updateMenuIcon();
        }

        // Returning true consumes every event, so the whole gesture reaches this listener.
        return true;
    }
}
