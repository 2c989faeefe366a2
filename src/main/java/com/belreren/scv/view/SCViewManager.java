/*
 * Coordinates two stacked page views so that one shows the current page while the other stays
 * hidden, and animates page changes between them with a 3D flip or a slide when the preferences
 * ask for it. init must run first: it binds the activity, preferences and both views, and later
 * calls read the transition settings through those references. When transitions are off, settings
 * calls reach only the shown view; otherwise they reach both views, so the hidden one is already
 * configured when it is swapped in. updateBitmap loads a new page into the hidden view, swaps
 * mCurrView and starts the animation, and updateDisplay then sets the visibility of the two views
 * to match mCurrView.
 */
package com.belreren.scv.view;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.belreren.scv.R;
import com.belreren.scv.SCVActivity;
import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;
import com.belreren.scv.util.MLog;
import com.belreren.scv.view.effect.flip3d.DisplayNextView;
import com.belreren.scv.view.effect.flip3d.Flip3dAnimation;

public class SCViewManager {

    private final static String TAG = SCViewManager.class.getSimpleName();

    /**
     * Created eagerly with no views attached; callers reach it through getInstance and must call
     * init before any method that reads preferences or views.
     */
    private static final SCViewManager sInstance = new SCViewManager();

    private SCVActivity mActivity = null;
    private SharedPreferences mPrefs = null;

    /**
     * Points at whichever of mScvView1 or mScvView2 is shown; updateBitmap swaps it and
     * updateDisplay makes visibility follow it.
     */
    private SCVView mCurrView = null;
    private SCVView mScvView1 = null;
    private SCVView mScvView2 = null;
    private Animation mFadeOutAnimation = null;

    /**
     * Codes returned by getTransitionsEffect; a preference value that matches neither the flip3d
     * nor the fly string maps to TRANSITION_NONE.
     */
    private final int TRANSITION_NONE = 0;
    private final int TRANSITION_FLIP3D = 1;
    private final int TRANSITION_FLY = 2;

    /**
     * Codes returned by getTransitionsUseCase; they decide whether gestures, touches or both
     * trigger the animated switch in updateBitmap.
     */
    private final int USECASE_ONLY_GESTURE = 0;
    private final int USECASE_ONLY_TOUCH = 1;
    private final int USECASE_GESTURE_TOUCH = 2;


    private SCViewManager() {
        mCurrView = null;
    }

    public static SCViewManager getInstance() {
        return sInstance;
    }

    public static void init(SCVActivity activity, SharedPreferences prefs) {
        sInstance.initInternal(activity, prefs);
    }

    /**
     * Both views get the same preferences so they render alike; view2 starts GONE, which is the
     * state updateDisplay expects while mCurrView is mScvView1.
     */
    private void initInternal(SCVActivity activity, SharedPreferences prefs) {
        mPrefs = prefs;
        mActivity = activity;

        mScvView1 = (SCVView) mActivity.findViewById(R.id.MainView_first);
        mScvView2 = (SCVView) mActivity.findViewById(R.id.MainView_second);

        mScvView1.init(mPrefs);
        mScvView2.init(mPrefs);

        // Initially, set mScvView1 as current view
        mCurrView = mScvView1;
        // And mScvView2 must be invisible
        mScvView2.setVisibility(View.GONE);

        mFadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
    }

    /**
     * When transitions are on, both views get the flag because either may become the shown one on
     * the next page change; the other setters below follow the same rule.
     */
    public void setIntroMsg(boolean drawIntroMsg) {
        if (getTransitionsEffect() == TRANSITION_NONE) {
            if (mCurrView != null) {
                mCurrView.setIntroMsg(drawIntroMsg);
            }
        } else {
            if (mScvView1 != null) {
                mScvView1.setIntroMsg(drawIntroMsg);
            }
            if (mScvView2 != null) {
                mScvView2.setIntroMsg(drawIntroMsg);
            }
        }
    }

    /**
     * Only the shown view is backed up and restored, not the hidden one.
     */
    public void backupView() {
        if (mCurrView != null) {
            mCurrView.backupView();
        }
    }

    public void restoreView() {
        if (mCurrView != null) {
            mCurrView.restoreView();
        }
    }

    public void updateAreaRects() {
        if (getTransitionsEffect() == TRANSITION_NONE) {
            if (mCurrView != null) {
                mCurrView.updateAreaRects();
            }
        } else {
            if (mScvView1 != null) {
                mScvView1.updateAreaRects();
            }
            if (mScvView2 != null) {
                mScvView2.updateAreaRects();
            }
        }
    }

    public void setFitMode(int mode) {
        if (getTransitionsEffect() == TRANSITION_NONE) {
            if (mCurrView != null) {
                mCurrView.setFitMode(mode);
            }
        } else {
            if (mScvView1 != null) {
                mScvView1.setFitMode(mode);
            }
            if (mScvView2 != null) {
                mScvView2.setFitMode(mode);
            }
        }
    }

