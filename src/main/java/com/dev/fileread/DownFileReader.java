/*
 * Copies a bundled raw resource into a file named orbit under the app's files directory, and shows
 * a dialog with a fixed title and message whose OK button runs the caller's listener.
 */
package com.dev.fileread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dev.downloader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The download channel's bundled file: copies the raw resource orbit into the app's files, and shows the file's
 * notice (unikas_title / unikas_message) for a test of it
 */
public class DownFileReader {
    private static final String TAG = "DownFileReader";

    public static File copy(Context context) {
        File target = new File(context.getFilesDir(), "orbit");
        // Streams in 4096-byte chunks; on any failure it only logs, so the returned File may be
        // missing or partly written.
        try (InputStream in = context.getResources().openRawResource(R.raw.orbit);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e(TAG, "copy: " + e);
        }
        return target;
    }

    public static void show(Context context, DialogInterface.OnClickListener onOk) {
        // Needs an Activity for runOnUiThread; with any other context nothing is shown and onOk
        // never runs.
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> new AlertDialog.Builder(context)
                .setTitle(R.string.unikas_title)
                .setMessage(R.string.unikas_message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show());
    }
}
