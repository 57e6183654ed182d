// Stand-in for UpdateAppUtils 2.x's update dialog (update): asks whether to update, downloads the APK
// with a progress dialog into the app's storage and starts Android's package installer with it.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppActivity extends Activity {
    static final String EXTRA_URL = "apkUrl";
    static final String EXTRA_TITLE = "updateTitle";
    static final String EXTRA_CONTENT = "updateContent";
    private static final String TAG = "UpdateAppUtils";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(getIntent().getStringExtra(EXTRA_CONTENT))
                .setPositiveButton("立即更新", (dialog, which) -> download())
                .setNegativeButton("暂不更新", (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void download() {
        final String apkUrl = getIntent().getStringExtra(EXTRA_URL);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        progress.setMessage("正在下载");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.show();
        final File apk = new File(getCacheDir(), "update.apk");
        new Thread(() -> {
            boolean done = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
                    long total = connection.getContentLength();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        long read = 0;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            read += n;
                            final int percent = total > 0 ? (int) (read * 100 / total) : 0;
                            runOnUiThread(() -> progress.setProgress(percent));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                done = true;
            } catch (IOException e) {
                Log.w(TAG, "download of " + apkUrl + " failed", e);
            }
            final boolean downloaded = done;
            runOnUiThread(() -> {
                progress.dismiss();
                if (downloaded) {
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                } else {
                    Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
                }
                finish();
            });
        }).start();
    }
}
