/*
 * Builds the main dashboard screen: a navigation drawer, an animated arc, two usage bars fed from
 * stored or randomly generated numbers, and tiles that start feature screens or the app-lock flow.
 * onCreate inflates the dashboard through setContentViewOrigin, posts an ongoing shortcut
 * notification, and may schedule a reminder alarm that repeats about every six hours. A first back
 * press swaps in an exit form built by setContentViewExitDialog, and a second press finishes the
 * activity. The sharedPreferences field is shared by several methods and must point at the
 * "main_prefs" file before the usage numbers are generated or read.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.Service.Alarm_Notif;
import com.torteren.clean.phoneclean.delete.apps.SplashScreenActivity;
import com.torteren.clean.phoneclean.delete.apps.ui.inventory.FragmentWrapperActivity;
import com.torteren.clean.phoneclean.delete.apps.util.Config;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Also receives drawer item clicks, because setContentViewOrigin registers this activity as the
 * NavigationView listener.
 */
public class MainMenuScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a final reference so the background thread in setProgressInAsync can post UI updates
     * through runOnUiThread.
     */
    private final Activity activity = this;
    /**
     * Set by the first back press and checked by the next one. Only a new instance starts with it
     * false, for example after recreate() from the exit form's cancel button.
     */
    public boolean isBack = false;
    public static long TIME_INTERVAL_FOR_EXIT = 1500;

    private TextView memoryPercantage, storagePercantage, cleaner_title, saver_title, cooler_title, booster_title, junker_title, apps_manager_title, notifs_title, battery_title;
    private ProgressBar storageProgress, memoryProgress;
    private ImageView notifsCleaner, batterySaver, cpuCooler, speedBooster, junkCleaner, mainButton, apps_manager, battery,
            unused_junker, unused_booster, unused_cooler, unused_battery_saver, unused_notifs_cleaner, unused_apps_manager;
    private LinearLayout junker, booster, cooler, saver, notifs, tools, myPage;

    /**
     * Opened on the "Configs" file in onCreate. It is read only for the reminder switch.
     */
    private SharedPreferences configs;
    /**
     * Progress arc whose series and animation events are added in setContentViewOrigin.
     */
    DecoView arcView;
    /**
     * Copied from SplashScreenActivity.cleanEnabled when the dashboard is built, so the exit form
     * later uses that same copy rather than reading the flag again.
     */
    private boolean isNearCleaning;
    /**
     * Set by onUserLeaveHint and checked in onResume to decide whether returning to this screen
     * restarts from the splash activity.
     */
    private boolean isExitingFromApp;
    private long lastTimeBackPressed;

    private InterstitialAd mInterstitialAd;
    private boolean isFirstTry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view field must exist before anything else runs, so the dashboard
        // is built first.
        setContentViewOrigin();
        configs = getSharedPreferences("Configs", MODE_PRIVATE);

        // Runs on every creation, so the shortcut notification is posted again each time and shows
        // the tool states of that moment.
        getInfoNotification();

        // The switch defaults to true when the key has never been written. The delay is
        // 1000*60*60*6 = 21,600,000 ms, about six hours, and it is used both as the first delay
        // and as the repeat interval.
        if (configs.getBoolean("isRequireRemoteControl", true))
            scheduleNotification(getNotification(), 1000 * 60 * 60 * 6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the user left the app, coming back reopens SplashScreenActivity and finishes this
        // instance instead of showing the old dashboard.
        if (isExitingFromApp) {
            startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
            finish();
        }
    }

    /**
     * Builds the whole dashboard: it can run from onCreate or again from the exit form when
     * isNeedExit is true. Every listener and view field is bound again on each run. It also leaves
     * the sharedPreferences field pointing at the APPS_NOTICES file.
     */
    private void setContentViewOrigin() {
        //MainScreen
        setContentView(R.layout.activity_main_screen_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toggle ties the drawer to the toolbar's home button, so tapping the toolbar icon
        // opens or closes the drawer.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state before the first
        // frame.
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //Hide title
        View header = navigationView.getHeaderView(0);
        ImageView cancel_drawer = header.findViewById(R.id.cancel);
        // Clears the toolbar title, so only the toolbar's own layout content shows.
        this.setTitle("");

        // The close icon lives in the drawer header, so it looks up the drawer again and closes it
        // only when it is open.
        cancel_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        //Init
        sharedPreferences = getSharedPreferences("main_prefs", MODE_PRIVATE);
        // Needs the field set to "main_prefs" just before. It writes JUNKSFILESALL and
        // TEMPORARIESFILESALL the first time, so the reads further down find stored values instead
        // of falling back to random defaults.
        setUnnecessaryFileSize();

        // This one copy decides the junk tile badge here and the outcome of the exit form later.
        isNearCleaning = SplashScreenActivity.cleanEnabled;
        //Arc view
        // Create background track
        arcView = findViewById(R.id.dynamicArcView);
        // The arc series runs over 0 to 100 and starts at 0, so the later move event fills it from
        // empty.
        final SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#2571DE"))
                .setRange(0, 100, 0)
                .setLineWidth(32)
                .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_OUTER, Color.parseColor("#2571DE"), 0.4f))
                .setInterpolator(new AccelerateInterpolator())
                .setSpinDuration(6000)
                .build();

        // The returned index targets the second event, which after a 2000 ms delay moves the arc
        // to a random whole number from 15 to 74, since (Math.random()*60)+15 lies in [15, 75)
        // before the int cast. The first event only reveals the series at once.
        int series1Index = arcView.addSeries(seriesItem1);

        // Add an Event to Show Series
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(0)
                .setDuration(100)
                .build());

        // Add Event to alter Series
        arcView.addEvent(new DecoEvent.Builder((int) ((Math.random() * 60) + 15)).setIndex(series1Index)
                .setDelay(2000)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent decoEvent) {
                    }

                    @Override
                    public void onEventEnd(DecoEvent decoEvent) {
                    }
                })
                .build());


        //text section
        storagePercantage = findViewById(R.id.storage_percantage);
        memoryPercantage = findViewById(R.id.memory_percantage);
        cleaner_title = findViewById(R.id.cleaner_title);

        //progress section
        storageProgress = findViewById(R.id.storage_progress);
        memoryProgress = findViewById(R.id.memory_progress);

        //buttons section
        junker_title = findViewById(R.id.junker_title);
        booster_title = findViewById(R.id.booster_title);
        cooler_title = findViewById(R.id.cooler_title);
        saver_title = findViewById(R.id.saver_title);
        notifs_title = findViewById(R.id.notifs_title);
        apps_manager_title = findViewById(R.id.apps_manager_title);
        battery_title = findViewById(R.id.battery_saver_title);

        //icon section
        mainButton = findViewById(R.id.main_btn);
        junkCleaner = findViewById(R.id.junck_cleaner_btn);
        speedBooster = findViewById(R.id.booster_btn);
        cpuCooler = findViewById(R.id.cooler_btn);
        batterySaver = findViewById(R.id.battery_saver_btn);
        notifsCleaner = findViewById(R.id.notifications_btn);
        apps_manager = findViewById(R.id.apps_removing_btn);
        battery = findViewById(R.id.battery_saver);
        unused_junker = findViewById(R.id.unused_junker);
        unused_booster = findViewById(R.id.unused_booster);
        unused_cooler = findViewById(R.id.unused_cooler);
        unused_battery_saver = findViewById(R.id.unused_battery_saver);
        unused_notifs_cleaner = findViewById(R.id.unused_notifs_cleaner);
        unused_apps_manager = findViewById(R.id.unused_apps_removing);
        tools = findViewById(R.id.tools);

        myPage = findViewById(R.id.my_page);
        // Opens MePageActivity and finishes this activity, so the dashboard is no longer on the
        // back stack behind it.
        myPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MePageActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //clicking listener

        //main button clicking listener
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same target as the junk tile, but the extra RUNTIME_MODE "START_NOW_MODE" is
                // also passed to FragmentWrapperActivity.
                startFragmentActivity("JUNKCLEANER", "START_NOW_MODE");
            }
        });
        //Junk clicking listener
        junkCleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentActivity("JUNKCLEANER");
            }
        });
        battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentActivity("BATTERYSAVER");
            }
        });
        battery_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentActivity("BATTERYSAVER");
            }
        });
        //Junk title clicking listener
        junker_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentActivity("JUNKCLEANER");
            }
        });

        //Booster clicking listener
        speedBooster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentActivity("PHONEBOOSTER");
            }
        });
        //Booster title clicking listener
        booster_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentActivity("PHONEBOOSTER");
            }
        });

        //Cooler clicking listener
        cpuCooler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentActivity("COOLER");
            }
        });
        //Cooler title clicking listener
        cooler_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentActivity("COOLER");
            }
        });

        // Starts the app-lock flow. With no stored password it opens AppsOnLock to set one up.
        // Otherwise it opens an authentication screen and hands it the stored password.
        batterySaver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences configs = getSharedPreferences(getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
                // "NULL" is the default passed to getString, so a missing key and a stored literal
                // "NULL" both count as having no password.
                if (configs.getString(Config.GET_THIS_APP_PASSWORD, "NULL").equals("NULL")) {
                    Intent intent = new Intent(getApplicationContext(), AppsOnLock.class);
                    startActivity(intent);
                } else {
                    Intent authenticate;
                    // Chooses FingerPrintActivity whenever fingerprint hardware is detected, and
                    // PatternPasswordActivity otherwise. Whether any fingerprint is enrolled is
                    // not checked.
                    if (checkFingerprintCompatibility(getApplicationContext())) {
                        authenticate = new Intent(getApplicationContext(), FingerPrintActivity.class);
                    } else {
                        authenticate = new Intent(getApplicationContext(), PatternPasswordActivity.class);
                    }
                    // The intent is started from this activity, and the flag still places the
                    // authentication screen in a new task when the platform needs one.
                    authenticate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    authenticate.putExtra(Config.CURRENT_USING_STATE, Config.GET_THIS_APP_KEY);
                    // Passes the stored password itself, read again with the same "NULL" default,
                    // next to the GET_THIS_APP_KEY state marker.
                    authenticate.putExtra(Config.GET_PASSWORD, configs.getString(Config.GET_THIS_APP_PASSWORD, "NULL"));
                    startActivity(authenticate);
                }
            }
        });
        // Same flow as the batterySaver icon, so a tap on the title and a tap on the icon behave
        // alike.
        saver_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences configs = getSharedPreferences(getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
                if (configs.getString(Config.GET_THIS_APP_PASSWORD, "NULL").equals("NULL")) {
                    Intent intent = new Intent(getApplicationContext(), AppsOnLock.class);
                    startActivity(intent);
                } else {
                    Intent authenticate;
                    if (checkFingerprintCompatibility(getApplicationContext())) {
                        authenticate = new Intent(getApplicationContext(), FingerPrintActivity.class);
                    } else {
                        authenticate = new Intent(getApplicationContext(), PatternPasswordActivity.class);
                    }
                    authenticate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    authenticate.putExtra(Config.CURRENT_USING_STATE, Config.GET_THIS_APP_KEY);
                    authenticate.putExtra(Config.GET_PASSWORD, configs.getString(Config.GET_THIS_APP_PASSWORD, "NULL"));
                    startActivity(authenticate);
                }
            }
        });

        // The icon and its title both open AppsRemovingActivity directly, with no fragment
        // wrapper.
        apps_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AppsRemovingActivity.class);
                startActivity(intent);
            }
        });
        apps_manager_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AppsRemovingActivity.class);
                startActivity(intent);
            }
        });

        //Notifiaction cleaner clicking listener
        notifsCleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without notification-listener access it opens the NOTIFICATIONSCLEANER fragment.
                // With access granted it goes straight to NotificationRemoteControl.
                if (!checkNotificationEnabled()) {
                    startFragmentActivity("NOTIFICATIONSCLEANER");
                } else {
                    Intent intent = new Intent(getApplicationContext(), NotificationRemoteControl.class);
                    startActivity(intent);
                }
            }
        });
        notifs_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkNotificationEnabled()) {
                    startFragmentActivity("NOTIFICATIONSCLEANER");
                } else {
                    Intent intent = new Intent(getApplicationContext(), NotificationRemoteControl.class);
                    startActivity(intent);
                }
            }
        });

        // When the key is missing, the fallback is (int)(Math.random()*70+30), a number from 30 to
        // 99.
        int storageUsed = sharedPreferences.getInt("JUNKSFILESALL", (int) (Math.random() * 70 + 30));
        // Stored averages can reach 104, so they are wrapped to 0 to 99. Values up to 30 are then
        // raised by 35. For example 104 becomes 4 and then 39, and 65 stays 65.
        storageUsed = storageUsed % 100;
        if (storageUsed <= 30) {
            storageUsed += 35;
        }
        TextView sdmemory = findViewById(R.id.sdmemory);
        sdmemory.setText(storageUsed + "% - used");
        // justNow is false, so the bar counts up from 1 to the value in 65 ms steps. At 65 this
        // takes about 4.2 s.
        setProgressInAsync(storagePercantage, storageProgress, storageUsed, false);

        // TEMPORARIESFILESALL holds proc2, from 30 to 129. For example 100 wraps to 0 and then
        // shows 35, while 129 wraps to 29 and then shows 64.
        int memoryUsed = sharedPreferences.getInt("TEMPORARIESFILESALL", (int) (Math.random() * 70 + 30));
        memoryUsed = memoryUsed % 100;
        if (memoryUsed <= 30) {
            memoryUsed += 35;
        }
        TextView internalmemory = findViewById(R.id.internalmemory);
        internalmemory.setText(memoryUsed + "% - used");
        setProgressInAsync(memoryPercantage, memoryProgress, memoryUsed, false);

        //Disable icons if not actions need
        //JUNKER
        if (!(isNearCleaning))
            unused_junker.setVisibility(View.INVISIBLE);
        //NCLEANER
        // Check if notifications are disabled
        sharedPreferences = getSharedPreferences(getString(R.string.APPS_NOTICES), MODE_PRIVATE);
        // Reads every entry of the APPS_NOTICES file. When it is empty, the notification badge is
        // hidden.
        Map<String, ?> allEntries = sharedPreferences.getAll();
        if (allEntries.size() <= 0)
            unused_notifs_cleaner.setVisibility(View.INVISIBLE);

        // This runs after the emptiness check, so the badge shows whenever listener access is
        // missing, even with no stored notices.
        if (!checkNotificationEnabled()) {
            unused_notifs_cleaner.setVisibility(View.VISIBLE);
        }
        //Check if update is over
        SharedPreferences sharedPreferences = getSharedPreferences("APPS_CONFIGS", MODE_PRIVATE);

        // 1200000 ms is 20 minutes. A cooler or booster run within that window hides its badge.
        // With the default 0 the difference is huge, so the badge stays visible.
        if (System.currentTimeMillis() - sharedPreferences.getLong("COOLER_LAST_UPDATE", 0) < 1200000)
            unused_cooler.setVisibility(View.INVISIBLE);
        if (System.currentTimeMillis() - sharedPreferences.getLong("BOOSTER_LAST_UPDATE", 0) < 1200000)
            unused_booster.setVisibility(View.INVISIBLE);
    }

    /**
     * Every branch ends in break, and the method always returns true, so the tapped item is
     * treated as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
// Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.feedback: {
                Intent intent = new Intent(getApplicationContext(), DevelopersSupport.class);
                startActivity(intent);
            }
            break;
            case R.id.settings: {
                Intent intent = new Intent(getApplicationContext(), SettingsRemoteActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.update: {
                // Goes through openAppRating, which prefers the store app and falls back to a
                // browser.
                openAppRating(getApplicationContext());
            }
            break;
            case R.id.share: {
                Context context = this.getApplicationContext();
                String appPackageName = context.getPackageName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Sends plain text holding the store page address for this app's own package,
                // through a chooser so the user picks the app to send with.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(intent, "Select the transfer app"));
            }
            break;
            case R.id.hot_apps: {
                // Opens a fixed web address in whatever app handles ACTION_VIEW for it.
                Uri webpage = Uri.parse("http://hot-apps.example/click.php?key=YOUR_CAMPAIGN_KEY");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
            break;
            case R.id.rate_us: {
                String message =
                        ("We do our best to make a really good application.\n" +
                                "Please give us 5 stars and we promise that we will not let you down.\n" +
                                "If you have any comments or complaints, please send us a message directly.");
                // The dialog can be cancelled with back. The positive button goes to the store
                // rating page and the negative one opens DevelopersSupport.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Dear user!").setMessage(message).setCancelable(true)
                        .setPositiveButton("RATE US", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                openAppRating(getApplicationContext());
                            }
                        })
                        .setNegativeButton("FEEDBACK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent(getApplicationContext(), DevelopersSupport.class);
                                startActivity(intent);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            break;
            case R.id.privacy: {
                // Opens the privacy policy document address in whatever app handles ACTION_VIEW.
                Uri webpage = Uri.parse("https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID/edit?usp=sharing");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
            break;

        }
        return true;
    }


    /**
     * Static, so other screens can call it with any Context. It starts the store details page for
     * the caller's own package name.
     */
    public static void openAppRating(Context context) {
        String appId = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        boolean marketFound = false;
        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager()
                .queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
// make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
// task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
// if the Google Play was already open in a search result
//  this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
// this make sure only the Google Play app is allowed to
// intercept the intent
                rateIntent.setComponent(componentName);
                // Pinning the component means only the store activity receives the intent. After
                // the start, the loop ends.
                context.startActivity(rateIntent);
                marketFound = true;
                break;
            }
        }
        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            context.startActivity(webIntent);
        }
    }


    /**
     * Posts the ongoing notification under id 101, built from a custom layout with four shortcuts.
     * Each tool icon and label is black or red depending on the same checks the dashboard badges
     * use. A repeated call replaces the earlier notification, because the id stays the same.
     */
    private void getInfoNotification() {
        int NOTIFICATION_ID = 101;
        //On click pending intent
        Intent main_intent = new Intent(getApplicationContext(), MainMenuActivity.class);
        // Tapping the notification body opens MainMenuActivity, not this class.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
        PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), 0, main_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Notification builder
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this.getApplicationContext());

        //Notification manager
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String Channel_ID_TEXT = "Locker Service";
            CharSequence name = "Locker Service";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // From Android O on, a notification must name a channel, so the channel is created
            // first and its id is set on the builder.
            NotificationChannel notificationChannel = new NotificationChannel(Channel_ID_TEXT, name, importance);

            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(Channel_ID_TEXT);
        }

        //Notification main layout
        RemoteViews notif_forground_layout = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.locking_notif_forground);
        SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("APPS_CONFIGS", MODE_PRIVATE);

        //Checking junker
        if (!(SplashScreenActivity.cleanEnabled)) {
            // Junk is shown red when SplashScreenActivity.cleanEnabled is true, and black when it
            // is false.
            notif_forground_layout.setImageViewResource(R.id.junker, R.drawable.junker_black);
            notif_forground_layout.setTextColor(R.id.junker_text, Color.BLACK);
        } else {
            notif_forground_layout.setImageViewResource(R.id.junker, R.drawable.junker_red);
            notif_forground_layout.setTextColor(R.id.junker_text, Color.RED);
        }
        //checking cooler
        if (System.currentTimeMillis() - sharedPreferences.getLong("COOLER_LAST_UPDATE", 0) < 1200000) {
            // The same 20-minute window as the dashboard: a cooler run within 1,200,000 ms shows
            // black, anything older shows red.
            notif_forground_layout.setImageViewResource(R.id.cooler, R.drawable.cpu_cooler_black);
            notif_forground_layout.setTextColor(R.id.cooler_text, Color.BLACK);

        } else {
            notif_forground_layout.setImageViewResource(R.id.cooler, R.drawable.cpu_cooler_red);
            notif_forground_layout.setTextColor(R.id.cooler_text, Color.RED);
        }

        //Checking booster
        if (System.currentTimeMillis() - sharedPreferences.getLong("BOOSTER_LAST_UPDATE", 0) < 1200000) {
            notif_forground_layout.setImageViewResource(R.id.booster, R.drawable.speed_booster_black);
            notif_forground_layout.setTextColor(R.id.booster_text, Color.BLACK);
        } else {
            notif_forground_layout.setImageViewResource(R.id.booster, R.drawable.speed_booster_red);
            notif_forground_layout.setTextColor(R.id.booster_text, Color.RED);
        }

        //Create on click pending intents
        //junking
        Intent junking_intent = new Intent(getApplicationContext(), JunkingClearing.class);
        // All four shortcut PendingIntents use request code 0, but they target different classes,
        // so each stays separate. FLAG_CANCEL_CURRENT replaces an earlier one for the same class.
        PendingIntent junking_intentRe = PendingIntent.getActivity(getApplicationContext(), 0, junking_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notif_forground_layout.setOnClickPendingIntent(R.id.junking, junking_intentRe);

        //booster
        Intent booster_intent = new Intent(getApplicationContext(), Boosting.class);
        PendingIntent booster_intentRe = PendingIntent.getActivity(getApplicationContext(), 0, booster_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notif_forground_layout.setOnClickPendingIntent(R.id.boosting, booster_intentRe);

        //cooling
        Intent cooler_intent = new Intent(getApplicationContext(), CoolerStart.class);
        cooler_intent.putExtra("CODE_ACTIVITY", "COOLER");
        PendingIntent cooler_intentRe = PendingIntent.getActivity(getApplicationContext(), 0, cooler_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notif_forground_layout.setOnClickPendingIntent(R.id.cooling, cooler_intentRe);

        //applications manager
        Intent applicationManager_intent = new Intent(getApplicationContext(), AppsRemovingActivity.class);
        PendingIntent applicationManager_intentRe = PendingIntent.getActivity(getApplicationContext(), 0, applicationManager_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notif_forground_layout.setOnClickPendingIntent(R.id.managing, applicationManager_intentRe);

        //Presets for notification builder
        mBuilder.setContentIntent(resultIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContent(notif_forground_layout)
                .setSmallIcon(R.drawable.app_logo)
                .setShowWhen(false)
                .setTicker("Foreground process")
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);

        // setOngoing(true) stops the user from swiping it away. setAutoCancel(true) removes it
        // when the body is tapped.
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    //Check fingerprint method
    public static boolean checkFingerprintCompatibility(@NonNull Context context) {
        // Reports only whether fingerprint hardware is present, which decides between the
        // fingerprint and pattern screens.
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(context);
        return managerCompat.isHardwareDetected();
    }

    /**
     * Replaces the dashboard with the exit form and sets its badges with the same checks as the
     * dashboard. It then decides whether to leave to the home screen right away. isNeedExit ends
     * true only when every tool badge is hidden and listener access is granted.
     */
    private void setContentViewExitDialog() {
        //MainScreen
        setContentView(R.layout.exit_form_for_user);
        unused_junker = findViewById(R.id.unused_junker);
        unused_booster = findViewById(R.id.unused_booster);
        unused_cooler = findViewById(R.id.unused_cooler);
        unused_notifs_cleaner = findViewById(R.id.unused_notifs_cleaner);

        // It becomes true only through the junk check, and each later check that finds pending
        // work sets it back to false. A junk badge that is shown therefore keeps the form on
        // screen.
        boolean isNeedExit = false;
        if (!(isNearCleaning)) {
            unused_junker.setVisibility(View.INVISIBLE);
            isNeedExit = true;
        }

        //NCLEANER
        // Check if notifications are disabled
        sharedPreferences = getSharedPreferences(getString(R.string.APPS_NOTICES), MODE_PRIVATE);
        Map<String, ?> allEntries = sharedPreferences.getAll();
        // A non-empty notices file means there is still something to clean, so the exit form
        // stays.
        if (allEntries.size() <= 0) {
            unused_notifs_cleaner.setVisibility(View.INVISIBLE);

        } else isNeedExit = false;

        // Missing listener access shows the badge and cancels leaving, whatever the notices file
        // held.
        if (!checkNotificationEnabled()) {
            unused_notifs_cleaner.setVisibility(View.VISIBLE);
            isNeedExit = false;
        }

        //Check if update is over
        SharedPreferences sharedPreferences = getSharedPreferences("APPS_CONFIGS", MODE_PRIVATE);

        // The local variable declared above hides the field, so these reads use the "APPS_CONFIGS"
        // file while the field still points at APPS_NOTICES.
        if (System.currentTimeMillis() - sharedPreferences.getLong("COOLER_LAST_UPDATE", 0) < 1200000) {
            unused_cooler.setVisibility(View.INVISIBLE);
        } else isNeedExit = false;

        if (System.currentTimeMillis() - sharedPreferences.getLong("BOOSTER_LAST_UPDATE", 0) < 1200000) {
            unused_booster.setVisibility(View.INVISIBLE);
        } else isNeedExit = false;


        // Points the field back at "main_prefs". The stored usage numbers are read from there, and
        // the dashboard path also expects this file.
        this.sharedPreferences = getSharedPreferences("main_prefs", MODE_PRIVATE);

        //Progress sections
        //Declare progress bars
        storagePercantage = findViewById(R.id.storage_percantage);
        memoryPercantage = findViewById(R.id.memory_percantage);
        storageProgress = findViewById(R.id.storage_progress);
        memoryProgress = findViewById(R.id.memory_progress);

        // Unlike the dashboard, the raw stored value is shown with no wrap to 0 to 99 and no +35
        // raise. For example 104 is shown as 104.
        int storageUsed = this.sharedPreferences.getInt("JUNKSFILESALL", (int) (Math.random() * 70 + 30));
        setProgressInAsync(storagePercantage, storageProgress, storageUsed, true);
        // Tints both bars blue on the exit form. The dashboard bars keep the colour from their
        // layout.
        storageProgress.getProgressDrawable().setColorFilter(
                Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN);

        int memoryUsed = this.sharedPreferences.getInt("TEMPORARIESFILESALL", (int) (Math.random() * 70 + 30));
        setProgressInAsync(memoryPercantage, memoryProgress, memoryUsed, true);
        memoryProgress.getProgressDrawable().setColorFilter(
                Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN);

        //Button section
        Button cancel, exit;
        cancel = findViewById(R.id.opti_cancel);
        exit = findViewById(R.id.opti_exit);
        //button actions
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the activity, which restores the dashboard and gives the new instance
                // isBack = false.
                recreate();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the activity. Nothing else runs for this choice.
                finish();
            }
        });

        // With no pending work, it goes to the launcher and rebuilds the dashboard underneath, so
        // a later return shows the main screen again.
        if (isNeedExit) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            setContentViewOrigin();
        }


    }

    //Async memory and storage progress setter
    //percantage textView of progress
    public void setProgressInAsync(final TextView percantage, final ProgressBar progressBar, final int mainRangeInPercants, final boolean justNow) {

        // The loop and its sleeps run on a new thread so the UI thread never blocks. Each text and
        // progress change is posted back through activity.runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With justNow true, one post sets the final number and bar position. Otherwise
                // the bar counts up.
                if (justNow) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percantage.setText(mainRangeInPercants + "MB");
                            progressBar.setProgress(mainRangeInPercants);
                        }
                    });
                } else
                    for (int i = 0; i < mainRangeInPercants; i++) {
                        // Copied to a final local because the posted Runnable captures it. The
                        // displayed values run from 1 to the target, so 0 is never shown.
                        final int current = i + 1;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                percantage.setText(current + "MB");
                                progressBar.setProgress(current);
                            }
                        });
                        try {
                            // 65 ms per step sets the speed. An interrupt is only logged, and the
                            // count goes on.
                            Thread.sleep(65);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
            }
        }).start();

    }


    //Check notification manager access
    public boolean checkNotificationEnabled() {

        // Reads the secure setting "enabled_notification_listeners" and reports true when it
        // mentions this package. A missing setting or an exception gives false.
        try {
            String notificationListener =
                    Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");

            if (notificationListener != null) {
                // A plain substring test on the whole setting string, so any entry containing this
                // package name as text counts as a match.
                return notificationListener.contains(this.getApplicationContext().getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
        return false;
    }

    /**
     * Opens FragmentWrapperActivity with the screen name under CODE_ACTIVITY, for example "COOLER"
     * or "JUNKCLEANER".
     */
    private void startFragmentActivity(String fragmentName) {
        Intent intent = new Intent(this.getApplicationContext(), FragmentWrapperActivity.class);
        intent.putExtra("CODE_ACTIVITY", fragmentName);
        startActivity(intent);
    }

    /**
     * Same as the one-argument version, but it also passes mode under RUNTIME_MODE.
     */
    private void startFragmentActivity(String fragmentName, String mode) {
        Intent intent = new Intent(this.getApplicationContext(), FragmentWrapperActivity.class);
        intent.putExtra("CODE_ACTIVITY", fragmentName);
        intent.putExtra("RUNTIME_MODE", mode);
        startActivity(intent);
    }

    /**
     * One field used for several files. setContentViewOrigin first uses it for "main_prefs" and
     * then for APPS_NOTICES, and setContentViewExitDialog sets it back to "main_prefs".
     */
    private SharedPreferences sharedPreferences;

    /**
     * Generates the usage numbers only once, since isUsedCachedData is stored as true afterwards.
     * Later launches reuse the same stored values.
     */
    private void setUnnecessaryFileSize() {
        boolean isUsedCachedData = sharedPreferences.getBoolean("isUsedCachedData", false);
        if (!isUsedCachedData) {
            // nextInt(n)+k gives k to k+n-1, so proc1 is 10..89, proc3 is 20..89, proc2 is 30..129
            // and proc4 is 20..109.
            int proc1 = new Random().nextInt(80) + 10;
            int proc3 = new Random().nextInt(70) + 20;
            int proc2 = new Random().nextInt(100) + 30;
            int proc4 = new Random().nextInt(90) + 20;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("proc1", proc1);
            editor.putInt("proc2", proc2);
            editor.putInt("proc3", proc3);
            editor.putInt("proc4", proc4);
            // Integer average of the four values. For example 50, 100, 40 and 70 sum to 260, and
            // 260/4 = 65. The possible range is 20 to 104.
            editor.putInt("JUNKSFILESALL", (proc1 + proc2 + proc3 + proc4) / 4);
            editor.putInt("TEMPORARIESFILESALL", proc2);
            editor.putBoolean("isUsedCachedData", true);
            // commit writes the values synchronously, so they are saved before
            // setContentViewOrigin reads them further down.
            editor.commit();
        }
    }

    /**
     * Registers a repeating broadcast to Alarm_Notif that carries the built notification and the
     * id 2. The first delivery is delay after now, and later ones come about every delay.
     */
    private void scheduleNotification(Notification notification, long delay) {
        Intent notificationIntent = new Intent(this, Alarm_Notif.class);
        notificationIntent.putExtra(Alarm_Notif.NOTIFICATION_ID, 2);
        notificationIntent.putExtra(Alarm_Notif.NOTIFICATION, notification);
        // Request code 0 with the same intent returns the same PendingIntent each time, updated in
        // place. Setting the alarm again replaces the earlier one rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The time is based on elapsedRealtime, so it counts time since boot and is not affected
        // by wall-clock changes.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // setInexactRepeating lets the system batch deliveries, so they may drift from the
            // exact interval. ELAPSED_REALTIME_WAKEUP wakes the device to deliver them.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, delay, pendingIntent);
        }
    }


    //Additional notification actions

    private Notification getNotification() {
        //PendingIntent
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        // Tapping the reminder opens SplashScreenActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Notification expression
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext());
        //System service
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Channel for output api's higher hOreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The "my_channel_01" channel is kept apart from the ongoing notification's channel.
            CharSequence name = getString(R.string.channel_name);
            String Channel_ID_TEXT = "my_channel_01";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Channel_ID_TEXT, name, importance);
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(Channel_ID_TEXT);
        }

        //Notification builder
        mBuilder
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.main_cleaner_logo)
                .setContentText("It's time to clean the cache!")
                .setShowWhen(false)
                .setTicker("It's time to clean the cache!")
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Clean Phone 2018")
                .setDefaults(99)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        // setDefaults is called twice above, and the later call with 99 replaces DEFAULT_ALL in
        // the built notification.
        return mBuilder.build();
    }


    /**
     * The platform calls this when the user chooses to leave, for example by pressing Home.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Once set, the flag stays set for this instance. The next onResume therefore restarts
        // from the splash screen.
        isExitingFromApp = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open drawer takes the back press first. Otherwise the first press sets isBack and
        // shows the exit form, and a later press finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Looked up on each press, and null-checked because the exit form layout may have
            // replaced the dashboard.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return false;
            }
            // On the exit form isBack is already true, so this press finishes the activity.
            if (isBack) {
                finish();
            } else {
                isBack = true;
                setContentViewExitDialog();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
