/*
 * Acts as the item click handler of OutletCategoryActivity's list: a tap closes that screen with
 * RESULT_OK and hands the row's position back to the activity that started it for a result.
 */
package cc.tornedex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped category's position in AppData.getCategories() under "position".
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final OutletCategoryActivity activity;

    CategoryItemClickListener(OutletCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("position", position);
        activity.setResult(Activity.RESULT_OK, data);
        // The result is set before finish so it goes back with the closing screen.
        activity.finish();
    }
}
