/*
 * Shows the selected outlet's schedules with an empty-list hint, a sync hint and progress UI, and
 * routes adding, editing and syncing through small helper classes. Adding and editing open
 * ScheduleEditDialogFragment, whose result comes back through ScheduleSavedListener and updates
 * the schedules list and the adapter. Sync runs through ScheduleSyncManager.verifyCloudSchedules,
 * with callbacks that show progress, upload when logged in and finish in onSyncComplete. The view
 * fields are set in onCreateView and progressDialog in onCreate, so any method that touches them
 * needs those to have run first.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.tornedex.app.R;
import cc.tornedex.app.adapter.ScheduleListAdapter;
import cc.tornedex.app.adapter.ScheduleTemplateAdapter;
import cc.tornedex.app.adapter.ScheduleTypeAdapter;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.store.TimeZoneEntry;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.ScheduleSyncManager;
import cc.tornedex.app.util.UtcCalendar;

import java.util.List;

/**
 * Lists the schedules of OutletActivity.selectedOutlet. Edits change the shared list from
 * OutletStore directly, and the sync hint marks changes not yet synced.
 */
public class ScheduleListFragment extends Fragment {
    /**
     * The list from OutletStore for this outlet; the adapter and the listeners in this package
     * change it in place.
     */
    List<ScheduleEntry> schedules;
    ScheduleListAdapter adapter;
    /**
     * Loaded in onCreateView; SyncRunnable checks its loggedIn flag to choose between a cloud
     * upload and a local-only finish.
     */
    Account settings;

    private OutletEntry outlet;
    private ProgressBar progressBar;
    private ImageView syncButton;
    private ViewGroup emptyHint;
    private ViewGroup syncHint;
    private ProgressDialog progressDialog;

    /**
     * Read by ScheduleSavedListener: true appends the saved entry, false overwrites the entry at
     * the edited index. addNewSchedule sets it and ScheduleItemClickListener clears it, each
     * before the editor opens.
     */
    boolean addingNew = false;

    /**
     * Loads the animation and attaches an end callback; AnimationEndCallback accepts a null
     * onAnimationEnd.
     */
    private Animation createAnimation(Context context, int animResId, Runnable onAnimationEnd) {
        Animation animation = AnimationUtils.loadAnimation(context, animResId);
        animation.setAnimationListener(new AnimationEndCallback(onAnimationEnd));
        return animation;
    }

    public static ScheduleListFragment newInstance() {
        ScheduleListFragment fragment = new ScheduleListFragment();
        return fragment;
    }

    /**
     * Opens the editor for the entry at idx, or for a new one when idx is -1; the save listener
     * keeps idx so the result lands at the same position.
     */
    void editSchedule(int idx) {
        Bundle args = new Bundle();
        args.putString(ScheduleEditDialogFragment.ARG_MAC, outlet.mac);
        args.putInt(ScheduleEditDialogFragment.ARG_SCHEDULE_IDX, idx);
        ScheduleEditDialogFragment frag = new ScheduleEditDialogFragment();
        frag.setArguments(args);
        frag.setCallback(new ScheduleSavedListener(this, idx));
        frag.show(getFragmentManager(), "schedule");
    }

    private void initEmptyHint(View view) {
        emptyHint = (ViewGroup) view.findViewById(R.id.pnl_emptyHint);
        Button btnAdd = (Button) view.findViewById(R.id.btnAddSchedule);
        btnAdd.setOnClickListener(new AddScheduleClickListener(this));
    }

    /**
     * Visibility changes only on a real transition, so repeated calls neither restart the slide
     * animation nor rewrite the shared flag. OutletActivity.schedulesSynced mirrors the hint:
     * visible means unsynced.
     */
    void setSyncHintVisible(boolean visible) {
        if (visible) {
            if (syncHint.getVisibility() != View.VISIBLE) {
                syncHint.setVisibility(View.VISIBLE);
                syncHint.startAnimation(createAnimation(getActivity(), R.anim.slide_bottom_up, null));
                OutletActivity.schedulesSynced = false;
            }
        } else {
            if (syncHint.getVisibility() == View.VISIBLE) {
                // INVISIBLE rather than GONE keeps the hint's space in the layout.
                syncHint.setVisibility(View.INVISIBLE);
                syncHint.startAnimation(createAnimation(getActivity(), R.anim.slide_bottom_down, null));
                OutletActivity.schedulesSynced = true;
            }
        }
    }

