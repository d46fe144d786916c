package cc.tornedex.app.view;

import android.view.View;

/**
 * Told after an InsightView has shared its image.
 */
public interface ShareClickCallback {
    public void onShareClick(View shareView);
}
