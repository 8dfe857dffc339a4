/*
 * Loads a bitmap from a URL off the main thread and shows it in the given ImageView, caching
 * decoded bitmaps by URL in one static table shared by all instances. A cached bitmap skips the
 * download; a failed download is not cached, and the view then receives null.
 */
package www.amisys.teabook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
{
    ImageView bmImage;
    static Hashtable<String, Bitmap> images;

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
        if (images == null) {
            images = new Hashtable<String, Bitmap>();
        }
    }

    protected Bitmap doInBackground(String... urls) {
        Bitmap bm = images.get(urls[0]);
        if (bm != null) {
            return bm;
        }

        String urldisplay = urls[0];
        Bitmap mIcon11 = null;
        try (InputStream in = new URL(urldisplay).openStream()) {
            mIcon11 = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mIcon11 != null) {
            images.put(urldisplay, mIcon11);
        }

        return mIcon11;
    }

    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
    }

    public static void showImage(ImageView imageView, String imageUrl) {
        // Null or empty URLs start no task, leaving the view's current image.
        if (imageUrl == null || imageUrl.equals("")) return;

        new DownloadImageTask(imageView).execute(imageUrl);

    }
}
