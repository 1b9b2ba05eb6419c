/*
 * File helpers: a named subdirectory of the app cache, a non-empty check for a path, and a copy of
 * a video into the shared Movies directory with a toast on success or failure.
 */
package com.taltador.tiki.util;

import android.content.Context;
import android.os.Environment;

import com.taltador.tiki.ChatApp;
import com.taltador.tiki.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Returns the cache directory of that name, made when missing */
    public static File newCacheFile(String dir) {
        File file = new File(ChatApp.getInstance().getCacheDir(), dir);
        // mkdirs gives false when the directory already exists; the File is returned either way.
        file.mkdirs();
        return file;
    }

    public static boolean existsAndNonZeroSize(String path) {
        // File.length is 0 for a missing file, so missing and empty files both give false.
        return path != null && new File(path).length() > 0;
    }

    /** Copies a local video to Movies */
    public static void saveVideo(Context context, String path) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The copy keeps the source's file name, and a file of the same name in Movies is
        // overwritten.
        File target = new File(dir, new File(path).getName());
        dir.mkdirs();
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, and the loop stops on any count not above
            // 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The success toast appends the copy's absolute path to the message.
            ToastManager.getInstance().show(context, context.getString(R.string.video_message_save_to_local) + " " + target.getAbsolutePath());
        } catch (IOException e) {
            ToastManager.getInstance().show(R.string.download_failed);
        }
    }
}
