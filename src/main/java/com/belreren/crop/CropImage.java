/*
 * Lets the user crop an image by dragging the edges of a rectangle drawn over it, then stores the
 * four margins in the default SharedPreferences. onCreate decodes the file named by the intent's
 * data path through loadBitmap, hands it to CropView together with the saved margins, and wires
 * the save and cancel buttons. CropView keeps the live margins in mLeft, mTop, mRight and mBottom,
 * updates them from touches and draws from them, and the save handler reads those fields directly.
 * Each margin is a percentage measured inward from its own edge, so right and bottom are not
 * coordinates.
 */
package com.belreren.crop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;

/**
 * Cuts the page margins: shows the page given as intent data with a crop rectangle whose edges can be dragged,
 * and saves the margins as percentages of the page in pref_crop_size_left/right/top/bottom.
 */
public class CropImage extends Activity {
    private static final String TAG = CropImage.class.getSimpleName();

    private SharedPreferences mPrefs;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout is
        // styled with it.
        setTheme(CommonUtils.getActivityThemeStyle(getBaseContext(), true));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mCropView = (CropView) findViewById(R.id.crop_view);

        Bitmap bitmap = loadBitmap(getIntent().getData().getPath());
        // On a failed decode the activity shows an error, returns RESULT_CANCELED and stops; the
        // return keeps the rest of onCreate from running on a finishing activity.
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.toast_error_fileio), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Missing preferences default to 0, which shows the whole image uncropped.
        mCropView.setImage(bitmap,
                mPrefs.getFloat("pref_crop_size_left", 0.f), mPrefs.getFloat("pref_crop_size_top", 0.f),
                mPrefs.getFloat("pref_crop_size_right", 0.f), mPrefs.getFloat("pref_crop_size_bottom", 0.f));

        findViewById(R.id.crop_button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putFloat("pref_crop_size_left", mCropView.mLeft);
                editor.putFloat("pref_crop_size_right", mCropView.mRight);
                editor.putFloat("pref_crop_size_top", mCropView.mTop);
                editor.putFloat("pref_crop_size_bottom", mCropView.mBottom);
                // commit writes synchronously, so the margins are stored before the caller
                // receives RESULT_OK.
                editor.commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.crop_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Two passes: the first reads only the image size, the second decodes with a power-of-two
     * sample that brings the longer side to SCVData.IMAGE_MAX_SIZE or below; with a limit of 2048,
     * a 5000-pixel side goes 1, 2, 4, since 5000/4 is 1250.
     */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > SCVData.IMAGE_MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        MLog.d(TAG, "loadBitmap " + path + " sample:" + sample);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The page fitted into the view with the crop rectangle; margins are in percent of the page.
     */
    public static class CropView extends View {
        private static final float MIN_SIZE = 10.f;   // smallest crop width/height in percent

        /**
         * Margins in percent of the image, each from its own edge, 0 meaning no crop;
         * package-private so CropImage's save handler can read them.
         */
        float mLeft, mTop, mRight, mBottom;
        private Bitmap mBitmap;
        /**
         * Where the bitmap was last drawn, in view pixels; onDraw sets it and onTouchEvent
         * converts touches with it, so before the first draw it is empty and touches are ignored.
         */
        private final RectF mImageRect = new RectF();
        private final Paint mShadePaint = new Paint();
        private final Paint mFramePaint = new Paint();
        private final float mTouchSlop;
        /**
         * Edges moved by the current gesture, chosen on ACTION_DOWN; at most one of left/right and
         * one of top/bottom, so a corner grab moves two edges.
         */
        private boolean mDragLeft, mDragTop, mDragRight, mDragBottom;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mShadePaint.setColor(Color.argb(150, 0, 0, 0));
            mFramePaint.setColor(Color.CYAN);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(3);
            mTouchSlop = context.getResources().getDisplayMetrics().density * 24;
        }

        void setImage(Bitmap bitmap, float left, float top, float right, float bottom) {
            mBitmap = bitmap;
            mLeft = left;
            mTop = top;
            mRight = right;
            mBottom = bottom;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null) {
                return;
            }
            // Fits the bitmap into the padded area keeping its aspect ratio and centres it: a
            // 500x500 bitmap in a 1000x800 view gives scale 1.6 and an 800x800 image at left 100,
            // top 0.
            float w = getWidth() - getPaddingLeft() - getPaddingRight();
            float h = getHeight() - getPaddingTop() - getPaddingBottom();
            float scale = Math.min(w / mBitmap.getWidth(), h / mBitmap.getHeight());
            float iw = mBitmap.getWidth() * scale;
            float ih = mBitmap.getHeight() * scale;
            float il = getPaddingLeft() + (w - iw) / 2;
            float it = getPaddingTop() + (h - ih) / 2;
            mImageRect.set(il, it, il + iw, it + ih);
            canvas.drawBitmap(mBitmap, null, mImageRect, null);

            // Right and bottom count from the far edges, so mRight = 10 in that 800-pixel image
            // puts the right edge at il + 720.
            float cl = il + iw * mLeft / 100.f;
            float ct = it + ih * mTop / 100.f;
            float cr = il + iw * (100.f - mRight) / 100.f;
            float cb = it + ih * (100.f - mBottom) / 100.f;
            // Top and bottom shades span the full width but the side shades only the band between
            // them, so no area is darkened twice by the translucent paint.
            canvas.drawRect(il, it, il + iw, ct, mShadePaint);
            canvas.drawRect(il, cb, il + iw, it + ih, mShadePaint);
            canvas.drawRect(il, ct, cl, cb, mShadePaint);
            canvas.drawRect(cr, ct, il + iw, cb, mShadePaint);
            canvas.drawRect(cl, ct, cr, cb, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mBitmap == null || mImageRect.isEmpty()) {
                return false;
            }
            // Touch position in percent of the image; it falls outside 0..100 when the finger is
            // off the image, and the clamps below bring it back.
            float px = (event.getX() - mImageRect.left) * 100.f / mImageRect.width();
            float py = (event.getY() - mImageRect.top) * 100.f / mImageRect.height();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float slopX = mTouchSlop * 100.f / mImageRect.width();
                    float slopY = mTouchSlop * 100.f / mImageRect.height();
                    // Left is tested first and right only if left missed, so on a rectangle
                    // narrower than twice the slop the left edge wins; top and bottom work the
                    // same way.
                    mDragLeft = Math.abs(px - mLeft) < slopX;
                    mDragRight = !mDragLeft && Math.abs(px - (100.f - mRight)) < slopX;
                    mDragTop = Math.abs(py - mTop) < slopY;
                    mDragBottom = !mDragTop && Math.abs(py - (100.f - mBottom)) < slopY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mDragLeft) {
                        // Each edge stops MIN_SIZE short of the opposite one: with mRight = 30,
                        // dragging left to 75 stores 60.
                        mLeft = clamp(px, 100.f - mRight - MIN_SIZE);
                    } else if (mDragRight) {
                        mRight = clamp(100.f - px, 100.f - mLeft - MIN_SIZE);
                    }
                    if (mDragTop) {
                        mTop = clamp(py, 100.f - mBottom - MIN_SIZE);
                    } else if (mDragBottom) {
                        mBottom = clamp(100.f - py, 100.f - mTop - MIN_SIZE);
                    }
                    invalidate();
                    return true;
            }
            // ACTION_UP and other actions consume the event but leave the drag flags set until the
            // next ACTION_DOWN recomputes them.
            return true;
        }

        private static float clamp(float value, float max) {
            return Math.max(0.f, Math.min(value, max));
        }
    }
}
