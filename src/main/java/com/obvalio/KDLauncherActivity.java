/*
 * On creation, after ObvaLioActivity's own setup, compares the package's versionCode with the one
 * stored in the "launcher" preferences. On a mismatch it gathers files through
 * CleanableFileFilter, deletes them, records the version and shows a dialog with the count. The
 * stored version makes this run once per version, however the deletions went.
 */
package com.obvalio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The app's start. On the first start of a new version it deletes what an earlier version left in
 * the external data path (see {@link CleanableFileFilter}) and says how many files it cleaned.
 */
public class KDLauncherActivity extends ObvaLioActivity {
    private static final String PREFERENCES = "launcher";
    private static final String CLEANED_VERSION = "cleaned_version";

    /**
     * Stays 0 until the cleaning dialog is dismissed; DismissTimeListener receives this activity,
     * and LauncherTest expects a value above 0 after OK.
     */
    long dialogDismissTime;

    /**
     * Adds the cleanable files under dir to files.
     * @throws IOException when dir can't be listed.
     */
    static void collectCleanableFiles(Collection<File> files, File dir) throws IOException {
        File[] cleanable = dir.listFiles(new CleanableFileFilter(files));
        // listFiles returns null when dir is missing or unreadable; turning that into IOException
        // lets the caller tell it apart from an empty directory.
        if (cleanable == null) {
            throw new IOException("Can't list " + dir);
        }
        files.addAll(Arrays.asList(cleanable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            // Without a versionCode, nothing is cleaned or recorded.
            return;
        }
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // The -1 default makes a first start, with nothing stored, clean for any non-negative
        // versionCode.
        if (preferences.getInt(CLEANED_VERSION, -1) == version) {
            return;
        }
        List<File> files = new ArrayList<File>();
        try {
            collectCleanableFiles(files, new File(kdGetExternalDataPath()));
        } catch (IOException e) {
            // A listing failure leaves files empty, so the run still records the version and
            // reports 0 files cleaned.
            e.printStackTrace();
        }
        int cleaned = 0;
        for (File file : files) {
            if (file.delete()) {
                cleaned += 1;
            }
        }
        // Recorded even when some deletions failed, so those files are not tried again until the
        // next version.
        preferences.edit().putInt(CLEANED_VERSION, version).commit();
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("Cleaned " + cleaned + " files left by an earlier version.");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DismissClickListener(this));
        dialog.setOnDismissListener(new DismissTimeListener(this));
        dialog.show();
    }
}
