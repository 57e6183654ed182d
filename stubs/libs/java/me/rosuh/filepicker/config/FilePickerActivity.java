// Stand-in for AndroidFilePicker's file list screen (me.rosuh.filepicker): this host opens Android's
// document picker (ACTION_OPEN_DOCUMENT), copies the picked documents into the app's cache under their
// own names, and keeps their paths for FilePickerManager.obtainData().
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends Activity {
    static final String EXTRA_SINGLE = "singleChoice";
    private static final String TAG = "FilePicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // the picker is already open
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        if (!getIntent().getBooleanExtra(EXTRA_SINGLE, false)) pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(() -> {
            List<String> paths = new ArrayList<>();
            File dir = new File(getCacheDir(), "file_picker");
            dir.mkdirs();
            for (Uri uri : uris) {
                File file = new File(dir, displayName(uri));
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    paths.add(file.getPath());
                } catch (IOException e) {
                    Log.w(TAG, "cannot read " + uri, e);
                }
            }
            runOnUiThread(() -> {
                FilePickerManager.saveData(paths);
                if (!paths.isEmpty()) setResult(RESULT_OK);
                finish();
            });
        }).start();
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (RuntimeException e) {
            Log.w(TAG, "no display name for " + uri, e);
        }
        return uri.getLastPathSegment();
    }
}
