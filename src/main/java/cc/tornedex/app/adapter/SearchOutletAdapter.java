/*
 * Lists devices found by a search, one row per FoundDevice with its name, version and MAC address.
 * The list given to the constructor is kept by reference, so devices added to it appear after
 * notifyDataSetChanged. Each row's command icon gets a CommandTestTouchListener for that position.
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
import cc.tornedex.app.store.FoundDevice;

import java.util.ArrayList;
import java.util.List;

public class SearchOutletAdapter extends BaseAdapter {

	/**
	 * Package-visible so that CommandTestTouchListener can start an activity and look up a device
	 * by position.
	 */
	Context context = null;
	List<FoundDevice> devices = null;

	public SearchOutletAdapter(Context context,
			ArrayList<FoundDevice> devices) {
		super();
		
		this.context = context;
		this.devices = devices;
	}

	private void bindTouchListener(View view, final int position) {

		ImageView cmd = (ImageView) view.findViewById(R.id.imgCmdTest);
		cmd.setOnTouchListener(new CommandTestTouchListener(this, position));
	}

	@Override
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices == null ? null : devices.get(position);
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
			view = inflater.inflate(R.layout.search_outlet_list_item, parent,
					false);

		}

		TextView txtName = (TextView) view.findViewById(R.id.txtName);
		TextView txtMac = (TextView) view.findViewById(R.id.txtMac);

		FoundDevice d = devices.get(position);

		// Name and version are joined with " v", so name "Plug" and version 2 show "Plug v2".
		txtName.setText(d.name + " v" + d.version);
		txtMac.setText(d.mac);

		// Set on each bind so that a recycled row's icon acts on the row's current position.
		bindTouchListener(view, position);

		return view;
	}
}
