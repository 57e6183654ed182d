// Stand-in for PictureSelector 2.x's own album and preview screens (com.luck.picture.lib): this host
// opens Android's content picker (ACTION_GET_CONTENT, with the camera, ACTION_IMAGE_CAPTURE, offered
// beside it when asked), copies what the user picks into the app's cache, re-encodes pictures when
// compression is asked for, and returns the items as LocalMedia; with EXTRA_PREVIEW it shows picked
// pictures full screen instead.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_MAX = "maxSelectNum";
    static final String EXTRA_MIN = "minSelectNum";
    static final String EXTRA_MODE = "selectionMode";
    static final String EXTRA_CAMERA = "isCamera";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_SELECTED = "selectionMedia";
    static final String EXTRA_PREVIEW = "preview";
    static final String EXTRA_POSITION = "position";
    private static final String TAG = "PictureSelector";
    private File cameraFile;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<LocalMedia> preview = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_PREVIEW);
        if (preview != null) {
            showPreview(preview, getIntent().getIntExtra(EXTRA_POSITION, 0));
            return;
        }
        if (savedInstanceState != null) {
            // re-created while the picker is open: its answer still comes to onActivityResult
            String camera = savedInstanceState.getString("cameraFile");
            cameraFile = camera == null ? null : new File(camera);
            return;
        }
        boolean video = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofImage()) == PictureMimeType.ofVideo();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(video ? "video/*" : "image/*");
        if (limit() - selected().size() > 1) pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent start = pick;
        if (!video && getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            cameraFile = new File(dir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        startActivityForResult(start, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString("cameraFile", cameraFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(() -> {
            ArrayList<LocalMedia> result = limit() > 1 ? new ArrayList<>(selected()) : new ArrayList<>();
            boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
            try {
                if (uris.isEmpty() && cameraFile != null && cameraFile.length() > 0) {
                    result.add(media(cameraFile, "image/jpeg", compress));
                }
                for (Uri uri : uris) {
                    if (result.size() >= limit()) break;
                    String name = displayName(uri);
                    String type = getContentResolver().getType(uri);
                    if (type == null) type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
                    File file = new File(dir(), System.currentTimeMillis() + "_" + name);
                    try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                    result.add(media(file, type != null ? type : "image/jpeg", compress));
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read the picked item", e);
            }
            runOnUiThread(() -> {
                if (result.size() >= getIntent().getIntExtra(EXTRA_MIN, 0) && !result.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
                }
                finish();
            });
        }).start();
    }

    /** How many items the result may hold: maxSelectNum in MULTIPLE mode, else one. */
    private int limit() {
        boolean multiple = getIntent().getIntExtra(EXTRA_MODE, PictureConfig.MULTIPLE) == PictureConfig.MULTIPLE;
        return multiple ? getIntent().getIntExtra(EXTRA_MAX, 9) : 1;
    }

    @SuppressWarnings("unchecked")
    private List<LocalMedia> selected() {
        List<LocalMedia> selected = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_SELECTED);
        return selected != null ? selected : new ArrayList<>();
    }

    private File dir() {
        File dir = new File(getCacheDir(), "picture_selector");
        dir.mkdirs();
        return dir;
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (RuntimeException e) {
            Log.w(TAG, "no display name for " + uri, e);
        }
        return uri.getLastPathSegment();
    }

    private LocalMedia media(File file, String type, boolean compress) throws IOException {
        long duration = 0;
        if (type.startsWith("video") || type.startsWith("audio")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                Log.w(TAG, "no duration for " + file, e);
            } finally {
                retriever.release();
            }
        }
        String compressPath = null;
        if (compress && type.startsWith("image")) {
            compressPath = file.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            // halve until the longer side is at most 1920 pixels
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1920) options.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap != null) {
                File compressed = new File(dir(), "compressed_" + file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
                try (OutputStream out = new FileOutputStream(compressed)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                bitmap.recycle();
                compressPath = compressed.getPath();
            }
        }
        return new LocalMedia(file.getPath(), compressPath, type, duration);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    /** Full-screen pages of the given pictures, starting at position; a tap closes the screen. */
    private void showPreview(final List<LocalMedia> medias, int position) {
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView image = new ImageView(PictureSelectorActivity.this);
                LocalMedia media = medias.get(index);
                String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
                image.setImageBitmap(BitmapFactory.decodeFile(path));
                image.setOnClickListener(v -> finish());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        setContentView(pager);
    }
}
