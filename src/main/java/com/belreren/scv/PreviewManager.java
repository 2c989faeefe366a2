/*
 * Builds small JPEG thumbnail files for the pages of the current zip or rar archive or image
 * folder on a background AsyncTask, and hands them back one page at a time. Each thumbnail is
 * written into the extraction directory as FILE_PREVIEW plus index plus ".scv" and appended to a
 * synchronized list; getPreview reads that list by 1-based page number. makePreview starts a fresh
 * task, or cancels a running one and retries after a delay through PreviewHandler. removePreview
 * stops the task, clears the list and deletes the thumbnail files. The static file info is shared
 * by makePreview, the task and the handler, so the latest call always wins.
 */
package com.belreren.scv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Handler;
import android.os.Message;

import com.belreren.scv.filemgr.FileEx;
import com.belreren.scv.filemgr.FileManager;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;
import com.belreren.scv.util.ScaleInfo;
import com.github.junrar.Archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.model.FileHeader;

public class PreviewManager {
    private static final String TAG = PreviewManager.class.getSimpleName(); // 클래스명

    /**
     * Result of getPreview. status starts as STATE_LOADING and becomes STATE_COMPLETE once the
     * page's file is in the list, even if decoding then fails and preview stays null.
     */
    public static class PreviewData {
        Bitmap preview;
        int status;

        PreviewData() {
            preview = null;
            status = STATE_LOADING;
        }

    }

    public static final int BUFFER_SIZE = 8192;

    public static int STATE_LOADING = 1;
    public static int STATE_COMPLETE = 2;

    /**
     * Static, so it is shared by every instance; the delayed retry in PreviewHandler re-reads it,
     * so a retry uses whichever file info makePreview stored last.
     */
    private static FileManager.CurrFileInfo mFileInfo;
    /**
     * Files are appended in processing order, and getPreview treats list position plus one as the
     * page number.
     */
    private List<FileEx> mFileList = Collections.synchronizedList(new ArrayList<FileEx>()); // 작업 스레드가 추가, UI 스레드가 읽는다
    private DeleteThread mDeleteThread;
    private Context mContext;
    private FileManager mFileMgr;
    private PreviewAsyncTask mPreviewTask = null;
    private PreviewHandler mHandler = new PreviewHandler(this);
    private static final int MSG_MAKE_PREVIEW_START = 0;

    /**
     * Static placeholder drawn once per process in init and reused for every page that fails to
     * decode; all instances share it.
     */
    private static Bitmap mNullPreview = null;
    private SharedPreferences mPrefs;
    private Handler mDeleteHandler;

    public PreviewManager(Context context, FileManager fileMgr, SharedPreferences prefs) {
        mContext = context;
        mFileMgr = fileMgr;
        mPrefs = prefs;
        init();


        mDeleteHandler = new Handler();

        // An unexecuted task reports PENDING, which lets makePreview and stopPreview call
        // getStatus without a null check.
        if (mPreviewTask == null)
            mPreviewTask = new PreviewAsyncTask();
    }

