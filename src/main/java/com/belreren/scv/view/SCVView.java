/*
 * Shows one page image through a transformation matrix and turns touch input into panning, pinch
 * zoom, swipe page actions, tap-area actions, a long-press magnifier and stepwise smart scrolling.
 * Drags, zooms and scroll steps all pass through adjustMatrix. It clamps translation to the image
 * edges, caps zoom at 10x and refits or recenters pages smaller than the view. Page, tap-area,
 * hold and status-bar requests go to the hosting context, which is cast to SCVActivity, so the
 * view only works inside that activity. init must supply preferences and updateViewSetting a
 * SettingsValues before layout or touch, because those paths read both directly. ViewHandler
 * delivers delayed long-press, restore and redraw messages, and runScroll reposts one Runnable per
 * animation frame on the same handler.
 */
package com.belreren.scv.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import com.belreren.scv.R;
import com.belreren.scv.SCVActivity;
import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;
import com.belreren.scv.util.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Image view that is its own touch listener. ScaleType stays MATRIX so mMatrix controls placement,
 * except in FIT_SCREEN, where FIT_XY stretches the drawable and the matrix code returns early.
 */
public class SCVView extends AppCompatImageView implements View.OnTouchListener {
    private static final String TAG = SCVView.class.getSimpleName();

    /**
     * Values stored by setFitMode. FIT_WIDTH, FIT_HEIGHT and FIT_AUTO choose one uniform scale.
     * FIT_SCREEN stretches through FIT_XY. FIT_NONE never lets the scale drop below 1:1.
     * FIT_KEEP_SCALE keeps the current scale when fitImageToView places a new page.
     */
    public static final int FIT_NONE = 0;
    public static final int FIT_WIDTH = 1;
    public static final int FIT_HEIGHT = 2;
    public static final int FIT_AUTO = 3;
    public static final int FIT_SCREEN = 4;
    public static final int FIT_KEEP_SCALE = 5;

    // Members
    private Context scv_context;                      // Context the view was created with
    /**
     * Shared by drawing, touch handling, smart scrolling and ViewState. getMatrixInfo returns this
     * same object, and setMatrixInfo replaces it, so the caller's matrix and the view's stay one
     * object.
     */
    private Matrix mMatrix = new Matrix();           // Main transformation matrix
    /**
     * Snapshot taken at ACTION_DOWN and at a second finger down. Each move rebuilds mMatrix from
     * it plus the total offset or scale since then, so rounding errors do not pile up across move
     * events.
     */
    private Matrix mSavedMatrix = new Matrix();      // Workspace matrix
    /**
     * Result of the most recent adjustMatrix call; its scale and translation are put back when a
     * pinch goes past 10x.
     */
    private Matrix mLastAdjustedMatrix = new Matrix(); // Last adjusted matrix
    /**
     * Only compared with SCVData.VIEW_ALIGN_RIGHT, in fitImageToView, to choose which edge of a
     * page wider than the view is shown first.
     */
    private int mAlign = 0;                          // Image alignment
    private int mMode = NONE;                        // Current mode
    private int mFitMode = FIT_NONE;                 // Image fitting mode
    private PointF mPointerStart = new PointF();     // Start of the drag event
    private PointF mZoomMidPoint = new PointF();     // Midpoint of the zoom event
    /**
     * Finger distance when the second pointer went down. ZOOM mode is only entered when it exceeds
     * 10 px, so the ratio in ACTION_MOVE never divides by a tiny value.
     */
    private float oldDist = 1f;                      // Pointer distance at the start of the pinch-to-zoom event
    private SharedPreferences mPrefs;
    private SettingsValues mSettingsValues;

    /**
     * False after a new bitmap until the next layout. onLayout refits only while it is false, so
     * later layouts keep the user's pan and zoom.
     */
    private boolean isInit = false;
    private boolean isShowIntro = false;
    private boolean isShowTitle = false;
    private String mPageName;
    private String mPageInfo;
    private Paint mPaint;
    /**
     * Canvas of the latest onDraw; drawFileName and drawIntroMsg draw on it, so they are only
     * meaningful while onDraw is running.
     */
    private Canvas mCanvas;
    private int mPaddingFileNameBottom = 0;
    private boolean mEnableLeftGesture = false;
    private boolean mEnableRightGesture = false;
    /**
     * Minimum horizontal fling speed, in pixels per second as reported by GestureDetector, for a
     * swipe to trigger a page action.
     */
    private int mVelocityGesture = 0;
    private boolean mEnableGesturePref = true;
    /**
     * Armed at ACTION_DOWN. Cleared when the finger moves past the sensitivity, when a long press
     * fires, or at ACTION_UP, where it decides whether a tap-area action runs.
     */
    private boolean mEnableOneTouch = false;
    /**
     * Set by the long-press message when the magnifier is enabled. While true, moves drive the
     * magnifier instead of panning and flings are ignored.
     */
    private boolean mEnableZoomPopup = false;
    /**
     * Touch point the magnifier copies around, in view coordinates.
     */
    private float mZoomX = 0f;
    private float mZoomY = 0f;

    /**
     * Where the current touch began; ACTION_MOVE compares the distance from here with
     * mTouchSensitivityX and Y to tell a tap from a drag.
     */
    private float touchStartX = 0.f;
    private float touchStartY = 0.f;
    private int mTouchSensitivityX = 0;
    private int mTouchSensitivityY = 0;

    // Saved screen position
    private class ViewState {
        /**
         * Only the translation is kept; restore leaves the scale of the newly fitted page as it
         * is.
         */
        private float x = 0f;
        private float y = 0f;
        /**
         * Configuration orientation at save time; restore skips the offsets after a rotation
         * because the view size no longer matches them.
         */
        private int orientation;
        /**
         * Set by save and cleared by restore, so each save is restored at most once.
         */
        private boolean mIsValid;

        ViewState() {
        }

        // Save the current screen state in memory.
        public void save(SCVView view) {
            MLog.d(TAG, "save()");
            mIsValid = true;
            // Reads the outer view's matrix, not the argument, copying out the two translation
            // entries of the 3x3 values.
            float[] tmp = new float[9];
            SCVView.this.mMatrix.getValues(tmp);
            x = tmp[Matrix.MTRANS_X];
            y = tmp[Matrix.MTRANS_Y];
            orientation = SCVView.this.getResources().getConfiguration().orientation;
        }

        // If the orientation is unchanged, only the horizontal and vertical positions of the screen are restored slightly later.
        public void restore() {
            if (!mIsValid) {
                return;
            }
            MLog.d(TAG, "restore()");
            // After a rotation nothing is applied, but the saved state is still discarded just
            // below.
            if (orientation == SCVView.this.getResources().getConfiguration().orientation) {
                Message msg = SCVView.this.mHandler.obtainMessage(MSG_RESTORE_SCREEN, this);
                // The 100 ms delay runs the restore after work already queued on the main thread.
                // A layout pass still pending with isInit false would otherwise reset the
                // translation through refreshScreen.
                SCVView.this.mHandler.sendMessageDelayed(msg, 100);
            }
            mIsValid = false;
        }
    }

    /**
     * Drag offset of the current gesture relative to mPointerStart; mScale is the pinch ratio
     * relative to oldDist, both applied to mSavedMatrix.
     */
    private float mPreX = 0f;
    private float mPreY = 0f;
    private float mScale = 0.f;

    private ViewState mViewState = new ViewState();

    // TouchEvent
    private static final int NONE = 0;    // No action
    private static final int DRAG = 1;    // Drag
    private static final int ZOOM = 2;    // Pinch zoom

    /**
     * What codes handled by ViewHandler. MSG_LONGPRESS is queued on each ACTION_DOWN and removed
     * on a move past the sensitivity, on a second finger lifting and on ACTION_UP.
     */
    private static final int MSG_LONGPRESS = 1;    // Message Hold
    private static final int MSG_RESTORE_SCREEN = 2;    // Message Restore screen
    private static final int MSG_TOUCH_AREA_UPDATE = 100; // One-touch area display event message

    /**
     * Handler built with the default constructor, so it uses the Looper of the thread that
     * constructs the view.
     */
    ViewHandler mHandler = new ViewHandler(this);

    // Member variables related to the drawing of touch regions
    private boolean mShowTouchArea = false;
    /**
     * 1-based index into mTouchAreaRects of the area to highlight, 0 for none; onDraw clears it
     * after drawing the highlight once.
     */
    private int mTouchedAreaNumber = 0;
    /**
     * Rebuilt by updateAreaRects after every layout. List order fixes the 1-based numbers passed
     * to executeUpDownTouchEvent.
     */
    private ArrayList<Rect> mTouchAreaRects = new ArrayList<Rect>();

    LinearLayout mPopupLinear;
    private View mPopupView;
    private PopupWindow mPreviewPopup;
    private AppCompatImageView mZoomImageView;

    // fields related to smart moves
    private final float mSM_ShareValue = 0.1f;         // Paging remaining share value
    /**
     * Fraction of the view width. A page edge hidden by less than 5% counts as reached, and twice
     * this value is the overlap kept between scroll steps. For a 1080 px wide view that is a 54 px
     * threshold and a 108 px overlap.
     */
    private final float mSM_BorderCloseValue = 0.05f;   // The value of how close the Border is to the Border (5%)
    /**
     * Curr is the translation the scroll animation has reached, Next its target and Move the
     * signed step per frame. All are in matrix translation units, so negative values mean the
     * image is shifted left or up.
     */
    private float mSM_CurrX = 0f;
    private float mSM_CurrY = 0f;
    private float mSM_NextX = 0f;
    private float mSM_NextY = 0f;
    private float mSM_MoveX = 0f;
    private float mSM_MoveY = 0f;
    /**
     * Set by runScroll and cleared by every touch, so putting a finger down stops a running smart
     * scroll.
     */
    private boolean mSM_Enable = false;
    /**
     * In a two-page spread, whether the page read first is the one on screen; scrollPage
     * recomputes it from the translation before each scroll.
     */
    boolean mUsingfirstPage = true;

