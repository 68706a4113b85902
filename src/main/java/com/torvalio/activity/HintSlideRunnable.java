/*
 * Moves the sliding panel up by its height minus the menu button's height, at once because the
 * duration is zero; a 600-pixel panel and a 120-pixel button give -480.
 */
package com.torvalio.activity;

import android.animation.ObjectAnimator;
import android.widget.RelativeLayout;

class HintSlideRunnable implements Runnable {
    final ImagePuzzle puzzle;

    HintSlideRunnable(ImagePuzzle puzzle) {
        this.puzzle = puzzle;
    }

    @Override
    public void run() {
        RelativeLayout panel = puzzle.slidingPanel;

        float[] values = new float[]{0.0F, (float) (-panel.getHeight() + puzzle.menuButton.getHeight())};
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationY", values);
        animator.setDuration(0L);
        animator.start();
    }
}