    /**
     * Compares the stored preference string with the resource strings on every call, so a settings
     * change takes effect on the next page change without calling init again.
     */
    private int getTransitionsEffect() {
        int ret = TRANSITION_NONE;
        String val = SettingsValues.getPageTransitionSelect(mPrefs);

        if (val.equals(mActivity.getResources().getString(R.string.item_transitions_flip3d))) {
            ret = TRANSITION_FLIP3D;
        } else if (val.equals(mActivity.getResources().getString(R.string.item_transitions_fly))) {
            ret = TRANSITION_FLY;
        }

        return ret;
    }

    /**
     * Unmatched values fall back to USECASE_ONLY_GESTURE.
     */
    private int getTransitionsUseCase() {
        int ret = USECASE_ONLY_GESTURE;
        String val = SettingsValues.getPageTransitionUseCase(mPrefs);

        if (val.equals(mActivity.getResources().getString(R.string.item_transitions_use_only_touch))) {
            ret = USECASE_ONLY_TOUCH;
        } else if (val.equals(mActivity.getResources().getString(R.string.item_transitions_use_gesture_touch))) {
            ret = USECASE_GESTURE_TOUCH;
        }

        return ret;
    }

    /**
     * The result is used both as the animation duration in milliseconds and as the delay before
     * updateDisplay runs; unmatched values fall back to the normal duration.
     */
    private int getTransitionsDuration() {
        int ret = SCVData.TRANSITIONS_DURATION_NORMAL;
        String val = SettingsValues.getPageTransitionDuration(mPrefs);

        if (val.equals(mActivity.getResources().getString(R.string.item_transitions_duration_fast))) {
            ret = SCVData.TRANSITIONS_DURATION_FAST;
        } else if (val.equals(mActivity.getResources().getString(R.string.item_transitions_duration_slow))) {
            ret = SCVData.TRANSITIONS_DURATION_SLOW;
        }

        return ret;
    }

    public void setAlign(int align) {
        if (getTransitionsEffect() == TRANSITION_NONE) {
            if (mCurrView != null) {
                mCurrView.setAlign(align);
            }
        } else {
            if (mScvView1 != null) {
                mScvView1.setAlign(align);
            }
            if (mScvView2 != null) {
                mScvView2.setAlign(align);
            }
        }
    }

    /**
     * setIntroMsg runs after the bitmap is cleared so the empty view shows the intro message, and
     * invalidate forces the redraw.
     */
    public void closeFile() {
        if (mCurrView != null) {
            mCurrView.setImageBitmap(null);
            setIntroMsg(true);
            mCurrView.invalidate();
        }
    }

    public void updateViewSetting(SettingsValues settings) {
        MLog.d(TAG, "updateSetting()");

        if (getTransitionsEffect() == TRANSITION_NONE) {
            if (mCurrView != null) {
                mCurrView.updateViewSetting(settings);
            }
        } else {
            if (mScvView1 != null) {
                mScvView1.updateViewSetting(settings);
            }
            if (mScvView2 != null) {
                mScvView2.updateViewSetting(settings);
            }
        }
    }

    public void refreshView() {
        if (getTransitionsEffect() == TRANSITION_NONE) {
            if (mCurrView != null) {
                mCurrView.refreshScreen();
            }
        } else {
            if (mScvView1 != null) {
                mScvView1.refreshScreen();
            }
            if (mScvView2 != null) {
                mScvView2.refreshScreen();
            }
        }
    }

    public void applyImageFilter(int selectFilterType, int param) {
        if (getTransitionsEffect() == TRANSITION_NONE) {
            if (mCurrView != null) {
                mCurrView.applyImageFilter(selectFilterType, param);
            }
        } else {
            if (mScvView1 != null) {
                mScvView1.applyImageFilter(selectFilterType, param);
            }
            if (mScvView2 != null) {
                mScvView2.applyImageFilter(selectFilterType, param);
            }
        }
    }

    public void applyImageInvert() {
        if (getTransitionsEffect() == TRANSITION_NONE) {
            if (mCurrView != null) {
                mCurrView.applyImageInvert();
            }
        } else {
            if (mScvView1 != null) {
                mScvView1.applyImageInvert();
            }
            if (mScvView2 != null) {
                mScvView2.applyImageInvert();
            }
        }
    }

    /**
     * Returns 0 before init, while there is no current view.
     */
    public int getWidth() {
        int ret = 0;

        if (mCurrView != null) {
            ret = mCurrView.getWidth();
        }

        return ret;
    }

