/*
 * Writes a bitmap to a new, time-named JPEG in a shared pictures folder. It then asks the media
 * scanner to index that path and logs the file name.
 */
package renromex.net.paginapaciente;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a bitmap as a JPEG in Pictures/app_seguimiento and has the media scanner list it.
 */
public class SaveImage {

    public void SaveImage(Context context, Bitmap finalBitmap) {
        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "app_seguimiento");
        // mkdirs returns false when the folder already exists, and its result is not checked, so
        // an existing folder is simply reused.
        myDir.mkdirs();
        // The current time in milliseconds makes the name, so saves made at different instants get
        // different files.
        File file = new File(myDir, "img_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality is 90 on JPEG's 0 to 100 scale.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
        Log.i("SaveImage", "Guardada " + file);
    }
}
