package cc.tornedex.app.activity;

import android.support.v4.view.ViewPager;

class OutletPageChangeListener implements ViewPager.OnPageChangeListener {
    final OutletActivity activity;

    OutletPageChangeListener(OutletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each page clears the menu and inflates its own, so the menu is rebuilt for the new page.
     */
    @Override
    public void onPageSelected(int position) {
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
