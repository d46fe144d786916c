/*
 * Grid screen for choosing an outlet category, built from AppData's category list. It closes
 * itself when that list is null.
 */
package cc.tornedex.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import cc.tornedex.app.R;
import cc.tornedex.app.adapter.CategoryGridAdapter;
import cc.tornedex.app.store.AppData;

public class OutletCategoryActivity extends BaseActivity {
    public static int requestCode = 3388;

    private void setupGrid() {
        // A null category list finishes the screen at once. A list that exists but is empty still
        // gets a grid.
        if (AppData.getCategories() != null) {
            CategoryGridAdapter adapter = new CategoryGridAdapter(this);
            GridView outletCategoriesView = (GridView) findViewById(R.id.gvOutletCat);
            outletCategoriesView.setAdapter(adapter);
            outletCategoriesView.setOnItemClickListener(new CategoryItemClickListener(this));
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outlet_category);
        // Up is turned off in the action bar, so this screen is left with Back.
        actionBar.setDisplayHomeAsUpEnabled(false);
        setupGrid();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
