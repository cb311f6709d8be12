/*
 * Mirrors a set of remote files in a directory on external storage and downloads the missing ones
 * one at a time with Ion. The single shared instance must be given a context and a directory name
 * through start before use. setCacheUrls queues only the URLs whose file does not yet exist.
 * downloadNextUrl then streams the head of the queue to its file and, on completion, removes it
 * and recurses until the queue is empty. Progress goes to one listener on a scale of 100 units per
 * queued URL.
 */
package br.com.jalvonex.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class AssetCache {

    private static AssetCache mShared = null;

    public static AssetCache shared() {
        if (mShared == null) {
            mShared = new AssetCache();
        }

        return mShared;
    }

    private Context mContext;
    private String mDirectoryName;
    /**
     * Pending downloads in order; index 0 is the one in progress.
     */
    private ArrayList<String> mDownloadingUrls = new ArrayList<String>();
    private AssetCacheListener mListener;
    /**
     * Units finished so far, raised by 100 for each URL done. mTotalProgress is 100 times the
     * number of URLs queued.
     */
    private long mCurrentProgress;
    private long mTotalProgress;

    public void start(Context context, String directoryName) {
        mContext = context;
        mDirectoryName = directoryName;
    }

    public File getCacheDirectory() {
        // mkdir creates only the last level, so the parent of this directory must already exist.
        String path  = Environment.getExternalStorageDirectory() + "/" + mDirectoryName + "/";
        File directoryFile = new File(path);

        if (!directoryFile.exists()) {
            directoryFile.mkdir();
        }

        return directoryFile;
    }

    public String getFileNameFromUrl(String url) {
        String baseName = FilenameUtils.getBaseName(url);
        String extension = FilenameUtils.getExtension(url);
        String filename = baseName + "." + extension;

        return filename;
    }

    public File getFileFromUrl(String url) {
        String possibleFile = getCacheDirectory().getAbsolutePath() + "/" + getFileNameFromUrl(url);

        File file = new File(possibleFile);

        return file;
    }

    public boolean isUrlAssetCached(String url) {
        File file = getFileFromUrl(url);
        return file.exists();
    }

    /**
     * Replaces the listener and the queue. With nothing to fetch, onComplete fires at once and no
     * start or progress events are sent.
     */
    public void setCacheUrls(ArrayList<String> urls, AssetCacheListener callback) {

        mListener = callback;
        mDownloadingUrls.clear();

        Log.d("Platform", "[AssetCache] set urls: " + urls.size());

        for (int i = 0; i < urls.size(); i++) {

            String url = urls.get(i);

            if (!isUrlAssetCached(url)) {
                mDownloadingUrls.add(url);
            }
        }

        if (mDownloadingUrls.size() == 0) {
            mListener.onComplete();
            Log.d("Platform", "[AssetCache] cancelled, no url");
        }
        else {

            // Example: three missing URLs give a total of 300.
            mTotalProgress = mDownloadingUrls.size() * 100;
            mCurrentProgress = 0;
            Log.d("Platform", "[AssetCache] set total progress: " + mTotalProgress);
            mListener.onStartDownload(mDownloadingUrls.size());

            downloadNextUrl();
        }
    }

    private void downloadNextUrl() {

        if (mDownloadingUrls.size() == 0) {
            mListener.onComplete();
            Log.d("Platform", "[AssetCache] completed!");
            return;
        }

        try {

            final String url = mDownloadingUrls.get(0);

            Log.d("Platform", "[AssetCache] downloading...: " + url);

            File file = getFileFromUrl(url);
            final FileOutputStream fos = new FileOutputStream(file);

            Ion.with(mContext)
                    .load(url)
                    .progressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            // Adds the current file's percentage to the finished units. For
                            // example, the second of three files at half done gives 100 + 50 = 150
                            // of 300.
                            double progress = (double) downloaded / (double) total * 100d;
                            long currentProgress = mCurrentProgress + (long) progress;
                            mListener.onProgressChange(currentProgress, mTotalProgress);

                            Log.d("Platform", "[AssetCache] progress (" + downloaded + "/" + total + ") = " + progress + " | (" + currentProgress + "/" + mTotalProgress + ")");
                        }
                    })
                    .write(fos)
                    .setCallback(new FutureCallback<FileOutputStream>() {
                        @Override
                        public void onCompleted(Exception e, FileOutputStream result) {

                            // Runs whether or not e is set. The URL is counted as done and dropped
                            // from the queue either way; a failed download leaves no file behind, so
                            // it is not taken as cached.
                            if (e != null) {
                                getFileFromUrl(url).delete();
                            }
                            mCurrentProgress += 100;
                            mListener.onProgressChange(mCurrentProgress, mTotalProgress);
                            mListener.onDownloadUrl(url);
                            Log.d("Platform", "[AssetCache] downloaded! " + url);

                            // Removes by value, then starts the next download from inside this
                            // callback, so downloads never overlap.
                            mDownloadingUrls.remove(url);
                            downloadNextUrl();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            // A file that cannot be opened is dropped like a failed download, so the queue goes on.
            mCurrentProgress += 100;
            mDownloadingUrls.remove(0);
            downloadNextUrl();
        }
    }

    /**
     * Decodes the cached file, or returns null when no file exists for the URL.
     */
    public Bitmap getBitmapFromURL(String url) {

        Bitmap myBitmap = null;
        File imgFile = getFileFromUrl(url);
        if(imgFile.exists()) {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return myBitmap;
    }

    public interface AssetCacheListener {
        void onStartDownload(int numOfUrls);
        void onDownloadUrl(String url);
        void onProgressChange(long currentProgress, long totalProgress);
        void onComplete();
    }
}
