/*
 * Shows each outlet in OutletStore as a row with its name, rounded total usage, schedule count,
 * category name and icon, and an insights icon. Nothing is cached here: the count and the rows are
 * read from OutletStore on each call, so a change there shows on the next notifyDataSetChanged.
 */
package cc.tornedex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.Category;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.util.AppUtil;

import java.util.List;

public class OutletListAdapter extends BaseAdapter {

	private Context context;

	public OutletListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return OutletStore.getOutlets().size();
	}

	@Override
	public Object getItem(int position) {
		return OutletStore.getOutlet(position);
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
			view = inflater.inflate(R.layout.outlet_list_item3, parent, false);
		}

		TextView txtName = (TextView) view.findViewById(R.id.txtName);
		TextView txtCategory = (TextView) view.findViewById(R.id.txtCategory);
		TextView txtScheduleCount = (TextView) view
				.findViewById(R.id.txtScheduleCount);
		TextView txtAvgWatt = (TextView) view.findViewById(R.id.txtAvgWatt);
		ImageView iconCat = (ImageView) view.findViewById(R.id.iconCat);
		ImageView icoInsight = (ImageView) view.findViewById(R.id.icoInsight);

		OutletEntry o = OutletStore.getOutlet(position);

		// When getOutlet returns null, the row's views are left untouched.
		if (o != null) {

			txtName.setText(o.name);
			// Rounded to a whole number, so 12.5 shows as 13.
			txtAvgWatt.setText("" + Math.round(o.totalUsage));
			icoInsight
					.setImageResource(OutletStore.hasInsights(o.mac) ? R.drawable.ico_insight
							: R.drawable.ico_insight_off);

			List<ScheduleEntry> schedules = OutletStore.getSchedules(o.mac);
			// An outlet with no schedule list for its MAC shows 0.
			int count = schedules == null ? 0 : schedules.size();
			
			txtScheduleCount.setText("" + count);

			Category cat = AppData.findCategoryById(o.deviceCategoryId);
			// findCategoryById has to return a category for each stored id, because its result is
			// used without a check.
			txtCategory.setText(cat.name);

			// The icon is decoded on this thread at a seventh of the screen width, for example
			// 1080 / 7 = 154 pixels.
			int width = AppData.screenWidth / 7;
			iconCat.setImageBitmap(AppUtil.decodeSampledBitmap(
					context.getResources(), cat.imageRes, width, width));
		}

		return view;
	}

}
