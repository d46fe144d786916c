/*
 * Decodes one category image in the background at the adapter's imageSize. Back on the UI thread,
 * it sets the image on the ImageView only if that view still shows this task's AsyncDrawable. The
 * view is held weakly, so a pending task does not keep a discarded view alive.
 */
package cc.tornedex.app.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cc.tornedex.app.util.AppUtil;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {
	final CategoryGridAdapter adapter;
	/**
	 * Stays 0 until the background decode starts; cancelPreviousLoad treats 0 as a different
	 * image.
	 */
	int imageResId = 0;
	private final WeakReference<ImageView> imageViewReference;

	public ImageLoadTask(CategoryGridAdapter adapter, ImageView imageView) {

		super();
		this.adapter = adapter;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		return decodeBitmap(params);
	}

	protected Bitmap decodeBitmap(Integer... params) {

		// short pause before decoding
		AppUtil.sleep(50);

		// load the image and sample it down

		imageResId = params[0];
		Bitmap bitmap = AppUtil.decodeSampledBitmap(adapter.context.getResources(), imageResId, adapter.imageSize,
				adapter.imageSize);

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		showBitmap(result);
	}

	protected void showBitmap(Bitmap bitmap) {

		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null && bitmap != null) {

			final ImageView imageView = imageViewReference.get();

			final ImageLoadTask loaderTask = CategoryGridAdapter.getLoaderTask(imageView);

			// A recycled view may now belong to a newer task, and comparing with the view's
			// current task drops this stale result.
			if (this == loaderTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
