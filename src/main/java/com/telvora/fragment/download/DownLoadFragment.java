/*
 * Update screen. Once its view is inflated, it reads the download URL from the "initData" stored
 * at init and streams the file on a new thread into update.apk in the app's files folder, posting
 * percent changes to the UI thread. When the download completes, it opens the file through a
 * FileProvider URI with the package-archive type. A failure replaces the percent with the error
 * message.
 */
package com.telvora.fragment.download;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telvora.R;
import com.telvora.entity.InitData;
import com.telvora.fragment.BaseFragment;
import com.telvora.manager.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version off the main thread, showing its progress, into the app's files folder,
 * then hands the file to the system installer.
 */
public class DownLoadFragment extends BaseFragment {
    private ProgressBar pbDownload;
    private TextView tvProgress;

    @Override
    protected int getRootName() {
        return R.layout.nut_download_fragment;
    }

    @Override
    protected int getTitle() {
        return 0;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        pbDownload = findView(R.id.nut_pb_download);
        tvProgress = findView(R.id.nut_tv_download_progress);
        // Shows 0% before the download thread starts.
        showProgress(0);
        InitData data = (InitData) DataManager.getInstance().getData("initData");
        final String url = data.getVersion().getDownloadUrl();
        // The file name is always the same, so each download overwrites the file from the one
        // before.
        final File apk = new File(mActivity.getFilesDir(), "update.apk");
        new Thread(() -> download(url, apk)).start();
    }

    private void showProgress(int percent) {
        pbDownload.setProgress(percent);
        tvProgress.setText(percent + "%");
    }

    private void download(String url, final File apk) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length, and then the percent stays 0 for the
            // whole download.
            long total = conn.getContentLengthLong();
            long done = 0;
            int shown = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, 4,000,000 of 8,000,000 bytes gives 50, and the long arithmetic
                    // keeps done * 100 from overflowing.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts only when the whole percent changes, so at most 100 UI updates are
                    // posted however many reads there are.
                    if (percent != shown) {
                        shown = percent;
                        mActivity.runOnUiThread(() -> showProgress(percent));
                    }
                }
            }
            conn.disconnect();
            // Runs after try-with-resources has closed the output, so the file is complete when
            // install opens it.
            mActivity.runOnUiThread(() -> install(apk));
        } catch (IOException e) {
            mActivity.runOnUiThread(() -> tvProgress.setText("下载失败：" + e.getMessage()));
        }
    }

    private void install(File apk) {
        // The authority is the package name plus ".fileprovider", and getUriForFile throws
        // IllegalArgumentException unless the manifest declares a matching provider that covers
        // the files folder.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(intent);
    }
}