    /**
     * Synchronized on this manager, the same lock applyRotation takes, so calls to these two
     * methods run one at a time.
     */
    public synchronized void updateBitmap(String direction, int gestureCode, int actionCode,
            Bitmap bitmap, boolean drawStringFlag, String fileName, String pageInfo) {
        int transitionsEffect = getTransitionsEffect();
        int transitionsUseCase = getTransitionsUseCase();

        // The page is replaced in place, with no animation, in three cases: transitions are off;
        // only touches animate and the change came from a gesture (gestureCode above 0); or only
        // gestures animate and gestureCode is 0. Example: with the only-touch use case and
        // gestureCode 0, the call falls through to the animated branch.
        if (transitionsEffect == TRANSITION_NONE
                || (transitionsUseCase == USECASE_ONLY_TOUCH && gestureCode > 0)
                || (transitionsUseCase == USECASE_ONLY_GESTURE && gestureCode == 0)) {

            mCurrView.setBottomString(drawStringFlag, fileName, pageInfo);
            mCurrView.setImageBitmap(bitmap);

        } else {

            // for transition effect
            SCVView outgoingView;
            SCVView incomingView;
            boolean isCurrViewScvView1 = false;

            // The outgoing and incoming roles are fixed here, before mCurrView is swapped below,
            // because the animation needs both roles after the swap.
            if (mCurrView.equals(mScvView1)) {
                outgoingView = mScvView1;
                incomingView = mScvView2;
                isCurrViewScvView1 = true;
                MLog.e(TAG, "CurrView is mScvView1");
            } else {
                outgoingView = mScvView2;
                incomingView = mScvView1;
                isCurrViewScvView1 = false;
                MLog.e(TAG, "CurrView is mScvView2");
            }

            MLog.e(TAG, "mScvView1 visible: " + mScvView1.getVisibility());
            MLog.e(TAG, "mScvView2 visible: " + mScvView2.getVisibility());

            // only next and previous page moves switch views with an animation
            if (actionCode == SCVData.EXE_NEXTPAGE || actionCode == SCVData.EXE_PREVPAGE) {

                // The new bitmap goes into the hidden view, which becomes the incoming one; in the
                // keep scale mode it also takes the outgoing view's matrix so zoom and position
                // carry over.
                if (isCurrViewScvView1) {
                    mScvView2.setBottomString(drawStringFlag, fileName, pageInfo);
                    mScvView2.setImageBitmap(bitmap);

                    // Keep current scale and position
                    if (SettingsValues.getScaleMode(mPrefs).equals(mActivity.getResources().getString(R.string.item_scale_keep))) {
                        mScvView2.setMatrixInfo(mScvView1.getMatrixInfo());
                    }

                } else {
                    mScvView1.setBottomString(drawStringFlag, fileName, pageInfo);
                    mScvView1.setImageBitmap(bitmap);

                    // Keep current scale and position
                    if (SettingsValues.getScaleMode(mPrefs).equals(mActivity.getResources().getString(R.string.item_scale_keep))) {
                        mScvView1.setMatrixInfo(mScvView2.getMatrixInfo());
                    }
                }

                // Swap current view
                if (mCurrView.equals(mScvView2)) {
                    // After the swap mCurrView is the incoming view, which applyRotation uses for
                    // its pivot and updateDisplay for visibility.
                    mCurrView = mScvView1;
                    MLog.e(TAG, "CurrView changed to mScvView1");
                } else {
                    mCurrView = mScvView2;
                    MLog.e(TAG, "CurrView changed to mScvView2");
                }

                boolean moveToLeft = false;

                // An explicit right or left gesture fixes the direction; otherwise it follows the
                // reading direction. Example: with the left_to_right direction, next page gives
                // moveToLeft false and previous page gives true; any other direction value
                // reverses both.
                if (gestureCode == SCVData.EXE_RIGHT_GESTURE) {
                    moveToLeft = true;
                } else if (gestureCode == SCVData.EXE_LEFT_GESTURE) {
                    moveToLeft = false;
                } else {

                    if (actionCode == SCVData.EXE_NEXTPAGE) {
                        moveToLeft = !direction.equals(mActivity.getResources().getString(R.string.item_direction_left_to_right));
                    } else {
                        moveToLeft = direction.equals(mActivity.getResources().getString(R.string.item_direction_left_to_right));
                    }
                }

                // For flip3d the argument order depends on direction: moving left passes
                // (outgoing, incoming) and moving right passes (incoming, outgoing), so
                // applyRotation always starts its rotation on the outgoing view.
                if (moveToLeft) {
                    if (transitionsEffect == TRANSITION_FLIP3D) {
                        // 3D flip effect
                        applyRotation(moveToLeft, outgoingView, incomingView);
                    } else if (transitionsEffect == TRANSITION_FLY) {
                        moveViewToScreenCenter(isCurrViewScvView1, moveToLeft, incomingView, outgoingView);
                    }
                } else {
                    if (transitionsEffect == TRANSITION_FLIP3D) {
                        // 3D flip effect
                        applyRotation(moveToLeft, incomingView, outgoingView);
                    } else if (transitionsEffect == TRANSITION_FLY) {
                        moveViewToScreenCenter(isCurrViewScvView1, moveToLeft, incomingView, outgoingView);
                    }
                }
            } else {
                // Any other action code replaces the content of the shown view without switching
                // views or animating.
                mCurrView.setBottomString(drawStringFlag, fileName, pageInfo);
                mCurrView.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * Rotates the outgoing view by 90 degrees (positive when moving left, negative otherwise)
     * about the centre of the shown view, and hands the direction, both views and the duration to
     * DisplayNextView as the animation listener.
     */
    private synchronized void applyRotation(boolean isMoveToLeft, SCVView fromView, SCVView toView) {
        MLog.d(TAG, "applyRotation()");

        float centerX;
        float centerY;

        // Find the center of image
        centerX = mCurrView.getWidth() / 2.0f;
        centerY = mCurrView.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        int degree = isMoveToLeft ? 90 : -90;

        // The incoming view is toView when moving left and fromView otherwise, so this branch
        // clears any leftover animation on the incoming view before the outgoing one starts.
        if (isMoveToLeft) {
            toView.clearAnimation();
        } else {
            fromView.clearAnimation();
        }

        Flip3dAnimation rotation = new Flip3dAnimation(0, degree, centerX, centerY);
        rotation.setDuration(getTransitionsDuration());
        // Fill-after keeps the outgoing view at the end pose of the rotation instead of snapping
        // back when the animation ends.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(isMoveToLeft, fromView, toView, getTransitionsDuration()));

        if (isMoveToLeft) {
            // scroll down/right

            // Hide next Image
            Handler handler = new Handler();
            // updateDisplay is posted one duration later, when this rotation is due to end, so the
            // views swap visibility at that point; the Handler is bound to the calling thread's
            // Looper.
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateDisplay();
                }
            }, getTransitionsDuration());

            fromView.startAnimation(rotation);
        } else {
            // scroll up/left

            // Hide next Image
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateDisplay();
                }
            }, getTransitionsDuration());

            toView.startAnimation(rotation);
        }
    }

    /**
     * Makes mCurrView VISIBLE and the other view GONE, and brings the shown view to the top of its
     * parent's z-order; if the visibilities already match, nothing changes. It runs from the
     * posted Runnable without taking the manager's lock.
     */
    private void updateDisplay() {
        MLog.e(TAG, "updateDisplay()");

        int view1Visibility = mScvView1.getVisibility();
        int view2Visibility = mScvView2.getVisibility();

        if (mCurrView.equals(mScvView2)) {

            if (view1Visibility != View.GONE || view2Visibility != View.VISIBLE) {
                mScvView1.setVisibility(View.GONE);
                mScvView2.setVisibility(View.VISIBLE);

                mScvView2.bringToFront();
            }
        } else if (mCurrView.equals(mScvView1)) {
            // mCurrView is mScvView1

            if (view1Visibility != View.VISIBLE || view2Visibility != View.GONE) {
                mScvView1.setVisibility(View.VISIBLE);
                mScvView2.setVisibility(View.GONE);

                mScvView1.bringToFront();
            }
        }
    }

    /**
     * Slides both views horizontally across one screen width. Example with a 1080-pixel-wide
     * screen and isMoveToLeft true: destX is -1080, the incoming view slides from -1080 to 0, and
     * the outgoing view slides from its left edge to 1080; with isMoveToLeft false the signs flip.
     */
    private void moveViewToScreenCenter(boolean isCurrViewScvView1, boolean isMoveToLeft, SCVView incomingView, SCVView outgoingView) {
        // compute the view's coordinates on the screen
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int destX = metrics.widthPixels;
        if (isMoveToLeft) {
            // move from right to Left
            destX = -metrics.widthPixels;
        }

        // Visibility is switched before the slide starts, so the incoming view is shown from the
        // first frame.
        updateDisplay();

        TranslateAnimation slideInAnimation = new TranslateAnimation(destX, 0, 0, 0);
        TranslateAnimation slideOutAnimation = new TranslateAnimation(outgoingView.getLeft(), -destX, 0, 0);

        slideInAnimation.setDuration(getTransitionsDuration());
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setDuration(getTransitionsDuration());
        slideOutAnimation.setFillAfter(true);

        // Both animations share the same duration and fill-after setting, so they start together
        // and hold their end positions.
        incomingView.startAnimation(slideInAnimation);
        outgoingView.startAnimation(slideOutAnimation);
    }

    /**
     * Delegates to the shown view only and returns whatever SCVView.scrollPage returns.
     */
    public boolean scrollPage(int scrollCommand, int mergePageCount) {
        return mCurrView.scrollPage(scrollCommand, mergePageCount);
    }
}
