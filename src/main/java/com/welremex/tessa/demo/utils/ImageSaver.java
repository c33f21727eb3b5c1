/*
 * Saves a Bitmap as a PNG file in an app-private directory and reloads it. The file name defaults
 * to image.png and can be changed with the chainable setFileName. save and load both resolve the
 * path through createFile, so they must use the same file name to round-trip.
 */
package com.welremex.tessa.demo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    private Context context;
    private String fileName = "image.png";

    public ImageSaver(Context context){
        this.context = context;
    }

    public ImageSaver setFileName(String fileName){
        this.fileName = fileName;
        return this;
    }

    public void save(Bitmap bitmapImage){
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(createFile());
            // PNG is lossless, so the quality of 100 has no effect. Errors are only printed, and
            // the stream is still closed in finally.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File createFile() {
        // private app directory, created if missing
        File directory = context.getDir("netcabLogos", Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }

    public Bitmap load(){
        Bitmap b = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(createFile());
            b = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {}
            }
        }
        // Null when the file is missing or can't be decoded, since every exception is swallowed.
        return b;
    }
}