    /**
     * Switches the dialog, the inline bar and the sync button together; while busy the button is
     * hidden, so no second sync can start from it.
     */
    final void showProgress(boolean show, String progressMessage) {
        if (show) {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            progressBar.setVisibility(View.VISIBLE);
            syncButton.setVisibility(View.INVISIBLE);
        } else {
            progressDialog.dismiss();
            progressBar.setVisibility(View.INVISIBLE);
            syncButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the hint for a null or empty list and removes it with GONE otherwise, setting
     * visibility only when it differs.
     */
    final void updateEmptyHint() {
        if (schedules == null || schedules.size() == 0) {
            if (emptyHint.getVisibility() != View.VISIBLE)
                emptyHint.setVisibility(View.VISIBLE);
        } else if (schedules.size() > 0) {
            if (emptyHint.getVisibility() != View.GONE)
                emptyHint.setVisibility(View.GONE);
        }
    }

    private void initList(View view) {
        // Falls back to the raw time-zone id when the lookup fails; otherwise a language code of
        // zh, in any case, selects the localized name.
        TimeZoneEntry tz = AppData.findTimezoneByMsid(outlet.timeZoneName);
        TextView txtZoneName = (TextView) view.findViewById(R.id.txtTimeZone);
        txtZoneName.setText(tz == null ? outlet.timeZoneName : (AppData.languageCode.toLowerCase().equals("zh") ? tz.localName : tz.name));

        adapter = new ScheduleListAdapter(getActivity(), schedules);
        // Edits made inside the adapter run ShowSyncHintRunnable, which shows the sync hint and
        // rechecks the empty hint.
        adapter.setOnChangedListener(new ShowSyncHintRunnable(this));

        ListView list = (ListView) view.findViewById(R.id.list_schedule);
        LayoutInflater inflaterService = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Added before setAdapter and marked not selectable, so the footer cannot be picked as a
        // schedule row.
        list.addFooterView(inflaterService.inflate(R.layout.schedule_list_footer, list, false), null, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ScheduleItemClickListener(this));
    }

    /**
     * With no templates there is no template choice, so it goes straight to a blank schedule.
     */
    final void showAddMenu() {
        if (AppData.templates.size() > 0) {
            ScheduleTypeAdapter adapter = new ScheduleTypeAdapter(getActivity());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCustomTitle(AppUtil.createTitleView(getActivity(), getString(R.string.outlet_schedules_pop_type_ttl)))
                    .setAdapter(adapter, new ScheduleTypeDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else
            addNewSchedule();
    }

    private void initSyncHint(View view) {
        syncHint = (ViewGroup) view.findViewById(R.id.pnlSyncHint);
        // Starts from the activity-wide flag, so a newly created view still shows unsynced
        // changes.
        syncHint.setVisibility(OutletActivity.schedulesSynced ? View.INVISIBLE : View.VISIBLE);
        syncButton = (ImageView) view.findViewById(R.id.imgSyncSchedule);
        syncButton.setOnClickListener(new ReloadClickListener(this));
    }

    /**
     * Lists the templates; ScheduleTemplateDialogListener appends copies of the chosen template's
     * entries.
     */
    final void showTemplateDialog() {
        ScheduleTemplateAdapter adapter = new ScheduleTemplateAdapter(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(AppUtil.createTitleView(getActivity(), getString(R.string.outlet_schedules_pop_type_itm1)))
                .setAdapter(adapter, new ScheduleTemplateDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    final void addNewSchedule() {
        addingNew = true;
        // -1 tells the editor this is a new entry, and addingNew must already be true when the
        // save callback runs.
        editSchedule(-1);
    }

    final void syncSchedules() {
        ScheduleSyncManager syncer = new ScheduleSyncManager(getActivity(), OutletActivity.helper, outlet, schedules);
        // The manager decides which of the four callbacks run. The third, SyncRunnable, uploads
        // when logged in and otherwise finishes the sync directly.
        syncer.verifyCloudSchedules(
                new SyncLocalRunnable(this),
                new HideLocalSyncProgressRunnable(this),
                new SyncRunnable(this, syncer),
                new LocalSyncResultRunnable(this));
    }

    /**
     * Final step of every sync path that succeeds, whether or not anything was uploaded. It hides
     * the hint, which marks schedules synced, saves the schedules and stamps the outlet comment
     * with the current UTC time before saving the outlets.
     */
    final void onSyncComplete() {
        setSyncHintVisible(false);
        OutletStore.saveSchedules(getActivity(), outlet.mac);
        outlet.comment = new UtcCalendar().toString();
        OutletStore.saveOutlets(getActivity());
        Toast.makeText(getActivity(), getString(R.string.outlet_schedules_alert_sync_ok), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it mid-sync; showProgress(false) or onStop
        // closes it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by others first, so only this fragment's schedule menu is shown.
        menu.clear();
        inflater.inflate(R.menu.schedule_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        outlet = OutletActivity.selectedOutlet;
        settings = OutletStore.getSettings();
        // getSchedules may return null for an outlet with no stored list; getOrCreateSchedules is
        // then used instead.
        schedules = OutletStore.getSchedules(outlet.mac);
        if (schedules == null)
            schedules = OutletStore.getOrCreateSchedules(outlet.mac);

        View view = inflater.inflate(R.layout.schedule_list, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressSync);

        // initList reads outlet and schedules, so both are loaded above before these calls.
        initEmptyHint(view);
        initList(view);
        initSyncHint(view);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_new_schedule:
                showAddMenu();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rechecks the empty hint on every start to match the list as it is now.
        updateEmptyHint();
    }

    @Override
    public void onStop() {
        // Dismissed before stopping so the dialog does not stay up once the fragment is no longer
        // visible.
        progressDialog.dismiss();
        super.onStop();
    }
}
