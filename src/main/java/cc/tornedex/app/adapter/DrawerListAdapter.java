/*
 * Lists DeviceOption items for a drawer, one row each with an icon, a title and a counter, and
 * reuses recycled row views. The list given to the constructor is kept by reference, so changes to
 * it show after notifyDataSetChanged.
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
import cc.tornedex.app.store.DeviceOption;

import java.util.List;

public class DrawerListAdapter extends BaseAdapter {
	/**
	 * The constructor must supply a non-null list, because getCount and getView use it without a
	 * check.
	 */
	private List<DeviceOption> items = null;
	private Context context;

	/**
     * Basic constructor
     * @param context   Used to inflate the item views
     * @param items         The list of items to represent in this adapter
     */
	public DrawerListAdapter(Context context, List<DeviceOption> items) {
        this.context = context;
        this.items = items;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		
		if(convertView == null){

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.drawer_list_item, parent, false);

        } else {
        	// A recycled row keeps its old counter text and visibility, so both branches below set
        	// the visibility again.
        	view = convertView;
        }
		
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView counter = (TextView) view.findViewById(R.id.counter);

		// code is used as a drawable resource id.
		icon.setImageResource(items.get(position).code);
		title.setText(items.get(position).label);
		
		// Only enabled options fill and show the counter; disabled options hide it.
		if(items.get(position).enabled) {
			// The text is set before the counter is made visible, so a recycled row never shows a
			// previous option's count.
			counter.setText(items.get(position).extra);
			counter.setVisibility(View.VISIBLE);
		} else {
			counter.setVisibility(View.GONE);
		}
		
		return view;
	}
}
