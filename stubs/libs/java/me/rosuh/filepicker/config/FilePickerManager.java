// Stand-in for AndroidFilePicker (me.rosuh.filepicker.config.FilePickerManager): from(fragment) starts
// the picker host (FilePickerActivity, which uses Android's document picker); obtainData() gives the
// paths of the files picked last.
package me.rosuh.filepicker.config;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class FilePickerManager {
    private static List<String> data = new ArrayList<>();

    private FilePickerManager() {
    }

    public static FilePickerConfig from(Fragment fragment) {
        return new FilePickerConfig(fragment);
    }

    /** Paths of the files picked last, copies in the app's storage under their own names. */
    public static List<String> obtainData() {
        return data;
    }

    static void saveData(List<String> paths) {
        data = paths;
    }
}
