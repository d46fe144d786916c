/*
 * Downloads from a URL on an AsyncTask background thread and shows the result in an optional
 * ImageView. With only a URL, the bytes are decoded into a Bitmap in the background. With a second
 * argument they are copied to that file path instead, and onPostExecute decodes the file on the
 * main thread. The optional Runnable runs after the view update, whether or not the download
 * worked.
 */
package cc.tornedex.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private String destPath = "";
    private ImageView imageView = null;
    private Runnable onComplete = null;

    public ImageDownloadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageDownloadTask(ImageView imageView, Runnable onComplete) {
        this.imageView = imageView;
        this.onComplete = onComplete;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String urlString = urls[0];
        if(urls.length >= 2) {
            this.destPath = urls[1];
        }

        Bitmap bitmap = null;
        InputStream in = null;

        try {
            in = new URL(urlString).openStream();

            // destPath is set from urls[1] above and read again in onPostExecute, so the same
            // branch is chosen in both places.
            if (AppUtil.isNullOrEmpty(this.destPath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } else {
                OutputStream output = new FileOutputStream(this.destPath);

                try {
                    final byte[] buffer = new byte[2048];
                    int size;

                    while ((size = in.read(buffer, 0, buffer.length)) >= 0) {
                        output.write(buffer, 0, size);
                    }
                } finally {
                    output.close();
                }
            }

        } catch (Exception ex) {
            // Errors are only logged; in the decode branch the bitmap stays null and the view is
            // left unchanged.
            Log.e("Error", "" + ex.getMessage());
        }

        if (in != null) {
            try {
                in.close();
            } catch (Exception ex) {}
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (imageView != null ) {
            if (AppUtil.isNullOrEmpty(destPath)) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                }
            } else {
                // Whatever the file decodes to, possibly null after a failed download, is set on
                // the view.
                imageView.setImageBitmap(BitmapFactory.decodeFile(destPath));
            }
        }

        if (onComplete != null) {
            onComplete.run();
        }
    }

}
