package cc.tornedex.app.view;

import android.view.View;

/**
 * Told when a DayOfWeekTextView is tapped: its day (0 = Sunday .. 6 = Saturday) and its new
 * selected state.
 */
public interface OnToggleCallback {
    public void onToggle(View v, int dayOfWeek, boolean selected);
}
