package cc.tornedex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.tornedex.app.R;

/**
 * A weekday label that toggles its selected state on each click and reports it to its
 * OnToggleCallback. The day (0 = Sunday .. 6 = Saturday) comes from the layout attribute
 * dayOfWeek; the selected look comes from a state_selected selector.
 */
public class DayOfWeekTextView extends TextView {
    private int day;
    private OnToggleCallback callback;

    public DayOfWeekTextView(Context context) {
        this(context, null);
    }

    public DayOfWeekTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DayOfWeekTextView);
        day = a.getInt(R.styleable.DayOfWeekTextView_dayOfWeek, 0);
        a.recycle();
        setClickable(true);
    }

    public void setOnClickCallback(OnToggleCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        setSelected(!isSelected());
        if (callback != null)
            callback.onToggle(this, day, isSelected());
        return super.performClick();
    }
}
