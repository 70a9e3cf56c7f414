/*
 * Sets up the Fresco image pipeline when the app process starts, with progressive JPEG decoding,
 * network resize and rotate, and downsampling. It also counts launches in a string preference and
 * wipes the cache directory on every twentieth launch. deleteRecursive walks a directory
 * depth-first, deleting each child before the directory itself, and clearCache applies it to the
 * context's cache directory.
 */
package com.tellelia.doctruyentranhonline;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.AppHelper;

import java.io.File;

public class App extends Application {

    /**
     * Returns false for null or for a path that is neither a directory nor a file, and stops at
     * the first child that fails to delete, leaving any remaining entries in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {

            String[] dirFiles = fileOrDirectory.list();
            for (int i = 0; i < dirFiles.length; i++) {

                boolean success = deleteRecursive(new File(fileOrDirectory, dirFiles[i]));

                if (!success) {

                    return false;

                }

            }

            return (fileOrDirectory.delete());

        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {

            return (fileOrDirectory.delete());

        } else {

            return false;

        }

    }

    /**
     * clear cache
     *
     * @param context
     */
    public void clearCache(Context context) {
        try {
            // Any exception from the deletion is swallowed so that app startup continues.
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Khởi tạo Image Library
        Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                        .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setDownsampleEnabled(true)
                        .build());
        //get count of using
        String countString = AppHelper.getInstance().getStringPreferenceFromContext(this, AppConstants.clearCacheKey, "0");
        // The count is stored as text; for example "19" parses to 19, becomes 20, is saved as
        // "20", and 20 % 20 == 0 triggers a cache clear.
        int count = Integer.parseInt(countString);
        count++;
        AppHelper.getInstance().saveStringPreferenceFromContext(this, AppConstants.clearCacheKey, count + "");
        if (count % 20 == 0)
            clearCache(this);
    }

}
