/*
 * Supplies the tabs of one outlet's screen: home, usage and schedules, plus insights when
 * OutletStore reports insights for that outlet's MAC. The page count and titles are worked out on
 * each call, and the fragments are created without an outlet argument.
 */
package cc.tornedex.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cc.tornedex.app.R;
import cc.tornedex.app.activity.OutletBlankFragment;
import cc.tornedex.app.activity.OutletInsightsFragment;
import cc.tornedex.app.activity.OutletFragment;
import cc.tornedex.app.activity.ScheduleListFragment;
import cc.tornedex.app.activity.OutletUsageFragment;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;

public class OutletPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private int outletPosition = 0;

	public OutletPagerAdapter(FragmentManager fm, Context context,
			int outletPosition) {
		super(fm);
		this.context = context;
		this.outletPosition = outletPosition;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment frag = null;

		switch (position) {

		case 0:
			frag = OutletFragment.newInstance();
			break;
		case 1:
			frag = OutletUsageFragment.newInstance();
			break;
		case 2:
			frag = ScheduleListFragment.newInstance();
			break;
		case 3:
			frag = OutletInsightsFragment.newInstance();
			break;
		default:
			// A position past 3 gets a blank page titled with the fallback, so position 4 would
			// read "TAB 5".
			frag = OutletBlankFragment.newInstance(getPageTitle(position).toString());
			break;

		}

		return frag;
	}

	@Override
	public int getCount() {

		// outletPosition must index an existing outlet, and that outlet's MAC decides whether the
		// fourth tab exists.
		OutletEntry outlet = OutletStore.getOutlet(outletPosition);
		boolean hasInsights = OutletStore.hasInsights(outlet.mac);

		return hasInsights ? 4 : 3;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {

		// Fallback title for positions without a case below, numbered from 1.
		String title = "TAB " + (position + 1);

		switch (position) {

		case 0:
			title = context.getString(R.string.outlet_main_tab_home);
			break;
		case 1:
			title = context.getString(R.string.outlet_main_tab_usage);
			break;
		case 2:
			title = context.getString(R.string.outlet_main_tab_schedules);
			break;
		case 3:
			title = context.getString(R.string.outlet_main_tab_insights);
			break;

		}

		return title;
	}
}
