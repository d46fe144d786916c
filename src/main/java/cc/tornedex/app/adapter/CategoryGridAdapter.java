/*
 * Feeds a sticky-header grid of categories. Headers and their counts come from AppData.groupNames
 * and groupCounts, and cells come from AppData.getCategories(). Each cell's icon is decoded off
 * the UI thread by an ImageLoadTask. An AsyncDrawable set on the ImageView links the view to its
 * task, so when a recycled cell is bound again, cancelPreviousLoad either keeps the running load
 * for the same image or cancels it before a new one starts.
 */
package cc.tornedex.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.Category;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	Context context;
	/**
	 * Target width and height for decoding. loadImage overwrites it before each load, so 150 only
	 * holds until the first load.
	 */
	int imageSize = 150;

	private List<Category> categories;

	public CategoryGridAdapter(Context context) {
		super();
		this.context = context;
		// Read once here and used by getCount and getView, while header names and counts are read
		// from AppData on each call.
		categories = AppData.getCategories();
	}

	/**
	 * Returns true when a new load should start. That is the case when no task is attached to the
	 * view, or when the attached task is for another image (or has not yet recorded its id, so
	 * imageResId is 0); such a task is cancelled. Returns false when the same image is already
	 * loading.
	 */
	public static boolean cancelPreviousLoad(int id, ImageView imageView) {

		boolean result = true;

		final ImageLoadTask loaderTask = getLoaderTask(imageView);
		if (loaderTask != null) {

			int thisId = loaderTask.imageResId;
			if (thisId == 0 || thisId != id) {

				loaderTask.cancel(true);

			} else {

				result = false;

			}
		}

		return result;
	}

	static ImageLoadTask getLoaderTask(ImageView imageView) {

		if (imageView != null) {

			final Drawable drawable = imageView.getDrawable();

			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getLoaderTask();
			}
		}

		return null;
	}

	@Override
	public int getNumHeaders() {
		return AppData.groupNames.size();
	}

	@Override
	public int getCountForHeader(int position) {
		// The grid places items under headers in order by these counts; counts 4 and 3, for
		// example, put items 0 to 3 under header 0 and items 4 to 6 under header 1.
		return AppData.groupCounts.get(position);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater vi;
		View view = null;

		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = vi.inflate(R.layout.outlet_category_header, parent, false);

		TextView txtHeader = (TextView) view.findViewById(R.id.header);
		txtHeader.setText(AppData.groupNames.get(position));

		return view;
	}
	
	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.outlet_category_item, parent,
					false);
		}

		TextView txtCatName = (TextView) view.findViewById(R.id.txtCatName);
		ImageView iconCat = (ImageView) view.findViewById(R.id.iconCat);

		Category cat = categories.get(position);
		txtCatName.setText(cat.name);

		// The icon's height follows the grid's column width. getColumnWidth is only called from
		// Jelly Bean on, and a width of 0 (grid not laid out yet) also falls back to 200 pixels.
		int colw = 200;
		GridView grid = (GridView) parent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			colw = grid.getColumnWidth();
		}

		if (colw == 0) {
			colw = 200;
		}

		iconCat.getLayoutParams().height = colw;

		loadImage(cat.imageRes, iconCat);

		return view;
	}

	private void loadImage(int id, ImageView imageView) {

		// Example: a 1080-pixel screen gives 360 per column and an imageSize of (int) (360 * .45)
		// = 162.
		int screen = AppData.screenWidth / 3;
		this.imageSize = (int) (screen * .45);

		if (cancelPreviousLoad(id, imageView)) {

			// The placeholder goes on the view before the task runs, so getLoaderTask finds this
			// task when the result arrives or when the view is rebound.
			ImageLoadTask task = new ImageLoadTask(this, imageView);
			imageView
					.setImageDrawable(new AsyncDrawable(context.getResources(),
							null, task));

			// The thread pool lets several cells decode side by side instead of queueing on
			// AsyncTask's serial default executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);

		}

	}
}
