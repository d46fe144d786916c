/*
 * Main screen with a navigation drawer. Its first entry shows the outlet list, and the other
 * entries open settings, web pages or a feedback email. onCreate builds the drawer. On a fresh
 * start it also shows the outlet list, opens the drawer and closes it 500 ms later, and it opens
 * the login screen when no user is logged in. onStart syncs the user. It then either recreates the
 * activity when the static needsRecreate flag is set, or refreshes the outlet count badge, the
 * user banner and the stored exception report.
 */
package cc.tornedex.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.adapter.DrawerListAdapter;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.DeviceOption;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AlarmActionReceiver;
import cc.tornedex.app.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Filled from the nav_drawer_items array in setupDrawer. Each index matches the drawerItems
     * entry built from it and the title shown for that position.
     */
    private String[] drawerTitles;
    DrawerLayout drawerLayout;
    private ImageView avatarImage;
    private TextView emailText;
    private TextView nameText;
    private LinearLayout sliderPane;
    private List<DeviceOption> drawerItems;
    DrawerListAdapter drawerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The outlet count last shown on the first drawer entry. onStart compares it with the store to
     * decide whether the adapter needs a redraw.
     */
    private int outletCount = 0;
    /**
     * Static, so another screen can ask for a rebuild. onStart clears it before calling recreate,
     * so the new instance does not recreate again.
     */
    public static boolean needsRecreate = false;

    /**
     * Only position 0 builds a fragment. Every other position performs its action and then reaches
     * the error log below. Position 1 also posts closeDrawerRunnable() 500 ms later. Positions
     * above 5 only log.
     */
    void selectDrawerItem(int position) {
        OutletListFragment fragment = null;
        switch (position) {
            case 0:
                fragment = OutletListFragment.newInstance();
                break;
            case 1:
                // A new Handler on the main thread runs the drawer-closing runnable 500 ms after
                // this post.
                new Handler().postDelayed(closeDrawerRunnable(), 500);
                Intent settings = new Intent(activity, SettingsActivity.class);
                startActivity(settings);
                break;
            case 2:
                // The current AppData.languageCode is placed in the path of each web page.
                AppUtil.openUrl(activity, "http://www.vendor.example/" + AppData.languageCode + "/faq/");
                break;
            case 3:
                AppUtil.openUrl(activity, "http://www.vendor.example/" + AppData.languageCode + "/buy/");
                break;
            case 4:
                AppUtil.openUrl(activity, "http://www.vendor.example/" + AppData.languageCode + "/fanpage/");
                break;
            case 5:
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                // The subject comes from a string resource.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "service@vendor.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.main_email_feedback_subject));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                break;
        }

        if (fragment != null) {
            // replace removes whatever fragment is in frame_content, so choosing position 0 again
            // puts in a new list fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commit();
            // drawerTitles must already be loaded, so setupDrawer has to run before this.
            setTitle(drawerTitles[position]);
            drawerLayout.closeDrawer(sliderPane);
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    final void openLogin() {
        Intent intent = new Intent(activity, MainLogin.class);
        startActivity(intent);
    }

    private void updateUserBanner() {
        Account account = OutletStore.getSettings();
        if (account.loggedIn) {
            // The banner is rewritten only when the shown name differs from the stored one, so the
            // avatar file is not decoded again on every start.
            if (!nameText.getText().toString().equals(account.name)) {
                nameText.setText(account.name);
                emailText.setText(account.email);
                // When there is no stored avatar path or no file, the previous image stays in
                // place.
                if (!AppUtil.isNullOrEmpty(account.avatarPath)) {
                    File txPath = AppUtil.getInternalFile(this, account.avatarPath);
                    if (txPath.exists()) {
                        // decodeFile returns null when the file cannot be decoded, and that leaves
                        // the image view empty.
                        Bitmap txPicture = BitmapFactory.decodeFile(txPath.getAbsolutePath());
                        avatarImage.setImageBitmap(txPicture);
                    }
                }
            }
        } else {
            // Logged out: the placeholder texts and default avatar are set every time.
            nameText.setText(R.string.main_login_ttl);
            emailText.setText(R.string.main_login_msg);
            avatarImage.setImageResource(R.drawable.user_none);
        }
    }

    private void setupDrawer() {
        drawerTitles = getResources().getStringArray(R.array.nav_drawer_items);
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        outletCount = OutletStore.getOutlets().size();

        drawerItems = new ArrayList<DeviceOption>();
        // Only the first entry gets the badge flag and the count as its extra text, for example
        // "3" for three outlets. The other entries get only a title and an icon.
        drawerItems.add(new DeviceOption(drawerTitles[0], navMenuIcons.getResourceId(0, -1), true, "" + outletCount));
        for (int i = 1; i < drawerTitles.length; i++) {
            // Icons are read at the same index as the titles, with -1 as the fallback when that
            // index holds no resource.
            drawerItems.add(new DeviceOption(drawerTitles[i], navMenuIcons.getResourceId(i, -1)));
        }

        // recycle hands the TypedArray back and must follow the last getResourceId call.
        navMenuIcons.recycle();

        drawerAdapter = new DrawerListAdapter(this, drawerItems);

        ListView leftDrawer = (ListView) findViewById(R.id.list_slidermenu);
        leftDrawer.setAdapter(drawerAdapter);

        leftDrawer.setOnItemClickListener(new MainItemClickListener(this));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        sliderPane = (LinearLayout) findViewById(R.id.layout_sliderpane);

        // The toggle is built after drawerLayout is found because it needs the layout.
        // onPostCreate, onConfigurationChanged and onOptionsItemSelected all forward to it.
        drawerToggle = new DrawerToggleListener(this
                , this
                , drawerLayout
                , R.drawable.ic_drawer
                , R.string.navigation_drawer_open
                , R.string.navigation_drawer_close
        );

        drawerLayout.setDrawerListener(drawerToggle);
    }

    final Runnable closeDrawerRunnable() {
        return new CloseDrawerRunnable(this);
    }

    private void reportLastException() {
        String exception = OutletStore.getLastException(this);
        // A stored exception text is logged as an ERR_APP event with the app version. It is then
        // overwritten with "", so each exception is reported once.
        if (!AppUtil.isNullOrEmpty(exception)) {
            AppUtil.logAppEvent(activity, "ERR_APP", AppUtil.getAppVersionName(activity), exception);
            OutletStore.saveLastException(this, "");
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It shows a confirmation dialog and runs ExitRunnable only on
        // confirm.
        AppUtil.createDialog(
                MainActivity.this,
                getString(R.string.main_dialog_ttl_exit),
                getString(R.string.main_dialog_msg_exit),
                getString(R.string.dialog_btn_confirm),
                getString(R.string.dialog_btn_cancel),
                new ExitRunnable(this), null
        ).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nameText = (TextView) findViewById(R.id.txtFullname);
        emailText = (TextView) findViewById(R.id.txtEmail);
        avatarImage = (ImageView) findViewById(R.id.img_avatar);
        // This has to come before selectDrawerItem below, which also needs drawerLayout and
        // sliderPane to close the drawer.
        setupDrawer();

        View txPanel = findViewById(R.id.pnlUserBanner);
        txPanel.setOnClickListener(new MainButtonClickListener(this));

        // savedInstanceState is null only on a fresh start. After a restore, the fragment manager
        // keeps the current fragment and the drawer is not reopened.
        if (savedInstanceState == null) {
            selectDrawerItem(0);
            drawerLayout.openDrawer(Gravity.LEFT);
            new Handler().postDelayed(closeDrawerRunnable(), 500);
            if (!OutletStore.getSettings().loggedIn) {
                openLogin();
            }
        }
        // These three run on every create, including the one that follows recreate().
        AlarmActionReceiver.scheduleUploads(activity);
        syncServerClock();
        AppUtil.logAppLaunched(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AppData.reset();
        OutletStore.resetSettings();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button press that opens and closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after the restore done in onCreate, so the drawer indicator matches
        // whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The user sync starts on every start, before the recreate check, with
        // RefreshAdapterRunnable as its success callback.
        syncUser(new RefreshAdapterRunnable(this), null);
        if (needsRecreate) {
            needsRecreate = false;
            recreate();
        } else {
            // The first entry's badge text is replaced and the list redrawn only when the stored
            // outlet count has changed.
            if (outletCount != OutletStore.getOutlets().size()) {
                outletCount = OutletStore.getOutlets().size();
                drawerItems.get(0).extra = "" + outletCount;
                drawerAdapter.notifyDataSetChanged();
            }
            updateUserBanner();
            reportLastException();
        }
    }
}