    private void init() {
        // The dimension values are truncated to whole pixels for the bitmap size.
        int width = (int) mContext.getResources().getDimension(R.dimen.goto_preview_width);
        int height = (int) mContext.getResources().getDimension(R.dimen.goto_preview_height);

        if (mNullPreview == null) {
            String text = mContext.getResources().getString(R.string.msg_loding_fail);
            mNullPreview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mNullPreview);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(mContext.getResources().getDimension(R.dimen.imageview_filename_text_size));
            paint.setColor(mContext.getResources().getColor(android.R.color.white)); // 흰색
            float textWidth = paint.measureText(text);
            // The text is centred horizontally by subtracting its measured width, e.g. width 200
            // and text width 120 give x = 40; y is the baseline, so the text sits just above the
            // vertical middle.
            canvas.drawText(text, (width - textWidth) / 2, height / 2, paint);
        }
    }

    /**
     * 이미지 미리보기를 생성한다. (압축 파일 및 이미지만 지원)
     *
     * @param fileInfo
     */
    public void makePreview(FileManager.CurrFileInfo fileInfo) {
        // Stored before the status check so that a delayed retry picks up this file info.
        mFileInfo = fileInfo;
        Status status = mPreviewTask.getStatus() ;
        // An AsyncTask instance can be executed only once, so each run needs a new task; the list
        // is cleared so thumbnails from the previous file are not served for the new one.
        if (status == Status.PENDING || status == Status.FINISHED) {
            mFileList.clear();
            mPreviewTask = new PreviewAsyncTask();
            mPreviewTask.execute();
        } else if (status == Status.RUNNING) {
            // The running task sees isCancelled at its next entry and returns. The restart is
            // posted rather than done here; if the task is still RUNNING when the retry fires,
            // makePreview cancels again and reposts, until the task has finished.
            mPreviewTask.cancel(true);
            mHandler.postMakePreviewStart();
        }
    }

    /**
     * 이미지 미리보기를 삭제한다. (압축 파일 및 이미지만 지원)
     *
     * @param fileInfo
     */
    public void removePreview(FileManager.CurrFileInfo fileInfo) {
        // Cancelling first makes the task stop at its next entry check, so it stops adding
        // thumbnails while they are being deleted.
        stopPreview();
        mFileList.clear();
        // fileInfo and its mExtractPath must be non-null; the directory is deleted from, not
        // removed.
        mDeleteThread = new DeleteThread(true, fileInfo.mExtractPath.getAbsolutePath());
        mDeleteThread.start();
    }

    /**
     * 이미지 미리보기를 중지한다. (압축 파일 및 이미지만 지원)
     */
    public void stopPreview() {
        // Pending or finished tasks are left as they are; only a running one gets cancelled.
        if (mPreviewTask.getStatus() == Status.RUNNING)
            mPreviewTask.cancel(true);
    }

    /**
     * The parameter and progress types go unused, and the Long result is null on every path.
     */
    private class PreviewAsyncTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected void onCancelled() {
            MLog.d(TAG, "미리보기 이미지 취소됨 (onCancelled)");
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Long result) {
            MLog.d(TAG, "미리보기 이미지 작업 완료 (onPostExecute)");
            super.onPostExecute(result);
        }

        /**
         * Branches on file type: zip entries are extracted through the shared ZipFile, rar entries
         * through a freshly opened Archive, and images are read in place. Every branch writes
         * thumbnails into mExtractPath.
         */
        protected Long doInBackground(String... urls) {

            MLog.d(TAG, "미리보기 이미지 작업 시작 (doInBackground)");

            ArrayList<FileHeader> zipEntryList = null;

            if (mFileInfo == null) {
                return null;
            }

            if (mFileInfo.mFileType == FileManager.FileType.ARCHIVE) {
                if (CommonUtils.isZipFile(mFileInfo.mCurrFilename)) {

                    // Thumbnails and the temporary extraction file live in this directory, so
                    // nothing can be done without it.
                    if (!mFileInfo.mExtractPath.exists())
                        return null;

                    zipEntryList = mFileInfo.mZipEntryList;

                    int previewDataSize = 0;
                    for (int idx = 0; idx < zipEntryList.size(); idx++) {

                        if (isCancelled()) {
                            return null;
                        }

                        // 30개마다 남은 내부 메모리가 20mb 미만이면 중단한다.
                        if (idx % 30 == 0 &&  (CommonUtils.GetAvailableInternalMemorySize() < SCVData.MEMORY_LIMIT_FOR_PREVIEW  ) ) {
                            return null;
                        }

                        // 40mb 이상으로 프리뷰 이미지가 있으면 더이상 만들지 않는다.
                        if (previewDataSize > SCVData.DATA_LIMIT_FOR_PREVIEW) {
                            return null;
                        }

                        InputStream input = null;
                        InputStream inputTemp = null;

                        try {

                            FileHeader header = zipEntryList.get(idx);
                            synchronized (mFileMgr) { // FileManager.getCurrFile uses the same ZipFile
                            // Every entry is extracted to the same temporary name, overwriting the
                            // previous entry's image.
                            mFileMgr.mZipFile.extractFile(header, mFileInfo.mExtractPath.getAbsolutePath(), null, SCVData.TEMP_PREVIEW2_FILE_NAME);
                            }

                            FileEx fileImage = new FileEx(mFileInfo.mExtractPath, SCVData.TEMP_PREVIEW2_FILE_NAME, true);
                            // Two streams are opened on one file because the bounds-only pass in
                            // calculateSampleSize consumes inputTemp, while input still decodes
                            // from the start.
                            input = new FileInputStream(fileImage);
                            inputTemp = new FileInputStream(fileImage);
                            ScaleInfo si = calculateSampleSize(inputTemp);

                            Options options = new Options();
                            // A scale of 0, returned for images already within the preview size,
                            // is treated by BitmapFactory the same as 1.
                            options.inSampleSize = si.getScale();
                            options.inJustDecodeBounds = false;
                            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);

                            String title = SCVData.FILE_PREVIEW + idx + ".scv";

                            FileEx file = new FileEx(mFileInfo.mExtractPath, title, true);

                            if (bitmap != null) {

                                int bitmapWidth = bitmap.getWidth();
                                // Caps the width at the preview size and scales the height by the
                                // same ratio, e.g. a limit of 300 and a 600x900 bitmap give ratio
                                // 0.5 and a 300x450 bitmap.
                                if (bitmapWidth > CommonUtils.getPreviewSize(SettingsValues.getPreviewQuality(mPrefs))) {
                                    float ratio = (float) CommonUtils.getPreviewSize(SettingsValues.getPreviewQuality(mPrefs)) / bitmapWidth;
                                    int bitmapHeight = (int) (bitmap.getHeight() * ratio);
                                    bitmap = Bitmap.createScaledBitmap(bitmap, CommonUtils.getPreviewSize(SettingsValues.getPreviewQuality(mPrefs)), bitmapHeight, true);
                                }
                                // The file is listed before it is written, so its list position
                                // follows the entry order of the pages processed so far.
                                mFileList.add(file);
                                PreviewManager.writeExternalToCache(bitmap, file);
                                previewDataSize += file.length();
                            } else {

                                mFileList.add(file);
                                PreviewManager.writeExternalToCache(mNullPreview, file);
                            }


                        } catch (Exception e) {
                            // Any failure skips this entry and the loop continues with the next
                            // one; if it happened before the add, this entry gets no list slot.
                            e.printStackTrace();

                        } finally {
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (inputTemp != null) {
                                try {
                                    inputTemp.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (CommonUtils.isRarFile(mFileInfo.mCurrFilename)) {

                    if (!mFileInfo.mExtractPath.exists())
                        return null;

                    // Kept outside the loop so each page's bitmap is recycled before the next one
                    // is decoded.
                    Bitmap bitmap = null;

                    for (int idx = 0; idx < mFileInfo.mRarEntryList.size(); idx++) {

                        if (isCancelled()) {
                            return null;
                        }

                        com.github.junrar.rarfile.FileHeader header;
                        try {
                            header = mFileInfo.mRarEntryList.get(idx);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            return null;
                        }

                        InputStream input = null;
                        InputStream inputTemp = null;
                        FileOutputStream os = null;
                        Archive rar = null;

                        // rar 파일에서 해당 항목을 임시 파일로 풀어서 썸네일을 만든다.
                        try {
                            // The archive is reopened for every entry, and the path is built by
                            // plain concatenation, so mCurrFullPath must end with a separator.
                            FileEx rarFile = new FileEx(mFileInfo.mCurrFullPath + mFileInfo.mCurrFilename, true);
                            rar = new Archive(rarFile, null);
                            FileEx imageFile = new FileEx(mFileInfo.mExtractPath, SCVData.TEMP_PREVIEW2_FILE_NAME, true);
                            // false truncates the temporary file, so a stale image from the
                            // previous entry cannot be decoded again if no header matches below.
                            os = new FileOutputStream(imageFile, false);

                            List<com.github.junrar.rarfile.FileHeader> headers = rar.getFileHeaders();
                            Iterator<com.github.junrar.rarfile.FileHeader> iterator = headers.iterator();
                            while (iterator.hasNext()) {
                                com.github.junrar.rarfile.FileHeader fileHeader = iterator.next();
                                // Headers are matched by name and the first match is extracted;
                                // with no match the file stays empty, decoding returns null and
                                // the placeholder is written.
                                if (fileHeader.getFileNameString().equals(header.getFileNameString())) {
                                    rar.extractFile(fileHeader, os);
                                    break;
                                }
                            }
                            input = new FileInputStream(imageFile);
                            inputTemp = new FileInputStream(imageFile);
                            ScaleInfo si = calculateSampleSize(inputTemp);

                            Options options = new Options();
                            options.inSampleSize = si.getScale();
                            options.inJustDecodeBounds = false;

                            // bitmap 있으면 파괴
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                bitmap = null;
                            }

                            bitmap = BitmapFactory.decodeStream(input, null, options);

                            String title = SCVData.FILE_PREVIEW + idx + ".scv";

                            FileEx file = new FileEx(mFileInfo.mExtractPath, title, true);
                            // Listed before the decode result is checked, so every entry that gets
                            // this far gets a slot, holding either a thumbnail or the placeholder.
                            mFileList.add(file);

                            if (bitmap != null) {

                                PreviewManager.writeExternalToCache(bitmap, file);
                            } else {
                                PreviewManager.writeExternalToCache(mNullPreview, file);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {

                            // Every resource is closed on its own, so a failure closing one still
                            // lets the others close.
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (rar != null) {
                                try {
                                    rar.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (inputTemp != null) {
                                try {
                                    inputTemp.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else if (mFileInfo.mFileType == FileManager.FileType.IMAGE) {

                // Images are decoded directly from the folder; they are not scaled further after
                // sampling, unlike the zip branch.
                Bitmap bitmap = null;

                for (int idx = 0; idx < mFileInfo.mImageEntryList.size(); idx++) {

                    if (isCancelled()) {
                        return null;
                    }

                    InputStream input = null;
                    InputStream inputTemp = null;
                    String title;

                    try {
                        // The entry's text is used as the file name relative to mCurrFullPath.
                        title = mFileInfo.mImageEntryList.get(idx).getText();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        // Leaving the loop ends the task for the rest of the list.
                        break;
                    }

                    String str = mFileInfo.mCurrFullPath + title;

                    try {
                        FileEx fileImage = new FileEx(str, false);
                        input = new FileInputStream(fileImage);
                        inputTemp = new FileInputStream(fileImage);
                        ScaleInfo si = calculateSampleSize(inputTemp);

                        Options options = new Options();
                        options.inSampleSize = si.getScale();
                        options.inJustDecodeBounds = false;

                        // bitmap 있으면 파괴
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }

                        bitmap = BitmapFactory.decodeStream(input, null, options);

                        title = SCVData.FILE_PREVIEW + idx + ".scv";

                        FileEx file = new FileEx(mFileInfo.mExtractPath, title, true);
                        mFileList.add(file);

                        if (bitmap != null) {

                            PreviewManager.writeExternalToCache(bitmap, file);
                        } else {
                            PreviewManager.writeExternalToCache(mNullPreview, file);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inputTemp != null) {
                            try {
                                inputTemp.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            return null;
        }

    }


    /**
     * Static, with a weak reference, so queued messages do not keep the manager alive; it is
     * created with the manager and posts to that thread's looper.
     */
    static class PreviewHandler extends Handler {

        private final WeakReference<PreviewManager> mManager;

        public PreviewHandler(PreviewManager manager) {
            mManager = new WeakReference<PreviewManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewManager instance = mManager.get();

            switch (msg.what) {
                // 이미지 경로상의 썸네일 작업 100ms 딜레이후 시작
                case MSG_MAKE_PREVIEW_START:

                    // Re-reads the static file info rather than keeping a copy, so the retry uses
                    // the latest request.
                    instance.makePreview(PreviewManager.mFileInfo);
                    break;
            }
        }

        public void postMakePreviewStart() {
            // Removing any queued start first means repeated calls within the delay lead to a
            // single retry.
            removeMessages(MSG_MAKE_PREVIEW_START);
            sendMessageDelayed(obtainMessage(MSG_MAKE_PREVIEW_START), SCVData.DELAY_UPDATE_PREVIEW);
        }
    }

    // 생성된 scv_thumb_* 파일을 삭제한다.
    class DeleteThread extends Thread {

        /**
         * Controls the run loop; the loop clears it after one pass, so the loop body runs at most
         * once.
         */
        private boolean isPlay = false;
        private String path = null;

        public DeleteThread(boolean _isPlay, String _path) {
            isPlay = _isPlay;
            path = _path;
        }

        public void stopThread() {
            // Flips the flag instead of clearing it; once run has cleared it, a call sets it back
            // to true.
            isPlay = !isPlay;
        }

        @Override
        public void run() {
            super.run();

            // The deletion itself is posted to mDeleteHandler, so it runs on the thread that built
            // the manager, not on this thread.
            while (isPlay) {
                mDeleteHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        File dir = new File(path);
                        File[] files = dir.listFiles();
                        if (files == null) // 압축 해제 폴더가 없다 (임시 폴더와 함께 지워짐)
                            return;
                        for (File child : files) {
                            if (child.isFile()) {

                                // Deletes only plain files whose names contain FILE_PREVIEW; the
                                // temporary extraction file and subdirectories are kept.
                                if (child.getName().contains(SCVData.FILE_PREVIEW))
                                    child.delete();
                            }

                        }
                    }
                });
                isPlay = false;
            }
        }
    }

    /**
     * @brief 이미지 미리보기용 썸네일 Bitmap을 캐시 파일로 저장한다.
     */
    static void writeExternalToCache(Bitmap bitmap, File desFile) {
        FileOutputStream fos = null;
        try {
            // If the file already exists this returns false, and the FileOutputStream below
            // truncates it anyway.
            desFile.createNewFile();
            fos = new FileOutputStream(desFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ie) {
            // 쓰다 만 파일은 지운다 (미리보기로 읽히지 않게).
            desFile.delete();
        } finally {
            // Closes the underlying stream again, in case compress or flush threw before bos.close
            // was reached.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return si (ScaleInfo:크기조정)
     * @brief 미리보기 크기에 맞춰 이미지 크기 조정을 위한 파일의 기본 정보와 샘플 크기를 알아낸다.
     */
    private ScaleInfo calculateSampleSize(InputStream inputStream) {

        // If decoding the bounds runs out of memory, the default ScaleInfo is returned.
        ScaleInfo si = new ScaleInfo();
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the dimensions are read, so no pixel memory is allocated in this pass.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);

            int sampleSize = 0;

            int previewSize = CommonUtils.getPreviewSize(SettingsValues.getPreviewQuality(mPrefs));

            if (options.outHeight > previewSize || options.outWidth > previewSize) {
                // The exponent is log base 2 of largest side over preview size, rounded, e.g.
                // preview 300 and side 1200 give 2 and scale 4, side 1000 gives 1.74, rounded to 2
                // and scale 4, and side 400 gives 0.41, rounded to 0 and scale 1.
                sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(previewSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d)));
            }

            si.setInfo(options.outWidth, options.outHeight, sampleSize);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return si;
    }

    /**
     * @return PreviewData
     * @brief 이미지 미리보기를 위한 이미지 한장 리턴
     */
    public PreviewData getPreview(int pageNumber) {

        // Starts as loading with no bitmap; this is what callers get for pages the task has not
        // reached yet.
        PreviewData data = new PreviewData();

        // pageNumber is 1-based and must be at least 1; a page beyond the list returns the loading
        // state so the caller can ask again later.
        if (pageNumber <= mFileList.size()) {
            data.status = PreviewManager.STATE_COMPLETE;
            FileEx file = mFileList.get(pageNumber - 1);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // If decoding runs out of memory or fails, preview stays null while status is
                // already COMPLETE.
                data.preview = BitmapFactory.decodeStream(fis);
            } catch (OutOfMemoryError ooome) {
                ooome.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return data;
    }

}
