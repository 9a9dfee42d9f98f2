/*
 * Loads a gallery image from a content Uri as an upright Bitmap. It decodes the pixels from one
 * stream, reads the EXIF orientation from a second stream of the same Uri, and rotates the bitmap
 * only when Utiles.exifToDegrees turns that orientation into a non-zero angle.
 */
package app.velvelio.MlKit;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import app.velvelio.util.Utiles;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for images picked from the gallery.
 */
public class BitmapUtils {

    /**
     * Decodes the image behind a content Uri and turns it upright by its EXIF orientation. Null
     * when it cannot be decoded.
     */
    public static Bitmap getBitmapFromContentUri(ContentResolver contentResolver, Uri imageUri) throws IOException {
        Bitmap bitmap;
        InputStream in = contentResolver.openInputStream(imageUri);
        if (in == null) {
            return null;
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        // With no orientation tag, or no second stream, the image counts as normal and is returned
        // as decoded.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // A fresh stream is needed because decodeStream has already read the first one to its end.
        InputStream exifIn = contentResolver.openInputStream(imageUri);
        if (exifIn != null) {
            try {
                orientation = new ExifInterface(exifIn).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } finally {
                exifIn.close();
            }
        }
        int degrees = Utiles.exifToDegrees(orientation);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated result is a new bitmap: for 90 degrees a 4000x3000 image comes back
        // 3000x4000, and filtering smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