    /**
     * Each frame moves by the view size divided by this value. A 1080 px wide view steps 1080 / 13
     * = 83 px per frame after integer division.
     */
    private final int SMART_MOVE_FRAME = 13;       // Number of split frames per screen
    /**
     * Tells the next runScroll pass whether the step computed in the previous pass still has to be
     * applied.
     */
    boolean mNeedScroll = false;

    public SCVView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);                           // Register touch event
        // MATRIX scale type makes setImageMatrix decide placement; fitImageToView and adjustMatrix
        // switch to FIT_XY only for FIT_SCREEN.
        setScaleType(ScaleType.MATRIX);                     // Change the Scale type of the View
        scv_context = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Start value only; drawFileName and drawIntroMsg set their own text sizes before
        // measuring.
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.view_file_name_font_height));
        mPaddingFileNameBottom = getResources().getDimensionPixelSize(R.dimen.padding_file_name_bottom);
        // Default until updateViewSetting reads the sensitivity preference.
        mVelocityGesture = SCVData.GESTURE_SENSIVILITY_NORMAL;
        mTouchSensitivityX = getResources().getInteger(R.integer.imageview_touchevent_sensitivity_x);
        mTouchSensitivityY = getResources().getInteger(R.integer.imageview_touchevent_sensitivity_y);
        // The magnifier layout is inflated once here, and showMagnifyingGlass reuses its image
        // view on every move.
        mPopupView = View.inflate(context, R.layout.zoompopup, null);
        mPreviewPopup = new PopupWindow(mPopupView);
        mZoomImageView = (AppCompatImageView)mPopupView.findViewById(R.id.img);
        // A non-touchable popup lets the finger's move and up events keep reaching this view while
        // the magnifier is shown.
        mPreviewPopup.setTouchable(false);
        initGestureDetector();

        // Off by default; showMagnifyingGlass turns the drawing cache on only long enough to copy
        // the area under the finger.
        setDrawingCacheEnabled(false);
    }

    /**
     * Must run before the first layout, because updateAreaRects, posted from onLayout, and the
     * touch handlers pass mPrefs to SettingsValues.
     */
    public void init( SharedPreferences prefs) {
        MLog.i(TAG, "init");
        mPrefs = prefs;
    }

    private void initGestureDetector() {
        // The detector only sees events when mEnableGesturePref is true. Returning true from
        // onFling makes onTouch stop, with no drag handling for that event.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Handle horizontal swipe gestures
                MLog.i(TAG, "Math.abs(e1.getY() - e2.getY()) : " + Math.abs(e1.getY() - e2.getY()));
                MLog.i(TAG, "e1.getX() - e2.getX() : " + (e1.getX() - e2.getX()));
                MLog.i(TAG, "velocity : " + Math.abs(velocityX) + "/" + mVelocityGesture);

                // Swipes only page when gesture moves are enabled and the magnifier is not
                // showing.
                if (mSettingsValues.mUseGestureMove && ! mEnableZoomPopup) {
                    // A fling that drifted more than 250 px vertically is rejected, so diagonal
                    // drags do not turn pages.
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                        MLog.i(TAG, "gesture nothing");
                        return false;
                    } else if (mEnableLeftGesture && (e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > mVelocityGesture) {
                        // Left swipe: the finger travelled more than 150 px leftward faster than
                        // mVelocityGesture. It is only allowed when ACTION_DOWN found the image at
                        // its right edge, in scale-to-screen mode, or when the image is narrower
                        // than the view and centred.
                        MLog.i(TAG, "left gesture");

                        // The configured action for a left swipe; EXE_AUTO_GESTURE is resolved
                        // just below from the reading direction.
                        int actionCode = SettingsValues.getActionWithGesture(mPrefs, SCVData.EXE_LEFT_GESTURE);          // Action configured for left gestures

                        // Map the direction-dependent action according to the reading direction
                        String str_direction = SettingsValues.getReadingDirection(mPrefs);
                        // Automatic mapping: a left swipe means next page in left-to-right reading
                        // and previous page otherwise, so the swipe follows the way pages run.
                        if(  actionCode == SCVData.EXE_AUTO_GESTURE ){
                            if( str_direction.equals( getResources().getString( R.string.item_direction_left_to_right ) ) ){
                                actionCode = SCVData.EXE_NEXTPAGE;
                            }else{
                                actionCode = SCVData.EXE_PREVPAGE;
                            }
                        }

                        ((SCVActivity)scv_context).processKeyEvent( actionCode, SCVData.EXE_LEFT_GESTURE );

                        return true;
                    } else if (mEnableRightGesture && (e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > mVelocityGesture) {
                        // Right swipe mirrors the left one. It needs the image at its left edge,
                        // translation 0, or one of the same whole-image cases.
                        MLog.i(TAG, "right gesture");

                        int actionCode = SettingsValues.getActionWithGesture(mPrefs, SCVData.EXE_RIGHT_GESTURE );      // Action configured for right gestures

                        // Map the direction-dependent action according to the reading direction
                        String str_direction = SettingsValues.getReadingDirection(mPrefs);
                        // Mirror of the left-swipe mapping: in left-to-right reading a right swipe
                        // goes back a page.
                        if(  actionCode == SCVData.EXE_AUTO_GESTURE ){
                            if( str_direction.equals( getResources().getString( R.string.item_direction_left_to_right ) ) ){
                                actionCode = SCVData.EXE_PREVPAGE;
                            }else{
                                actionCode = SCVData.EXE_NEXTPAGE;
                            }
                        }

                        ((SCVActivity)scv_context).processKeyEvent( actionCode, SCVData.EXE_RIGHT_GESTURE );
                        return true;
                    } else if ((e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > mVelocityGesture) {
                        // Vertical swipes are only logged. They fall through to return false, so
                        // onTouch handles the event as a normal drag.
                        MLog.i(TAG, "up gesture");
                    } else if ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > mVelocityGesture) {
                        MLog.i(TAG, "down gesture");
                    }
                }
                return false;
            }
        });

        // The detector's own long press is off because MSG_LONGPRESS provides one with the
        // configured duration.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public SCVView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCVView(Context context) {
        this(context, null);
    }

    /**
     * Load the view size at the time of the initial layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout getWidth and getHeight are 0, so the fit made in setImageBitmap
        // can give a zero scale. This refit uses the real size, once per new bitmap.
        if (!isInit) {
            refreshScreen();
            isInit = true;
        }
        // Runs on every layout because the tap areas are cut from the current view size.
        updateAreaRects();
    }

    /**
     * When a new image is set, isInit is reset so the image size is readjusted to the current screen.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Clearing isInit makes the next layout refit the page with the final view size.
        isInit = false;
        refreshScreen();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter is set on every draw, so filter changes show on the next invalidate. A null
        // mDrawFilter draws the page without a filter.
        super.setColorFilter(mDrawFilter);
        super.onDraw(canvas);
        mCanvas = canvas;
        if (isShowIntro) {
            drawIntroMsg();
        }

        if (isShowTitle) {
            drawFileName();
        }

        // Draw Touch Area
        if (mShowTouchArea){
            // The range check guards against rects rebuilt to fewer entries since the touch.
            // Resetting the number below makes the highlight last one draw; the
            // MSG_TOUCH_AREA_UPDATE redraw 100 ms later erases it.
            if( mTouchedAreaNumber > 0 && mTouchAreaRects.size() >= mTouchedAreaNumber ) {
                Rect rect = mTouchAreaRects.get(mTouchedAreaNumber - 1);
                // Cyan at alpha 40 of 255, roughly 16% opacity, so the page stays visible under
                // the highlight.
                Paint p = new Paint();
                p.setColor(Color.CYAN);
                p.setAlpha(40);
                canvas.drawRect(rect, p);
                mTouchedAreaNumber = 0;
            }
        }
    }

    public void updateViewSetting(SettingsValues settings) {
        MLog.d(TAG, "updateSetting");
        // A null argument keeps the previous settings. The sensitivity preference is compared with
        // resource strings, and any value other than high or low selects normal.
        if( settings != null ){
            mSettingsValues = settings;
            mEnableGesturePref = mSettingsValues.mUseGestureMove;

            // Reads mPrefs, so init has to run first.
            String str_gesture_sensitivity = SettingsValues.getGestureSensitivity(mPrefs);
            if (str_gesture_sensitivity.equals(getResources().getString(R.string.value_item_high))) {
                mVelocityGesture = SCVData.GESTURE_SENSIVILITY_HIGH;
            } else if (str_gesture_sensitivity.equals(getResources().getString(R.string.value_item_low))) {
                mVelocityGesture = SCVData.GESTURE_SENSIVILITY_LOW;
            } else {
                mVelocityGesture = SCVData.GESTURE_SENSIVILITY_NORMAL;
            }
        }
    }

    public void refreshScreen() {
        // Filters are rebuilt only when both preferences and settings are known; otherwise
        // mDrawFilter keeps its previous value. Inversion wins over brightness, brightness wins
        // over contrast, and at most one filter is active.
        if( mPrefs != null && mSettingsValues != null ){
            boolean isColorReversal = SettingsValues.isColorReversal(mPrefs);
            boolean isBrightness = SettingsValues.getUseImageBrightness(mPrefs);
            boolean isContrast = SettingsValues.getUseImageContrast(mPrefs);
            mDrawFilter = null;

            if( isColorReversal ){
                makeFilterImageInvert();
            }else{
                if( isBrightness ) {
                    int progress = SettingsValues.getImageBrightnessValue(mPrefs);
                    // A slider at its default value means no filter, so the cleared mDrawFilter
                    // stays null.
                    if( progress != SCVData.PREF_IMAGE_BRIGHTNESS_DEFAULT_VALUE ){
                        makeFilterImageBrightness(true, progress);
                    }
                }else if( isContrast ){
                    int progress = SettingsValues.getImageContrastValue(mPrefs);
                    if( progress != SCVData.PREF_IMAGE_CONTRAST_DEFAULT_VALUE ){
                        makeFilterImageContrast(true, progress);
                    }
                }
            }
        }

        // Clamps the matrix as it stands, records it in mLastAdjustedMatrix and sets the ScaleType
        // for the fit mode. fitImageToView then places the page, unless it returns early without a
        // drawable or in FIT_SCREEN.
        adjustMatrix(mMatrix ,this);
        setImageMatrix(mMatrix);
        fitImageToView();
    }

    /**
     * Set the initial position in the view
     */
    private void fitImageToView() {
        MLog.d(TAG, "fitImageToView");
        // Starts from the current matrix, so FIT_NONE and FIT_KEEP_SCALE keep the existing scale
        // and only the translation is rebuilt.
        float[] matrixValues = new float[9];
        mMatrix.getValues(matrixValues);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int bitmapWidth;
        int bitmapHeight;
        boolean isPortrait;

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        bitmapWidth = drawable.getIntrinsicWidth();
        bitmapHeight = drawable.getIntrinsicHeight();

        float bitmapWidthF = bitmapWidth;
        float bitmapHeightF = bitmapHeight;

        // Translation is reset so every newly fitted page starts at its top-left corner before the
        // centring and alignment below.
        matrixValues[Matrix.MTRANS_X] = 0;
        matrixValues[Matrix.MTRANS_Y] = 0;

        if (mFitMode == FIT_NONE) {
            // FIT_NONE raises a scale below 1:1 back to 1 but keeps a larger zoom.
            if (matrixValues[Matrix.MSCALE_X] < 1) {
                matrixValues[Matrix.MSCALE_X] = 1;
            }

            if (matrixValues[Matrix.MSCALE_Y] < 1) {
                matrixValues[Matrix.MSCALE_Y] = 1;
            }
            setScaleType(ScaleType.MATRIX);
        } else if (mFitMode == FIT_SCREEN){
            // FIT_XY lets the image view stretch the page to the whole view, so the matrix is left
            // untouched.
            setScaleType(ScaleType.FIT_XY);
            return;
        } else if( mFitMode == FIT_KEEP_SCALE){
        } else { //Scaling to fit screen
            // Reached by FIT_WIDTH, FIT_HEIGHT, FIT_AUTO and unknown modes; FIT_KEEP_SCALE skips
            // this block. A square page counts as landscape because the test is strict.
            isPortrait = bitmapWidth < bitmapHeight;

            // Default for unknown modes: landscape pages fit the width and portrait pages fit the
            // height.
            if (!isPortrait) {                  //Landscape layout
                matrixValues[Matrix.MSCALE_X] = viewWidth / bitmapWidthF;
                matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
            } else {                                        //vertical layout(portrait)
                matrixValues[Matrix.MSCALE_X] = viewHeight / bitmapHeightF;
                matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
            }

            switch (mFitMode) {
                case FIT_WIDTH:
                    matrixValues[Matrix.MSCALE_X] = viewWidth / bitmapWidthF;
                    matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                    break;
                case FIT_HEIGHT:
                    matrixValues[Matrix.MSCALE_X] = viewHeight / bitmapHeightF;
                    matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                    break;

                // FIT_AUTO does the opposite of the default. A 800x1200 portrait page in a
                // 1080x1920 view gets scale 1080 / 800 = 1.35, which makes it 1080x1620 and leaves
                // it scrolling vertically.
                case FIT_AUTO:
                    if (isPortrait) {                                   //vertical layout(portrait)
                        matrixValues[Matrix.MSCALE_X] = viewWidth / bitmapWidthF;
                        matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                    } else {                                    //Landscape layout
                        matrixValues[Matrix.MSCALE_X] = viewHeight / bitmapHeightF;
                        matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                    }
                    break;
            }
            setScaleType(ScaleType.MATRIX);
        }

        // Truncated to whole pixels before comparing with the view size.
        int scaledWidth = (int) (bitmapWidth * matrixValues[Matrix.MSCALE_X]);
        int scaledHeight = (int) (bitmapHeight * matrixValues[Matrix.MSCALE_Y]);

        if (scaledWidth < viewWidth) {
            // Narrower pages are centred. In the FIT_AUTO example the 1620 px tall page gets 960 -
            // 810 = 150 px at the top, from the vertical centring below.
            matrixValues[Matrix.MTRANS_X] = (viewWidth / 2f) - (scaledWidth / 2f);         //Center horizontally
        } else {
            // Wider pages start at the left edge unless right alignment is set. A 2160 px page in
            // a 1080 px view then gets translation 1080 - 2160 = -1080, showing its right half.
            if (mAlign == SCVData.VIEW_ALIGN_RIGHT) {                  //Align to the right edge
                matrixValues[Matrix.MTRANS_X] = viewWidth - scaledWidth;
            }
        }

        // Taller pages always start at the top.
        if (scaledHeight < viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = (viewHeight / 2f) - (scaledHeight / 2f);           //Center vertically
        }
        mMatrix.setValues(matrixValues);
        setImageMatrix(mMatrix);
    }

    public void setAlign(int align) {
        mAlign = align;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        AppCompatImageView imageView = (AppCompatImageView) view;

        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return false;
        }

        // Any touch clears the flag that runScroll checks, stopping a smart scroll in progress.
        mSM_Enable = false;

        int viewWidth = getWidth();

        float matrixValues[] = new float[9];
        mMatrix.getValues(matrixValues);

        int bitmapWidth = drawable.getIntrinsicWidth();

        // Scaled page width, used below to tell whether the image sits at its left or right scroll
        // limit.
        int scaleWidth = (int) (bitmapWidth * matrixValues[Matrix.MSCALE_X]);

        if (mEnableGesturePref) {
            if (mGestureDetector != null) {
                // The gesture detector sees each event first. A fling that triggers a page action
                // consumes the event and skips the drag, clamp and matrix update below.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
            }
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                MLog.i(TAG, "onTouch ACTION_DOWN x : " + event.getX() + " y : " + event.getY() + "mEnableOneTouch: "+mEnableOneTouch);
                if( !mEnableOneTouch ) {
                    // Start point for tap detection and the first magnifier position.
                    mZoomX = touchStartX = event.getX();
                    mZoomY = touchStartY = event.getY();
                    mEnableOneTouch = true;
                }

                mEnableLeftGesture = false;
                mEnableRightGesture = false;
                // Translation at which the page's right edge meets the view's right edge. Exact
                // float comparison works because adjustMatrix clamps the translation to exactly
                // this value or to 0. A 2160 px page in a 1080 px view gives -1080.
                int limitTranslateX = viewWidth - scaleWidth;     // Right side limit when scrolling image

                if( matrixValues[Matrix.MTRANS_X] == limitTranslateX ){
                    mEnableLeftGesture = true;
                }

                if( matrixValues[Matrix.MTRANS_X] == 0 ){
                    mEnableRightGesture = true;
                }

                // Scale-to-screen mode and a narrower, centred page can both always swipe either
                // way, since there is nothing to pan.
                if( SettingsValues.getScaleMode( mPrefs ).equals( getResources().getString(R.string.item_scale_screen)) ){
                    mEnableLeftGesture = true;
                    mEnableRightGesture = true;
                }else if ( matrixValues[Matrix.MTRANS_X] > 0 && limitTranslateX > 0 ){
                    mEnableLeftGesture = true;
                    mEnableRightGesture = true;
                }

                Message msg = mHandler.obtainMessage(MSG_LONGPRESS, this);
                // Long press fires after the configured duration unless the finger moves past the
                // sensitivity, a second finger lifts or the finger lifts first.
                mHandler.sendMessageDelayed(msg, mSettingsValues.mLongpressDuration);

                // Snapshot and start point for the drag; each ACTION_MOVE applies the total offset
                // from here.
                mSavedMatrix.set(mMatrix);
                mPointerStart.set(event.getX(), event.getY());
                mMode = DRAG;

                // Finds the first area containing the finger, draws its highlight now and queues a
                // redraw 100 ms later that clears it.
                if(mShowTouchArea) {
                    mTouchedAreaNumber = 0;
                    for (int i = 0; i < mTouchAreaRects.size(); i++) {
                        if (mTouchAreaRects.get(i).contains((int) event.getX(), (int) event.getY())) {
                            mTouchedAreaNumber = i + 1;
                            msg = mHandler.obtainMessage(MSG_TOUCH_AREA_UPDATE, this);
                            mHandler.sendMessageDelayed(msg, 100);
                            invalidate();
                            break;
                        }
                    }
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Zoom only starts with the fingers more than 10 px apart. Fingers 200 px apart
                // that spread to 300 px give mScale 1.5 around their midpoint.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    mSavedMatrix.set(mMatrix);
                    midPoint(mZoomMidPoint, event);
                    mMode = ZOOM;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                // Setting NONE stops the finger left on screen from panning or zooming until a new
                // ACTION_DOWN takes fresh snapshots.
                mHandler.removeMessages(MSG_LONGPRESS);
                mMode = NONE;
                break;

            case MotionEvent.ACTION_MOVE: {
                MLog.i(TAG, "onTouch ACTION_MOVE x : " + event.getX() + " y : " + event.getY() + "mEnableOneTouch: " +mEnableOneTouch);
                // While the magnifier is up it follows the finger and returns early, skipping the
                // pan and the clamp.
                if( mEnableZoomPopup ){
                    mZoomX = event.getX();
                    mZoomY = event.getY();
                    showMagnifyingGlass();
                    return true;
                }

                // Moving past the sensitivity on either axis turns the tap into a drag and cancels
                // the pending long press.
                if( mEnableOneTouch && (Math.abs(touchStartX - event.getX()) > mTouchSensitivityX || Math.abs(touchStartY - event.getY()) > mTouchSensitivityY)  ){
                    mEnableOneTouch = false;

                    MLog.i(TAG, "mTouchSensitivityX (target:current): "+mTouchSensitivityX + ":" +Math.abs(touchStartX - event.getX()));
                    MLog.i(TAG, "mTouchSensitivityY (target:current): "+mTouchSensitivityY + ":" +Math.abs(touchStartY - event.getY()));

                    mHandler.removeMessages(MSG_LONGPRESS);
                }

                if (mMode == DRAG) {
                    // Offset since ACTION_DOWN applied to the snapshot; adjustMatrix below then
                    // stops the page at its edges.
                    mPreX = event.getX() - mPointerStart.x;
                    mPreY = event.getY() - mPointerStart.y;
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postTranslate(mPreX, mPreY);
                } else if (mMode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        mMatrix.set(mSavedMatrix);
                        // Ratio of the current to the starting finger distance, applied to the
                        // snapshot around the midpoint fixed at the second finger down.
                        mScale = newDist / oldDist;
                        mMatrix.postScale(mScale, mScale, mZoomMidPoint.x, mZoomMidPoint.y);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:  {
                MLog.i(TAG, "onTouch ACTION_UP x : " + event.getX() + " y : " + event.getY() + " mEnableOneTouch: "+mEnableOneTouch);
                if( mEnableOneTouch ){
                    // A tap runs the action of each area containing the lift point, numbered from
                    // 1. Rect.contains excludes right and bottom edges, and the rects do not
                    // overlap, so at most one action runs. A tap on a skipped boundary row or
                    // column runs none.
                    for( int i = 0; i < mTouchAreaRects.size(); i++ ) {
                        MLog.i(TAG, "mTouchAreaRects: "+mTouchAreaRects.toString());
                        if (mTouchAreaRects.get(i).contains((int) event.getX(), (int) event.getY())) {
                            ((SCVActivity) scv_context).executeUpDownTouchEvent(i + 1);   // Actual action execution event
                        }
                    }
                    mEnableOneTouch = false;
                }

                // Lifting the finger ends the magnifier session.
                if( mEnableZoomPopup ){
                    hidePreview();
                    mEnableZoomPopup = false;
                }

                // Redraw so any touch-area highlight is cleared.
                if( mShowTouchArea ) {
                    invalidate();
                    mTouchedAreaNumber = 0;
                }
                mHandler.removeMessages(MSG_LONGPRESS);
                mMode = NONE;
                break;
            }
        }

        // Each event that gets this far ends with a clamp, so drags past an edge stop at the edge
        // and zooms past 10x revert.
        adjustMatrix( mMatrix, imageView );
        imageView.setImageMatrix(mMatrix);

        return true;
    }

    /**
     *  Distance between two points detected by the event
     */
    private float spacing(MotionEvent event) {
        MLog.i(TAG, "spacing");
        // Uses pointer indices 0 and 1, so it needs at least two pointers. Points (0,0) and
        // (300,400) are 500 px apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The midpoint between the two points detected by the event
     */
    private void midPoint(PointF point, MotionEvent event) {
        MLog.i(TAG, "midPoint");
        // Average of the first two pointers; (0,0) and (300,400) give (150,200).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void adjustMatrix( Matrix pMatrix, AppCompatImageView pImageView ){
        int viewWidth = pImageView.getWidth();
        int viewHeight = pImageView.getHeight();
        boolean isPortrait;

        float matrixValues[] = new float[9];
        pMatrix.getValues(matrixValues);

        // Values of the last adjusted matrix
        float lastAdjustedValues[] = new float[9];
        // Last accepted values, used as the fallback when the zoom cap below is exceeded.
        mLastAdjustedMatrix.getValues(lastAdjustedValues);

        Drawable drawable = pImageView.getDrawable();
        if (drawable == null) {
            return;
        }

        int bitmapWidth = drawable.getIntrinsicWidth();
        int bitmapHeight = drawable.getIntrinsicHeight();

        float bitmapWidthF = bitmapWidth;
        float bitmapHeightF = bitmapHeight;

        // Get image size after pinch zoom
        int scaleWidth = (int) (bitmapWidth * matrixValues[Matrix.MSCALE_X]);
        int scaleHeight = (int) (bitmapHeight * matrixValues[Matrix.MSCALE_Y]);

        // Horizontal limit after dragging
        if( matrixValues[Matrix.MTRANS_X] < viewWidth - scaleWidth ){
            matrixValues[Matrix.MTRANS_X] = viewWidth - scaleWidth;
        }
        // vertical limit after dragging
        if( matrixValues[Matrix.MTRANS_Y] < viewHeight - scaleHeight ){
            matrixValues[Matrix.MTRANS_Y] = viewHeight - scaleHeight;
        }
        // Left Limit after Drag
        if( matrixValues[Matrix.MTRANS_X] > 0 ){
            matrixValues[Matrix.MTRANS_X] = 0;
        }
        // Upper Limit After Dragging
        if( matrixValues[Matrix.MTRANS_Y] > 0 ){
            matrixValues[Matrix.MTRANS_Y] = 0;
        }
        // Image Zoom Limits
        if( matrixValues[Matrix.MSCALE_X] > 10 || matrixValues[Matrix.MSCALE_Y] > 10 ){
            matrixValues[Matrix.MSCALE_X] = lastAdjustedValues[Matrix.MSCALE_X];
            matrixValues[Matrix.MSCALE_Y] = lastAdjustedValues[Matrix.MSCALE_Y];
            matrixValues[Matrix.MTRANS_X] = lastAdjustedValues[Matrix.MTRANS_X];
            matrixValues[Matrix.MTRANS_Y] = lastAdjustedValues[Matrix.MTRANS_Y];
        }

        if (mFitMode == FIT_NONE) {
            // FIT_NONE only enforces a floor of 1:1 and keeps any translation clamped above.
            if (matrixValues[Matrix.MSCALE_X] < 1) {
                matrixValues[Matrix.MSCALE_X] = 1;
            }

            if (matrixValues[Matrix.MSCALE_Y] < 1) {
                matrixValues[Matrix.MSCALE_Y] = 1;
            }
            setScaleType(ScaleType.MATRIX);
        } else if (mFitMode == FIT_SCREEN ){
            // Returns before setValues, so neither the matrix nor mLastAdjustedMatrix changes in
            // FIT_SCREEN.
            setScaleType(ScaleType.FIT_XY);    //Fit to screen
            return;
        } else{ //Scaling to fit screen
            // Refit only when the image is smaller than the view in both directions
            if( scaleWidth < viewWidth && scaleHeight < viewHeight ){
                // Same landscape, portrait and mode rules as fitImageToView.
                isPortrait = bitmapWidth < bitmapHeight;

                if (!isPortrait) {                  //Landscape layout
                    matrixValues[Matrix.MSCALE_X] = viewWidth / bitmapWidthF;
                    matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                } else {                                        //vertical layout(portrait)
                    matrixValues[Matrix.MSCALE_X] = viewHeight / bitmapHeightF;
                    matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                }

                switch (mFitMode) {
                    case FIT_WIDTH:
                        matrixValues[Matrix.MSCALE_X] = viewWidth / bitmapWidthF;
                        matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                        break;
                    case FIT_HEIGHT:
                        matrixValues[Matrix.MSCALE_X] = viewHeight / bitmapHeightF;
                        matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                        break;

                    case FIT_AUTO:
                        if (isPortrait) {                                   //vertical layout(portrait)
                            matrixValues[Matrix.MSCALE_X] = viewWidth / bitmapWidthF;
                            matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                        } else {                                    //Landscape layout
                            matrixValues[Matrix.MSCALE_X] = viewHeight / bitmapHeightF;
                            matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
                        }
                        break;
                }
            }
            setScaleType(ScaleType.MATRIX);
        }

        // Readjust the image size after fitting it to the screen.
        int scaledWidth = (int) (bitmapWidth * matrixValues[Matrix.MSCALE_X]);
        int scaledHeight = (int) (bitmapHeight * matrixValues[Matrix.MSCALE_Y]);

        if (scaledWidth < viewWidth) {
            matrixValues[Matrix.MTRANS_X] = (viewWidth / 2f) - (scaledWidth / 2f);     // Center horizontally
        }

        if (scaledHeight < viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = (viewHeight / 2f) - (scaledHeight / 2f);       // Center vertically
        }

        pMatrix.setValues(matrixValues);

        // Update the backups of the previous screen settings.
        mLastAdjustedMatrix.set(pMatrix);
    }

    public void setFitMode(int pMode) {
        // Only stored; it takes effect at the next refreshScreen or adjustMatrix call.
        mFitMode = pMode;
    }

    private void drawFileName(){
        // Only meaningful inside onDraw, where mCanvas is current. Missing strings skip the title.
        if (mPaint == null || mCanvas == null || mPageName == null || mPageInfo == null ){
            return;
        }

        int divisor = 0;
        String addon = "";
        String pageName = mPageName;
        int fileLength = pageName.length();
        int width = getWidth();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);
        mPaint.setTextSize( scv_context.getResources().getDimension(R.dimen.imageview_filename_text_size) );
        mPaint.setColor(scv_context.getResources().getColor(R.color.file_name_outside_color));
        // Width of the full name plus page info, compared with the view width below.
        float textSize = mPaint.measureText(pageName + mPageInfo );
        try {
            float marginx;
            // Drops one character from the end of the name per pass and measures it with "..."
            // until the text fits. If the name runs out and the text still does not fit, substring
            // throws, the catch below logs it and no title is drawn.
            while (textSize > width) {
                addon="...";
                divisor++;
                pageName = pageName.substring(0, fileLength-(divisor));
                textSize = mPaint.measureText(pageName + "..." + mPageInfo );
            }

            // Centred horizontally, with the baseline mPaddingFileNameBottom above the view's
            // bottom.
            marginx = (getMeasuredWidth() - textSize) / 2;
            float marginy = getMeasuredHeight() - mPaddingFileNameBottom;
            // Drawn twice, a 2 px stroke in the outside colour and then a fill in the inside
            // colour on top, giving outlined text that stands out on light and dark pages.
            mCanvas.drawText(pageName + addon + mPageInfo, marginx, marginy, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(scv_context.getResources().getColor(R.color.file_name_inside_color));
            mCanvas.drawText(pageName + addon + mPageInfo, marginx, marginy, mPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawIntroMsg(){
        if (mPaint == null || mCanvas == null){
            return;
        }

        // Vertical middle of the view, around which the intro block is placed.
        float margin = getMeasuredHeight()/2;

        String app_name = getResources().getString(R.string.common_app_name);

        try
        {
            // Appends the installed version name; if the lookup fails only the app name is shown.
            app_name = app_name + " " + scv_context.getPackageManager().getPackageInfo(scv_context.getPackageName(), 0 ).versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }

        String msg1 = getResources().getString(R.string.intro_msg01);
        String str_touch_action = getResources().getString(R.string.intro_msg02);
        String msg3 = getResources().getString(R.string.help_msg_touch_layout);
        String  msg4 = getResources().getString(R.string.intro_msg04);

        // Check the screen touch action setting
        int touchLayout = SettingsValues.getTouchLayout( mPrefs );
        int action_string_id = R.string.touch_layout_buttons;
        switch( touchLayout ) {
            case 0:
                action_string_id = R.string.touch_layout_screen;
                break;
            case 2:
                action_string_id = R.string.touch_layout_21_area;
                break;
            case 3:
                action_string_id = R.string.touch_layout_22_area;
                break;
            case 4:
                action_string_id = R.string.touch_layout_4_area;
                break;
            case 5:
                action_string_id = R.string.touch_layout_6_area;
                break;
            default:
                break;
        }
        String action_string = getResources().getString(action_string_id);
        str_touch_action = str_touch_action + " " + action_string;

        mPaint.setTextSize( scv_context.getResources().getDimension(R.dimen.imageview_intro_text_size) );
        mPaint.setColor(scv_context.getResources().getColor(R.color.file_name_outside_color));

        float textMarginHeight = getResources().getDimension(R.dimen.imageview_intro_margin_height );
        Bitmap bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.scviewer_icon);

        // Icon centred horizontally, its top three line heights above the middle; each text line
        // below goes one line height lower, centred on its own measured width.
        float marginx = (getMeasuredWidth() - bitmap.getWidth() )/2;
        float marginy = margin - textMarginHeight * 3;

        mCanvas.drawBitmap(bitmap,marginx, marginy, mPaint);

        marginy = marginy + bitmap.getHeight();

        float textSize = mPaint.measureText(app_name);
        marginx = (getMeasuredWidth() - textSize) / 2;
        marginy = marginy + textMarginHeight;

        mCanvas.drawText(app_name, marginx, marginy, mPaint);

        textSize = mPaint.measureText(msg1);
        marginx = (getMeasuredWidth() - textSize) / 2;
        marginy = marginy + textMarginHeight;
        mCanvas.drawText(msg1, marginx, marginy, mPaint);

        textSize = mPaint.measureText(str_touch_action);
        marginx = (getMeasuredWidth() - textSize) / 2;
        marginy = marginy + textMarginHeight;
        mCanvas.drawText(str_touch_action, marginx, marginy, mPaint);

        textSize = mPaint.measureText(msg3);
        marginx = (getMeasuredWidth() - textSize) / 2;
        marginy = marginy + textMarginHeight;
        mCanvas.drawText(msg3, marginx, marginy, mPaint);

        textSize = mPaint.measureText(msg4);
        marginx = (getMeasuredWidth() - textSize) / 2;
        marginy = marginy + textMarginHeight;
        mCanvas.drawText(msg4, marginx, marginy, mPaint);
    }

    public void setLoadingCircle( boolean flag ) {
    }

    public void setBottomString( boolean isShowTitle, String fileName, String pageNoString ){
        // Neither this setter nor setIntroMsg invalidates; the text appears on the next draw.
        this.isShowTitle = isShowTitle;
        this.mPageName = fileName;
        this.mPageInfo = pageNoString;
    }

    public void setIntroMsg( boolean isShowIntro ){
        this.isShowIntro = isShowIntro;
        // Enabling the intro also turns the title on with empty name and page strings.
        if( isShowIntro ) {    // If "Display guide message" is enabled
            setBottomString( true, "", "");
        }
    }

    private void showMagnifyingGlass(){
        AppCompatImageView iv = mZoomImageView;
        PopupWindow popup = mPreviewPopup;
        // Magnifier size in tenths of the view dimension; the position is 0 for automatic or 1 to
        // 6.
        int zoomSize = mSettingsValues.mMagnifyingGlassSize;
        int magnifyingGlassPosition = mSettingsValues.mMagnifyGlassPosition;
        // Added to the popup's vertical offset before it is shown.
        int statusbar_height = ((SCVActivity)scv_context).getStatusBarHeight();

        buildDrawingCache();
        int w = getWidth();
        int h = getHeight();

        Bitmap temBmp = getDrawingCache();

        if( temBmp == null ){
            return;
        }

        // Setting process when automatic position setting
        if( magnifyingGlassPosition == 0 ){
            if ( w > h ){           // When the view is wider than it is tall
                magnifyingGlassPosition = 4;
            }else{
                magnifyingGlassPosition = 1;
            }
        }

        // Set popup window size
        int popupw = w;
        int popuph = h;

        // Positions 1 to 3 use a full-width strip and 4 to 6 a full-height strip. A 1920 px tall
        // view with size 4 gives a 1920 * 4 / 10 = 768 px strip.
        switch( magnifyingGlassPosition ){
            case 0:     // Automatic
            case 1:
            case 2:
            case 3:
                popupw = getWidth();
                popuph = getHeight() * zoomSize / 10;
                break;
            case 4:
            case 5:
            case 6:
                popupw = getWidth() * zoomSize / 10;
                popuph = getHeight();
                break;
        }

        float displayPositionThreshold = 0;

        // Set display position threshold
        switch( magnifyingGlassPosition ){
            case 0:     // Automatic
            case 1:
                displayPositionThreshold = h / 2.2f;
                break;
            case 2:
                break;
            case 3:
                displayPositionThreshold = h;
                break;
            case 4:
                displayPositionThreshold = w / 2.2f;
                break;
            case 5:
                break;
            case 6:
                displayPositionThreshold = w;
                break;
        }

        // Height-to-width ratio of the popup, so the copied area has the same shape.
        float sizerate = popuph / (float) popupw;

        popup.setWidth(popupw);
        popup.setHeight(popuph);

        int left;
        int top;

        // The copied area is half the popup's width. A 1080x768 popup copies a 540x384 region
        // centred on the finger.
        float sourceWidth = popupw / 2f;                   // Width of the magnified source area
        float sourceHeight = sourceWidth * sizerate;    // height size
        float x = mZoomX - (sourceWidth / 2);
        // Keeps the region inside the view. A finger at x=100 with a 540 px region gives x=-170,
        // so left becomes 0.
        if (x < 0) {
            left = 0;
        } else if (x + sourceWidth > getWidth()) {
            left = (int) (w - sourceWidth);
        } else {
            left = (int) (mZoomX - sourceWidth / 2);
        }

        float y = mZoomY - (sourceHeight / 2);
        if (y < 0) {
            top = 0;
        } else if (y + sourceHeight > getHeight()) {
            top = (int) (h - sourceHeight);
        } else {
            top = (int) (mZoomY - (sourceHeight / 2));
        }

        setDrawingCacheEnabled(true);
        Bitmap dstBmp0 = getDrawingCache();

        if( dstBmp0 == null ){
            return;
        }

        // Copies the region from the drawing cache; the clamping above keeps it inside the cache
        // bitmap, which createBitmap requires.
        Bitmap dstBmp = Bitmap.createBitmap(dstBmp0, left, top, (int) (sourceWidth), (int) (sourceHeight));
        iv.setImageBitmap(dstBmp);
        setDrawingCacheEnabled(false);

        // Popup window position on screen
        int offs_x = 0;
        int offs_y = 0;

        switch( magnifyingGlassPosition ){
            case 0:     // Automatic
            case 1:
            case 2:
            case 3:
                // The popup goes to the far side when the finger is on the near side of the
                // threshold, so it does not cover the finger.
                if (mZoomY < displayPositionThreshold) {
                    offs_y = h - popuph;
                }
                break;
            case 4:
            case 5:
            case 6:
                if (mZoomX < displayPositionThreshold) {
                    offs_x = w - popupw;
                }
                break;
        }
        offs_y = offs_y + statusbar_height;

        // An open popup is moved in place; otherwise it is shown relative to this view's window.
        if (popup.isShowing()) {
            popup.update(offs_x, offs_y, popup.getWidth(), popup.getHeight());
        } else {
            popup.showAtLocation(this, Gravity.NO_GRAVITY, offs_x, offs_y);
        }

        iv.setVisibility(View.VISIBLE);
    }

    // Close popup window
    private void hidePreview() {
        if (mPreviewPopup.isShowing()) {
            mPreviewPopup.dismiss();
        }
    }

    public void restoreView() {
        mViewState.restore();
    }

    public void backupView() {
        // Positions are only saved in keep-scale mode. In other modes restoreView can only apply
        // an earlier save that has not yet been restored.
        if( SettingsValues.getScaleMode(mPrefs).equals(getResources().getString(R.string.item_scale_keep))) {
            mViewState.save( this );
        }
    }

    private void restoreScreen() {
        float[] tmp = new float[9];
        mMatrix.getValues(tmp);

        // Only the translation is replaced, and adjustMatrix is not called, so the new page keeps
        // its fitted scale at the saved offsets.
        tmp[Matrix.MTRANS_X] = mViewState.x;
        tmp[Matrix.MTRANS_Y] = mViewState.y;

        mMatrix.setValues(tmp);
        setImageMatrix(mMatrix);
    }

    public Matrix getMatrixInfo() {
        return mMatrix;
    }

    public void setMatrixInfo(Matrix matrix) {
        // Keeps the caller's object itself, so later pans and zooms change that matrix too.
        mMatrix = matrix;
        setImageMatrix(mMatrix);
    }

    private GestureDetector mGestureDetector;

    /**
     * Swipe thresholds in pixels: minimum travel along the swipe and maximum vertical drift.
     */
    private static final int SWIPE_MIN_DISTANCE = 150;
    private static final int SWIPE_MAX_OFF_PATH = 250;

    public void updateAreaRects() {
        // Posted so the rects are cut after layout finishes, with the final size, on the view's
        // thread.
        post(new Runnable() {
            public void run() {
                int area_width = getWidth();
                int area_height = getHeight();
                mTouchAreaRects.clear();

                // Read the user-selected one-touch area event settings.
                int work_touch_layout = SettingsValues.getTouchLayout(mPrefs);
                // The highlight setting is stored per touch layout.
                mShowTouchArea = SettingsValues.getVisibilityAreaWithLayout(mPrefs, work_touch_layout);

                // Build the touch areas for the selected layout
                switch (work_touch_layout) {
                    // Layouts 0 and 1 use one area covering the view. Unknown values leave the
                    // list empty, so taps run nothing and nothing is highlighted.
                    case 0:
                    case 1:       // Read screen touches with a single layout
                        Rect rect = new Rect(0, 0, area_width, area_height);        // Draw a square the size of the screen.
                        mTouchAreaRects.add(rect);
                        break;

                    case 2:      // Divide the screen into left and right two areas.
                        rect = new Rect(0, 0, area_width / 2, area_height);         // Left side of the screen
                        mTouchAreaRects.add(rect);
                        Rect rect1 = new Rect((area_width / 2), 0, area_width, area_height);        // Right side of the screen
                        mTouchAreaRects.add(rect1);
                        break;

                    case 3:      // Divide the screen into top and bottom two areas.
                        rect = new Rect(0, 0, area_width, (area_height / 2));       // Upper half of the screen
                        mTouchAreaRects.add(rect);
                        // From here on, second halves and thirds start one pixel past the
                        // boundary, so the boundary row or column belongs to no area.
                        rect1 = new Rect(0, (area_height / 2) + 1, area_width, area_height);     // Lower half of the screen
                        mTouchAreaRects.add(rect1);
                        break;

                    case 4:      // Split the screen into four areas.
                        // Top Left Area
                        rect = new Rect(0, 0, (area_width / 2), (area_height / 2));
                        mTouchAreaRects.add(rect);
                        // Top-right region
                        rect1 = new Rect((area_width / 2) + 1, 0, area_width, (area_height / 2));
                        mTouchAreaRects.add(rect1);
                        // Bottom-left area
                        Rect rect2 = new Rect(0, (area_height / 2) + 1, (area_width / 2), area_height);
                        mTouchAreaRects.add(rect2);
                        // Bottom-right region
                        Rect rect3 = new Rect((area_width / 2) + 1, (area_height / 2) + 1, area_width, area_height);
                        mTouchAreaRects.add(rect3);
                        break;

                    case 5:      // Split the screen into six areas.
                        // Top Left Area
                        rect = new Rect(0, 0, (area_width / 2), (area_height / 3));
                        mTouchAreaRects.add(rect);

                        // Top-right area
                        rect1 = new Rect((area_width / 2) + 1, 0, area_width, (area_height / 3));
                        mTouchAreaRects.add(rect1);

                        // Middle left region
                        rect2 = new Rect(0, (area_height / 3) + 1, (area_width / 2), (area_height / 3) * 2);
                        mTouchAreaRects.add(rect2);

                        // Middle-right area
                        rect3 = new Rect((area_width / 2) + 1, (area_height / 3) + 1, area_width, (area_height / 3) * 2);
                        mTouchAreaRects.add(rect3);

                        // Lower left region
                        Rect rect4 = new Rect(0, (area_height / 3) * 2 + 1, (area_width / 2), area_height);
                        mTouchAreaRects.add(rect4);

                        // Lower right region
                        Rect rect5 = new Rect((area_width / 2) + 1, (area_height / 3) * 2 + 1, area_width, area_height);
                        mTouchAreaRects.add(rect5);
                        break;
                }
            }
        });
    }

    /**
     * Built by the makeFilter methods and applied in onDraw; null means the page is drawn
     * unfiltered.
     */
    private ColorMatrixColorFilter mDrawFilter;

    public void applyImageFilter(int filterId, int progress) {
        // Other filter ids leave the current filter unchanged but still redraw.
        if( filterId == SCVData.FILTER_TYPE_IMAGE_BRIGHTNESS ){
            makeFilterImageBrightness(true, progress);
        }else if( filterId == SCVData.FILTER_TYPE_IMAGE_CONTRAST){
            makeFilterImageContrast(true, progress);
        }
        invalidate();
    }

    public void applyImageInvert(){
        makeFilterImageInvert( );
        invalidate();
    }

    // Generates the color inversion filter.
    private void makeFilterImageInvert( ){
        // Each colour channel becomes 255 minus itself and alpha is kept, so 200 turns into 55.
        ColorMatrix cm = new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0
        });
        mDrawFilter = new ColorMatrixColorFilter(cm);
    }

    // Adjust brightness by image filter
    private void makeFilterImageBrightness(boolean sign, int progress) {
        MLog.i(TAG, "makeFilterImageBrightness()");
        // Cleared first, so a false sign leaves no filter at all.
        mDrawFilter = null;

        int brightValue = 0;
        if (sign) {
            // Offset added to every channel, in integer arithmetic. Progress 49 gives 0, 99 gives
            // 50 * 255 / 100 = 127, and 0 gives -124.
            brightValue = (progress - 49) * 255 / 100;
        }
        float bright = brightValue;     // Set to no gain(1) and a bias of bright
        if( sign ){
            ColorMatrix cm = new ColorMatrix(new float[]{
                    1, 0, 0, 0, bright,
                    0, 1, 0, 0, bright,
                    0, 0, 1, 0, bright,
                    0, 0, 0, 1, 0
            });
            mDrawFilter = new ColorMatrixColorFilter(cm);
        }
    }

    // Adjusting the contrast by image filter
    private void makeFilterImageContrast( boolean sign, int progress ){
        MLog.i(TAG, "makeFilterImageContrast()");
        mDrawFilter = null;

        float contrast = 0f;
        if( sign ) {
            // Progress 99 gives gain 1, 149 gives 2 and 49 gives 0, which flattens every pixel to
            // mid grey.
            contrast = ((progress - 99)/ 50f) + 1;
        }
        // Keeps mid grey fixed: 127.5 * contrast + translate = 127.5 for any gain. Gain 2 gives
        // translate -127.5.
        float translate = (-.5f * contrast + .5f) * 255.f;


        if( sign ) {
            ColorMatrix cm = new ColorMatrix(new float[]{
                    contrast, 0, 0, 0, translate,
                    0, contrast, 0, 0, translate,
                    0, 0, contrast, 0, translate,
                    0, 0, 0, 1, 0
            });
            mDrawFilter = new ColorMatrixColorFilter(cm);
        }
    }

    /**
     * Smart Scroll
     * @param mergePageCount merged page count
     * @return true if a scroll was started
     */
    public boolean scrollPage( int scroll_command, int mergePageCount ) {
        MLog.d(TAG, "displaySmartPage cmd: " + scroll_command + " mergePageCount: "+mergePageCount);

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }

        float matrixValues[] = new float[9];
        mMatrix.getValues(matrixValues);

        // Starts from the real matrix, so a manual pan since the last scroll is taken into
        // account.
        mSM_NextX = mSM_CurrX = matrixValues[Matrix.MTRANS_X];
        mSM_NextY = mSM_CurrY = matrixValues[Matrix.MTRANS_Y];

        int bitmapWidth = drawable.getIntrinsicWidth();
        int bitmapHeight = drawable.getIntrinsicHeight();

        // Image Size After Zoom
        int scaleWidth = (int) (bitmapWidth * matrixValues[Matrix.MSCALE_X]);
        int scaleHeight = (int) (bitmapHeight * matrixValues[Matrix.MSCALE_Y]);

        String str_direction = SettingsValues.getReadingDirection(mPrefs);

        // Calculate paging area
        int smartPageFrameX = (int) (getWidth() * (mSM_BorderCloseValue * 2));
        int smartPageFrameY = (int) (getHeight() * (mSM_BorderCloseValue * 2));

        // Do not move the pages of the image scaled to the screen.
        if( scaleWidth == getWidth() && scaleHeight == getHeight() ){
            return false;

            // Single tall page, or image as wide as the view: scroll it as one page
        }else if( mergePageCount == 1 && ((bitmapHeight / (float) bitmapWidth) > 1.1f ) || scaleWidth == getWidth() ) {
            return scroll_OnePage( scroll_command, str_direction, scaleWidth, scaleHeight, 0, smartPageFrameX, smartPageFrameY, false );
        }

        // Two-page spread
        int oneDisplayInWidth = scaleWidth / 2;
        // Screen x of the spread's centre line, compared with its distance to the view's right
        // edge. With a 1080 px view and a 2160 px spread, translation 0 gives 1080 against 0, so
        // the left page counts as current, while -1080 gives 0 against 1080.
        float curPageCenterX = (float)oneDisplayInWidth + mSM_CurrX;
        float leftScreenInWidth = (float) getWidth() - curPageCenterX;

        if( str_direction.equals(getResources().getString(R.string.item_direction_left_to_right)) ){            // left-to-right reading direction
            mUsingfirstPage = curPageCenterX > leftScreenInWidth;
        }else{             // To right-to-left reading direction
            mUsingfirstPage = curPageCenterX < leftScreenInWidth;
        }

        float tgtX = 0f;
        // In left-to-right reading, the offset passed to scroll_OnePage is the current page's left
        // edge within the spread: 0 for the left page, half the width for the right page.
        if( str_direction.equals(getResources().getString(R.string.item_direction_left_to_right)) ){            // left-to-right reading direction
            if( mUsingfirstPage ){
                tgtX = 0;
            }else{
                tgtX = oneDisplayInWidth;
            }
        }else{                                      // To right-to-left reading direction
            if( mUsingfirstPage ){
                tgtX = -(scaleWidth-getWidth());
            }else{
                tgtX = -(oneDisplayInWidth-getWidth());
            }
        }

        // Scrolls within the current half, treated as a page of half the spread's width.
        boolean isScrolled = scroll_OnePage( scroll_command, str_direction, oneDisplayInWidth, scaleHeight, (int)tgtX, smartPageFrameX, smartPageFrameY, true );

        // The current page has no room left. In left-to-right reading, next moves from the left
        // page to the top of the right page at -half; previous returns false so the caller can
        // change page.
        if( !isScrolled && mUsingfirstPage ){
            if( str_direction.equals(getResources().getString(R.string.item_direction_left_to_right)) ){            // In case of left-to-right reading direction
                if( scroll_command == SCVData.EXE_NEXT_SCROLL ){
                    mUsingfirstPage = false;
                    mSM_NextX = -(oneDisplayInWidth);
                    mSM_NextY = 0;
                    mSM_MoveX = -getSM_MoveUnitX();
                    mSM_MoveY = getSM_MoveUnitY();
                    runScroll();

                    return true;
                }else{
                    return false;
                }
            }else{                                  // In case of right-to-left reading direction
                // In right-to-left reading the second page is the left half. -(half - view width)
                // lines its right edge up with the view's right edge, 0 for a 1080 px half in a
                // 1080 px view.
                if( scroll_command == SCVData.EXE_NEXT_SCROLL ){
                    mUsingfirstPage = false;
                    mSM_NextX = -(oneDisplayInWidth-getWidth());
                    mSM_NextY = 0;
                    mSM_MoveX = getSM_MoveUnitX();
                    mSM_MoveY = getSM_MoveUnitY();
                    runScroll();

                    return true;
                }else{
                    return false;
                }
            }
        }else if( !isScrolled && !mUsingfirstPage ){
            if( str_direction.equals(getResources().getString(R.string.item_direction_left_to_right)) ){            // In case of left-to-right reading direction
                if( scroll_command != SCVData.EXE_NEXT_SCROLL ){
                    mUsingfirstPage = true;
                    mSM_NextX = -(oneDisplayInWidth-getWidth());
                    mSM_NextY = -(scaleHeight - getHeight() );
                    mSM_MoveX = getSM_MoveUnitX();
                    mSM_MoveY = -getSM_MoveUnitY();
                    runScroll();

                    return true;
                }else{
                    return false;
                }
            }else{                                  // In case of right-to-left reading direction
                if( scroll_command != SCVData.EXE_NEXT_SCROLL ){
                    mUsingfirstPage = true;
                    mSM_NextX = -(oneDisplayInWidth);
                    mSM_NextY = -(scaleHeight - getHeight() );
                    mSM_MoveX = -getSM_MoveUnitX();
                    mSM_MoveY = -getSM_MoveUnitY();
                    runScroll();

                    return true;
                }else{
                    return false;
                }
            }
        }else{
            // scroll_OnePage already started a scroll inside the current page.
            return true;
        }
    }

    // Parallel movement
    private void panBy(float dx, float dy) {
        MLog.e(TAG, "panBy x: " + dx + " y: " + dy);

        // Each animation step passes through adjustMatrix, so overshooting steps stop at the page
        // edges. mSM_CurrX and Y are not read back from the clamped matrix.
        mMatrix.postTranslate(dx, dy);
        adjustMatrix( mMatrix, this );
        setImageMatrix(mMatrix);
    }

    // Return Smart Move Unit Movement X Value
    private int getSM_MoveUnitX() {
        // View size divided by SMART_MOVE_FRAME, truncated; the Y unit works the same from the
        // height.
        return getWidth() / SMART_MOVE_FRAME;
    }

    // return smart move unit Y value
    private int getSM_MoveUnitY() {
        return getHeight() / SMART_MOVE_FRAME;
    }

    /**
     * Scroll within one page.
     * @return false if the page is already at its end in the requested direction
     */
    private boolean scroll_OnePage( int scroll_command, String str_direction, int scaleWidth, int scaleHeight, int centerOffset, int smartPageFrameX, int smartPageFrameY, boolean isMergePage ) {

        // Border threshold, also used for the vertical checks
        float pagePercentWidth = (float) getWidth() * mSM_BorderCloseValue;

        mSM_MoveX = 0;
        mSM_MoveY = 0;

        boolean moveVertically = false;       // Horizontal end reached, move vertically

        if( scroll_command == SCVData.EXE_NEXT_SCROLL ){             // page down
            // Scroll Left and Right
            if( str_direction.equals(getResources().getString(R.string.item_direction_left_to_right)) ){               // In case of left-to-right reading direction
                // Width of the page still hidden past the view's right edge. With a 1080 px view,
                // a 2160 px page, offset 0 and translation 0 it is 1080, above the 54 px
                // threshold, so the page moves left.
                float nextRightPageX = mSM_CurrX + (float) centerOffset + (float) scaleWidth - (float) getWidth();
                // Horizontal scrolling
                if( nextRightPageX > pagePercentWidth ) {
                    // X movement
                    if( Math.abs(nextRightPageX) < smartPageFrameX ) {
                        smartPageFrameX = 0;
                    }

                    // On the first page of a spread, with less than two view widths left, the
                    // target snaps to the point where the page's right edge meets the view's right
                    // edge.
                    if( isMergePage && mUsingfirstPage &&  Math.abs(mSM_CurrX) + getWidth() * 2 > scaleWidth ){
                        mSM_NextX = -(scaleWidth - getWidth());
                    }else {
                        // Moves one view width minus the overlap: from 0 in the example to -1080 +
                        // 108 = -972.
                        mSM_NextX = mSM_CurrX - (float) getWidth() + (float) smartPageFrameX;
                    }

                    mSM_MoveX = -getSM_MoveUnitX();
                } else {
                    // The right end is reached, so the target goes back to the page's left edge,
                    // or stays where it is on the second page of a spread. The vertical step below
                    // then moves down a row.
                    if( isMergePage && !mUsingfirstPage && -centerOffset < mSM_CurrX ){
                        mSM_NextX = mSM_CurrX;
                    }else{
                        mSM_NextX = -(centerOffset);
                    }

                    mSM_MoveX = getSM_MoveUnitX();
                    moveVertically = true;
                }
            }else{  // In case of reading direction from right to left
                float nextLeftPageX = mSM_CurrX;
                // The first page of a right-to-left spread is the right half, whose left edge sits
                // at translation + scaleWidth. While the translation is at least -scaleWidth
                // nothing of it is hidden on the left.
                if( isMergePage && mUsingfirstPage && nextLeftPageX >= -scaleWidth ){
                    nextLeftPageX = 0;
                }

                if( nextLeftPageX < -pagePercentWidth ) {
                    // X movement
                    if( Math.abs(nextLeftPageX) < smartPageFrameX ){
                        smartPageFrameX = 0;
                    }

                    // The first page's jump is capped at -scaleWidth, where its left edge meets
                    // the view's left edge.
                    if( isMergePage && mUsingfirstPage &&  mSM_CurrX + (float) getWidth() > -scaleWidth ){
                        mSM_NextX = -scaleWidth;
                    }else {
                        mSM_NextX = mSM_CurrX + (float) getWidth() - (float) smartPageFrameX;
                    }

                    mSM_MoveX = getSM_MoveUnitX();
                } else {
                    // The left end is reached, so the target goes back to the page's right edge
                    // and the vertical step moves down.
                    if( isMergePage && !mUsingfirstPage && getWidth() > scaleWidth ){
                        mSM_NextX = mSM_CurrX;
                    }else {
                        mSM_NextX = -(scaleWidth - getWidth());
                    }
                    mSM_MoveX = -getSM_MoveUnitX();
                    moveVertically = true;
                }
            }

            // y direction movement
            if( moveVertically ){
                // Height still hidden below the view. Above the threshold the page steps down one
                // view height minus the overlap; otherwise false reports the page's end. No scroll
                // is started then, although the targets were already changed.
                float nextDownPageY = scaleHeight + mSM_CurrY - getHeight();
                if( nextDownPageY > pagePercentWidth ) {
                    // Y shift
                    mSM_NextY = mSM_CurrY - (float) getHeight() + (float) smartPageFrameY;
                    mSM_MoveY = -getSM_MoveUnitY();
                }else{
                    return false;
                }
            }

        }else if( scroll_command == SCVData.EXE_PREV_SCROLL ){         // forward page
            // Scroll left and right
            if (str_direction.equals(getResources().getString(R.string.item_direction_left_to_right))) {              // In case of reading direction from left to right
                float nextLeftPageX = mSM_CurrX;
                // The second page of a left-to-right spread starts at translation + half. Once
                // that edge is on screen, nothing of the page is hidden on the left.
                if(isMergePage && !mUsingfirstPage &&  (-centerOffset) <= mSM_CurrX ){
                    nextLeftPageX = 0;
                }

                if (nextLeftPageX < -pagePercentWidth) {
                    // X movement
                    if( Math.abs(nextLeftPageX) < smartPageFrameX ){
                        smartPageFrameX = 0;
                    }

                    // Stops the move at the second page's left edge; other moves go right by a
                    // full view width.
                    if (isMergePage && !mUsingfirstPage && -centerOffset < mSM_CurrX + (float) getWidth()) {
                        mSM_NextX = -centerOffset;
                    } else {
                        mSM_NextX = mSM_CurrX + (float) getWidth();
                    }
                    mSM_MoveX = getSM_MoveUnitX();
                } else {
                    // The left end is reached, so the target jumps to the page's right edge and
                    // the vertical step moves up.
                    if (isMergePage && mUsingfirstPage && getWidth() > scaleWidth) {
                        mSM_NextX = mSM_CurrX;
                    } else {
                        mSM_NextX = -(scaleWidth - getWidth());
                    }
                    mSM_MoveX = -getSM_MoveUnitX();
                    moveVertically = true;
                }
            } else {         // In case of reading direction from right to left
                float nextRightPageX = scaleWidth + mSM_CurrX - (float) getWidth();
                // The first page of a right-to-left spread is the right half, so its hidden right
                // part is measured from translation + 2 * half.
                if(isMergePage && mUsingfirstPage && nextRightPageX < 0 ){
                    nextRightPageX = scaleWidth * 2 + mSM_CurrX - (float) getWidth();
                }

                if (nextRightPageX > pagePercentWidth) {
                    // X movement
                    if( Math.abs(nextRightPageX) < smartPageFrameX ){
                        smartPageFrameX = 0;
                    }

                    // Keeps the second page's target from passing the point where its right edge
                    // meets the view's right edge.
                    if (isMergePage && !mUsingfirstPage && (mSM_CurrX - (float) getWidth() * 2) < -scaleWidth) {
                        mSM_NextX = -(scaleWidth - getWidth());
                    } else {
                        mSM_NextX = mSM_CurrX - (float) getWidth() + (float) smartPageFrameX;
                    }

                    mSM_MoveX = -getSM_MoveUnitX();
                } else {
                    // The right end is reached, so the target goes to the page's left edge,
                    // -scaleWidth for the first page of a spread and 0 otherwise, and the vertical
                    // step moves up.
                    if (isMergePage && mUsingfirstPage) {
                        if (mSM_CurrX > -scaleWidth) {
                            mSM_NextX = mSM_CurrX;
                        } else {
                            mSM_NextX = -scaleWidth;
                        }
                    } else {
                        mSM_NextX = 0;
                    }
                    mSM_MoveX = getSM_MoveUnitX();
                    moveVertically = true;
                }
            }

            // Y direction movement
            if( moveVertically ){
                // Height hidden above the view. Above the threshold the page steps up one view
                // height minus the overlap; otherwise false reports the page's start.
                float nextUpPageY = mSM_CurrY;
                if (nextUpPageY < -pagePercentWidth) {
                    // Y shift
                    mSM_NextY = mSM_CurrY + (float) getHeight() - (float) smartPageFrameY;
                    mSM_MoveY = getSM_MoveUnitY();
                }else{
                    return false;
                }
            }

        }

        // Start the smart move
        runScroll();

        // Other commands also get here with each target equal to its current value, so runScroll
        // stops on its first pass and true is returned.
        return true;
    }

    private void runScroll() {
        // Each pass applies the step computed by the previous one, so the first pass moves nothing
        // and only computes.
        mNeedScroll = false;
        mSM_Enable = true;
        mHandler.post(new Runnable() {
            public void run() {
                if (mNeedScroll)
                    panBy(mSM_MoveX, mSM_MoveY);

                mNeedScroll = false;
                if (mSM_Enable) {
                    // Horizontal Scrolling
                    if (mSM_CurrX > mSM_NextX) {
                        // Shortens the last step to the remaining distance. Going from 0 to -972
                        // in 83 px steps takes eleven full steps to -913, then one of -59.
                        float targetValue = mSM_NextX - mSM_CurrX;
                        if (targetValue > mSM_MoveX) {
                            mSM_MoveX = targetValue;
                        }

                        mSM_CurrX += mSM_MoveX;
                        mNeedScroll = true;
                    } else if (mSM_CurrX < mSM_NextX) {
                        float targetValue = mSM_NextX - mSM_CurrX;
                        if (targetValue < mSM_MoveX) {
                            mSM_MoveX = targetValue;
                        }

                        mSM_CurrX += mSM_MoveX;
                        mNeedScroll = true;
                    } else {
                        mSM_MoveX = 0;
                    }

                    // Vertical Scrolling
                    mSM_MoveY = Math.copySign(mSM_MoveY, mSM_NextY - mSM_CurrY); // a page shorter than the view puts the target the other way
                    if (mSM_CurrY < mSM_NextY) {
                        float targetValue = mSM_NextY - mSM_CurrY;
                        if (targetValue < mSM_MoveY) {
                            mSM_MoveY = targetValue;
                        }

                        mSM_CurrY += mSM_MoveY;
                        mNeedScroll = true;
                    } else if (mSM_CurrY > mSM_NextY) {
                        float targetValue = mSM_NextY - mSM_CurrY;
                        if (targetValue > mSM_MoveY) {
                            mSM_MoveY = targetValue;
                        }

                        mSM_CurrY += mSM_MoveY;
                        mNeedScroll = true;
                    } else {
                        mSM_MoveY = 0;
                    }


                    // Reposts until neither axis moves. A touch clears mSM_Enable; the pass
                    // already queued still applies its pending step, then stops without reposting.
                    if (mNeedScroll)
                        mHandler.post(this);
                }
            }
        });
    }

    static class ViewHandler extends Handler {
        /**
         * A weak reference keeps queued delayed messages from holding a detached view alive;
         * handleMessage ignores messages once the view is gone.
         */
        private final WeakReference<SCVView> mView;

        public ViewHandler(SCVView view) {
            mView = new WeakReference<SCVView>(view);
        }

        public void handleMessage(Message msg) {
            SCVView view = mView.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LONGPRESS:
                    // A long press does nothing while the activity's drawer menu is open.
                    boolean isDrawerOpen = ((SCVActivity)view.scv_context).isOpenDrawerMenu();
                    MLog.d(TAG, "MSG_LONGPRESS "+isDrawerOpen);
                    if( !isDrawerOpen ) {
                        // Cancels the pending tap, so lifting the finger after a long press runs
                        // no tap-area action.
                        view.mEnableOneTouch = false;

                        // Use the magnifying glass if enabled, otherwise treat the long press as a screen hold.
                        if( view.mSettingsValues.mUseMagnifyingGlass ){
                            view.mEnableZoomPopup = true;
                            view.showMagnifyingGlass();
                        }else {
                            ((SCVActivity) view.scv_context).holdScreenEvent();
                        }
                    }
                    break;
                case MSG_RESTORE_SCREEN:
                    // Applies the offsets saved by ViewState.save to the current matrix.
                    view.restoreScreen();
                    break;
                case MSG_TOUCH_AREA_UPDATE:
                    // Redraw after the touch-area highlight was drawn once, which erases it.
                    view.invalidate();
                    break;
            }
        }
    }
}
