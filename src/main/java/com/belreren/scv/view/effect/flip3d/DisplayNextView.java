package com.belreren.scv.view.effect.flip3d;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.belreren.scv.view.SCVView;

/**
 * Second half of the 3D flip: when the first view has turned away, swaps the views and turns the new page in.
 * Moving left, `from` turned away and `to` comes in; otherwise `to` turned away and `from` comes in.
 */
public class DisplayNextView implements Animation.AnimationListener {

    private final boolean mToLeft;
    private final SCVView mFromView;
    private final SCVView mToView;
    private final int mDuration;

    public DisplayNextView(boolean toLeft, SCVView from, SCVView to, int duration) {
        mToLeft = toLeft;
        mFromView = from;
        mToView = to;
        mDuration = duration;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mFromView.post(new Runnable() {
            public void run() {
                SCVView hideView = mToLeft ? mFromView : mToView;
                SCVView showView = mToLeft ? mToView : mFromView;

                float centerX = hideView.getWidth() / 2.0f;
                float centerY = hideView.getHeight() / 2.0f;

                hideView.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);
                showView.bringToFront();

                Flip3dAnimation rotation = new Flip3dAnimation(mToLeft ? -90 : 90, 0, centerX, centerY);
                rotation.setDuration(mDuration);
                rotation.setFillAfter(true);
                rotation.setInterpolator(new DecelerateInterpolator());
                showView.startAnimation(rotation);
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
