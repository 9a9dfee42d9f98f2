package app.velvelio.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.ExtImagesDAC;
import app.velvelio.async.AsyncDrawable;
import app.velvelio.util.Utiles;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

/**
 * Loads one image off the UI thread into an ImageView. The source is a URL, downloaded once and
 * kept in the ext_images table, or a file path. Decoded images also go to the activity's memory
 * cache under the image key.
 */
public class BitmapWorkerTask<Origen> extends AsyncTask<Origen, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    private Origen source;
    private BaseActivity baseActivity;
    private String imageKey;
    private List<View> viewsToHideOnEnd;
    private List<View> viewsToShowOnEnd;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Origen... params) {
        source = params[0];
        if (baseActivity != null && imageKey != null) {
            Bitmap cached = baseActivity.getBitmapFromMemCache(imageKey);
            if (cached != null) {
                return cached;
            }
        }
        Bitmap bitmap;
        if (source instanceof URL) {
            String url = source.toString();
            ExtImagesDAC extImages = baseActivity != null ? new ExtImagesDAC(baseActivity) : null;
            bitmap = extImages != null ? extImages.getBitmapByURL(url) : null;
            if (bitmap == null && !isCancelled()) {
                bitmap = Utiles.descargarImagen(url);
                if (extImages != null) {
                    extImages.saveBitmap(url, bitmap);
                }
            }
        } else {
            bitmap = decodeSampledBitmapFromFile(String.valueOf(source), Utiles.ANCHO, Utiles.ALTO);
        }
        if (bitmap != null && baseActivity != null && imageKey != null) {
            baseActivity.addBitmapToMemoryCache(imageKey, bitmap);
        }
        return bitmap;
    }

    /**
     * Sets the image only if the view still waits for this task (a later load may have replaced
     * it), then hides and shows the given views.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            return;
        }
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null && getBitmapWorkerTask(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
        if (viewsToHideOnEnd != null) {
            for (View view : viewsToHideOnEnd) {
                view.setVisibility(View.GONE);
            }
        }
        if (viewsToShowOnEnd != null) {
            for (View view : viewsToShowOnEnd) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The task whose AsyncDrawable the view currently shows, or null.
     */
    public static BitmapWorkerTask<?> getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable<?>) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Decodes the file at the smallest power-of-two reduction that still covers reqWidth x
     * reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = OnFormularioActivityResult.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public Origen getSource() {
        return source;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setViewsToHideOnEnd(List<View> viewsToHideOnEnd) {
        this.viewsToHideOnEnd = viewsToHideOnEnd;
    }

    public void setViewsToShowOnEnd(List<View> viewsToShowOnEnd) {
        this.viewsToShowOnEnd = viewsToShowOnEnd;
    }
}
