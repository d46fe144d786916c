/*
 * Offers the two ways to add a schedule, from a template or custom, as a fixed two-row list of
 * icon and title built once in the constructor.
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

import java.util.ArrayList;
import java.util.List;

public class ScheduleTypeAdapter extends BaseAdapter {

	private final Context context;
	
	/**
	 * Row order is the order of the add calls in the constructor.
	 */
	private List<ScheduleTypeItem> types = new ArrayList<ScheduleTypeItem>();
	
	public ScheduleTypeAdapter(Context context) {
		super();
		this.context = context;
		
		types.add(new ScheduleTypeItem(this.context.getString(R.string.outlet_schedules_pop_type_itm1), R.drawable.ico_template));
		types.add(new ScheduleTypeItem(this.context.getString(R.string.outlet_schedules_pop_type_itm2), R.drawable.ico_custom));
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the ScheduleTypeItem: row 0 is the template entry and
		// row 1 the custom one, in the order they were added.
		return position;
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
			view = inflater.inflate(R.layout.schedule_type_list_item, parent, false);
		}
		
		ScheduleTypeItem type = types.get(position);
		
		ImageView imgSchType = (ImageView) view.findViewById(R.id.imgSchType);
		imgSchType.setImageResource(type.iconRes);
		
		TextView txtScheType = (TextView) view.findViewById(R.id.txtScheType);
		txtScheType.setText(type.title);

		return view;
	}

}
