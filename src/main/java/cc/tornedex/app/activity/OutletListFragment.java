/*
 * Shows the registered outlets in a grid backed by OutletListAdapter and routes the user to outlet
 * search or to a single outlet. onCreateView builds the adapter, the hint panel and the click
 * listeners. onStart then refreshes the grid and shows the step hint only when the outlet list is
 * empty. Search can be opened from the find button or the new-outlet menu action, and both go
 * through openSearchOutlet.
 */
package cc.tornedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.adapter.OutletListAdapter;
import cc.tornedex.app.store.OutletStore;

public class OutletListFragment extends Fragment {

    /**
     * Created in onCreateView, which the fragment lifecycle runs before onStart, where it is
     * refreshed.
     */
    private OutletListAdapter adapter;
    private ViewGroup hintPanel;

    public static OutletListFragment newInstance() {
        OutletListFragment fragment = new OutletListFragment();
        return fragment;
    }

    public OutletListFragment() {
    }

    /**
     * Package-private so FindOutletClickListener and the options menu share one path to the search
     * screen.
     */
    final void openSearchOutlet() {
        Intent intent = new Intent(getActivity(), SearchOutletActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items contributed by other fragments so only this list's menu shows.
        menu.clear();
        inflater.inflate(R.menu.outlet_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.outlet_list, container, false);

        adapter = new OutletListAdapter(getActivity());
        hintPanel = (ViewGroup)view.findViewById(R.id.pnl_hint);

        ((TextView)view.findViewById(R.id.txtUsageGuidelines)).setOnClickListener(new ServicePrivacyClickListener(this));
        ((Button) view.findViewById(R.id.btnFindOutlet)).setOnClickListener(new FindOutletClickListener(this));

        GridView gridView = (GridView) view.findViewById(R.id.gridview_outlet);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OutletItemClickListener(this));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        switch (item.getItemId()) {
            case R.id.action_new_outlet:
                openSearchOutlet();
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the store has no list at all, the grid is not refreshed and the hint panel keeps
        // its current visibility.
        if (OutletStore.getOutlets() != null) {
            adapter.notifyDataSetChanged();
            // Example: a first launch with zero outlets shows the hint, and once one outlet is
            // added the next onStart hides it.
            if (OutletStore.getOutlets().size() == 0) {
                // 登録済みの店がない場合は、ステップ説明の画面を表示
                if (hintPanel.getVisibility() != View.VISIBLE) {
                    hintPanel.setVisibility(View.VISIBLE);
                }
            }
            else if (OutletStore.getOutlets().size() > 0) {
                // 登録済みの店が１つ以上の場合は、ステップ説明の画面を非表示にする
                if (hintPanel.getVisibility() != View.GONE) {
                    hintPanel.setVisibility(View.GONE);
                }
            }
        }
    }
}
