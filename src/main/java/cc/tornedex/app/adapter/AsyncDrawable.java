/*
 * A bitmap placeholder that keeps a weak link to the ImageLoadTask filling its ImageView, so a
 * recycled view can find that task and cancel it or compare it with a new one.
 */
package cc.tornedex.app.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
	private final WeakReference<ImageLoadTask> taskReference;

	public AsyncDrawable(Resources res, Bitmap bitmap,
			ImageLoadTask decodeBitmapTask) {

		super(res, bitmap);

		taskReference = new WeakReference<ImageLoadTask>(decodeBitmapTask);
	}

	public ImageLoadTask getLoaderTask() {
		return taskReference.get();
	}
}
