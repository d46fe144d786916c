/*
 * Lists schedule templates from AppData.templates, each with its name, its description and how
 * many schedules it holds. The list is read on each call, so changes show after
 * notifyDataSetChanged.
 */
package cc.tornedex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.TemplateEntry;

/**
 * One row per entry in AppData.templates, read at draw time.
 */
public class ScheduleTemplateAdapter extends BaseAdapter {
	
	private final Context context;

	public ScheduleTemplateAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return AppData.templates.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry; callers look the entry up in AppData.templates.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with a template when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.schedule_template_list_item, parent, false);
		}
		
		// A null entry leaves the row's views as they were.
		TemplateEntry template = AppData.templates.get(position);
		
		if(template != null) {
			
			TextView txtSchTmpName = (TextView) view.findViewById(R.id.txtSchTmpName);
			txtSchTmpName.setText(template.name);
			
			TextView txtSchTmpDesc = (TextView) view.findViewById(R.id.txtSchTmpDesc);
			txtSchTmpDesc.setText(template.description);
			
			TextView txtSchTmpCount = (TextView) view.findViewById(R.id.txtSchTmpCount);
			// A template without a schedule list shows 0.
			int count = template.schedules == null ? 0 : template.schedules.size();
			txtSchTmpCount.setText("" + count);
		}

		return view;
	}

}
