/*
 * A placeholder bitmap drawable that keeps a weak reference to the worker task meant to fill it,
 * so a caller holding only the drawable can find that task.
 */
package app.velvelio.async;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.velvelio.helpers.BitmapWorkerTask;

import java.lang.ref.WeakReference;

public class AsyncDrawable<Origen> extends BitmapDrawable {
	/**
	 * Weak so the drawable does not keep the task alive by itself; getBitmapWorkerTask returns
	 * null once the task has been garbage collected.
	 */
	private final WeakReference<BitmapWorkerTask<Origen>> bitmapWorkerTaskReference;
	public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask<Origen> bitmapWorkerTask) {
		super(res, bitmap);
		bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask<Origen>>(bitmapWorkerTask);
	}
	public BitmapWorkerTask<Origen> getBitmapWorkerTask() {
		return bitmapWorkerTaskReference.get();
	}
}
