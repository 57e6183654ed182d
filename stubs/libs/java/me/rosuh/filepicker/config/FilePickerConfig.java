// Stand-in for AndroidFilePicker (me.rosuh.filepicker.config.FilePickerConfig): the picking options;
// forResult starts the picker host.
package me.rosuh.filepicker.config;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class FilePickerConfig {
    private final Fragment fragment;
    private boolean singleChoice;

    FilePickerConfig(Fragment fragment) {
        this.fragment = fragment;
    }

    public FilePickerConfig enableSingleChoice() {
        singleChoice = true;
        return this;
    }

    /** The fragment's onActivityResult gets RESULT_OK once the picked files are in obtainData(). */
    public void forResult(int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_SINGLE, singleChoice), requestCode);
    }
}
