/*
 * Downloads one image URL on a pool thread, decodes it to a bitmap and writes it as a JPEG into a
 * per-comic folder under h2Comic on external storage, named by the given index. run fetches the
 * image and picks the file name, then saveBitmap checks that the target stays inside both the
 * h2Comic base and the comic's folder before it creates directories and replaces any older file.
 * Network and I/O failures are printed and not rethrown.
 */
package com.tellelia.doctruyentranhonline.common.threadpool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloader implements Runnable {
    private String url;
    private String folder;
    int index;
    // Constructor
    public ImageDownloader(String folder, String url, int index) {
        this.url = url;
        this.folder = folder;
        this.index = index;
    }
    public void saveBitmap(String comicName,Bitmap bitmap, String fileName) {
        // Data that decodes to no bitmap leaves no file behind.
        if (bitmap == null) return;
        File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/h2Comic/");
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/h2Comic/" + comicName);
        File file = new File(directory, fileName);
        try {
            // Canonical paths resolve ".." and links, so a comicName or fileName that would lead
            // out of either folder is refused and nothing is written.
            if (!isWithin(base, file) || !isWithin(directory, file)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // This also creates h2Comic itself if it is missing; the result is not checked, so a
        // failure shows up as an exception from the stream below, which is caught and printed.
        directory.mkdirs();
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Appending the separator makes the check compare whole folder names, so /h2Comic/ab is not
     * taken as inside /h2Comic/a, and the base path itself is rejected.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }
    @Override
    public void run() {
        try {
            URL url = new URL(this.url);
            // The whole body is read and decoded before the stream is closed; an exception while
            // opening or reading skips saving entirely.
            InputStream input = url.openConnection().getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            // The last URL segment decides the name; for example .../a.png at index 3 becomes
            // 3.png and any other name 3.jpg, the names the local reader lists. Bytes are always
            // written as JPEG.
            String fileName = this.url.split("/")[this.url.split("/").length - 1];
            if(fileName.contains(".png")){
                fileName = this.index+".png";
            }else {
                fileName = this.index+".jpg";
            }
            saveBitmap(this.folder,myBitmap,fileName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Printed whether or not the download worked, since both exceptions are caught above.
        System.out.println(Thread.currentThread().getName() + " End.");
    }

}
