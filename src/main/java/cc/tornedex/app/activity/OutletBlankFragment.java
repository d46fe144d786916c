/*
 * Displays a fragment whose layout carries only a header label set to a title string. The title
 * travels through the fragment's arguments Bundle: newInstance stores it under the key "title",
 * onCreate reads it back into a field, and onCreateView copies it into the label. Going through
 * arguments rather than a constructor parameter lets the framework recreate the fragment with the
 * same title.
 */
package cc.tornedex.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.tornedex.app.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class OutletBlankFragment extends Fragment {
    private String title = "";

    //==============================================================================================
    // Initialize the Instance pattern
    public static OutletBlankFragment newInstance(String title) {
        OutletBlankFragment fragment = new OutletBlankFragment();

        // argument parameters
        Bundle args = new Bundle();
        // The key "title" must match the one read in onCreate, or the label ends up showing null.
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    //==============================================================================================
    // Constructor
    public OutletBlankFragment() {
    }

    //==============================================================================================
    // Activity Event listeners
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance, because a fragment built with the bare
        // constructor has no arguments Bundle and this lookup fails.
        this.title = this.getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.outlet_page_blank, container, false);

        // Header label
        TextView txtTitle = (TextView)view.findViewById(R.id.txtTitle);
        txtTitle.setText(this.title);

        return view;
    }
}
