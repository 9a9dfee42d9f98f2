/*
 * Shows an image that the user can zoom with two fingers and, once it is larger than the view,
 * drag with one. imageMatrix holds the fit, the zoom and the pan. fitImage resets it whenever the
 * image or the view size changes, the pinch listener scales it around the fingers, and
 * onTouchEvent moves it. After each change keepInside corrects the position, and the result is
 * handed to the view with setImageMatrix.
 */
package app.velvelio;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view for full-screen images: the image starts fitted and centred, can be zoomed with
 * two fingers up to MAX_ZOOM times and, when larger than the view, dragged with one.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * The limit is relative to the fitted size: at zoom 1 the whole image fits, at 4 it is drawn
     * four times as large.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Kept between 1 and MAX_ZOOM by the pinch listener and set back to 1 by fitImage.
     */
    private float zoom = 1f;
    /**
     * The last finger position, from which each drag step is measured.
     */
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw through imageMatrix instead of scaling the image itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at zoom 3.5 a pinch factor of 1.5 would give 5.25, which is clamped to
                // 4, so the matrix is scaled by only 4/3.5, about 1.14, around the pinch centre.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        // The view has no size yet at this point, so this returns early; onSizeChanged does the
        // first real fit.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Shows the whole image, centred, at zoom 1. Waits until both the view and the image have a
     * size.
     */
    private void fitImage() {
        // Called from the parent constructor too, before the fields exist.
        if (imageMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Example: a 2000x1000 image in a 1000x1000 view gets min(0.5, 1) = 0.5. It is drawn
        // 1000x500 and moved down by 250, which centres it.
        float fitScale = Math.min(getWidth() / width, getHeight() / height);
        zoom = 1f;
        imageMatrix.setScale(fitScale, fitScale);
        imageMatrix.postTranslate((getWidth() - width * fitScale) / 2, (getHeight() - height * fitScale) / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch is tracked even while the drag logic
        // below runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is skipped during a pinch and with more than one finger, so a zoom does
                // not also pan.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                // The position is updated even when nothing moved, so the first drag after a pinch
                // does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the pointer at index 1 (if index 0 lifted) or else index 0
                // becomes the reference, so the next drag step starts from a finger that is still
                // down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Centres the image along a side where it is smaller than the view, and otherwise keeps its
     * edges from leaving the view.
     */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // mapRect gives the image's current bounds on screen, after fit, zoom and pan.
        imageMatrix.mapRect(rect);
        float moveX = offset(rect.left, rect.right, getWidth());
        float moveY = offset(rect.top, rect.bottom, getHeight());
        imageMatrix.postTranslate(moveX, moveY);
        setImageMatrix(imageMatrix);
    }

    /**
     * Example on one axis with a 1000 view: an image from 100 to 600 is narrower, so it moves by
     * 250-100 = 150 to be centred. Spanning 50..1500 it moves by -50 to close the left gap.
     * Spanning -600..900 it moves by 100 to close the right gap.
     */
    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
