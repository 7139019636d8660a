/*
 * Tests the app-removal screen end to end. Fake packages are installed in the shadow package
 * manager and the list is opened from the dashboard button. The test checks the default order,
 * both sort buttons, queueing one app, the uninstall intent and the list shrinking afterwards. Two
 * small tests check that the hot-apps screen hosts an ad view and that InitApp survives a Parcel
 * round trip.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.torteren.clean.phoneclean.delete.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a fake launcher app. Its APK is a temp file stretched to exactly mb megabytes, so
     * the size column reads a whole number such as "2 MB".
     */
    private void install(String pkg, String label, int mb, int year) throws Exception {
        File apk = File.createTempFile(label, ".apk");
        apk.deleteOnExit();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(mb * 1024L * 1024L);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Calendar months count from 0, so month 2 is March. With year 2021 this gives the
        // "15.3.2021" asserted below.
        info.firstInstallTime = new GregorianCalendar(year, 2, 15).getTimeInMillis();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = apk.getPath();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // A main activity with a MAIN/LAUNCHER filter makes the package show up in launcher
        // queries, not just as an installed package.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * ListView rows exist as children only after measure and layout, so every read forces a
     * 480x800 pass first. i is a visible child index, not an adapter position.
     */
    private static String row(ListView list, int i, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void appsManagerListsSortsAndUninstalls() throws Exception {
        install("com.example.big", "Big", 5, 2019);
        install("com.example.small", "Small", 2, 2021);
        // A launcher entry whose label comes back styled rather than as a plain String.
        ResolveInfo styled = new ResolveInfo();
        styled.activityInfo = new ActivityInfo();
        styled.activityInfo.packageName = "com.example.styled";
        styled.nonLocalizedLabel = new SpannableString("Styled");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), styled);
        // Runs AsyncTask work inline on the calling thread, so the app list is built synchronously
        // during setup instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity dash = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
        dash.findViewById(R.id.apps_removing_btn).performClick();
        Activity a = Robolectric.buildActivity(AppsRemovingActivity.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        // Lets results posted back to the main thread reach the adapter before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.apps_delete);
        // Three rows: Big, Small and the styled launcher entry. This shows that a non-String label
        // does not break loading.
        assertEquals(3, list.getAdapter().getCount());
        // The default order puts Small (installed 2021) ahead of Big (2019), the same order the
        // date sort gives below.
        assertEquals("Small", row(list, 0, R.id.name));
        assertEquals("2 MB", row(list, 0, R.id.size));
        assertEquals("15.3.2021", row(list, 0, R.id.date));
        // The size sort puts the larger app first: Big at 5 MB before Small at 2 MB.
        a.findViewById(R.id.by_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Big", row(list, 0, R.id.name));
        assertEquals("5 MB", row(list, 0, R.id.size));
        a.findViewById(R.id.by_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Small", row(list, 0, R.id.name));

        // After the date sort, child 1 is Big, which the uninstall URI below confirms. Ticking its
        // queue box sets the counter to one, and the double space is part of the expected label.
        list.getChildAt(1).findViewById(R.id.in_qaue).performClick();
        assertEquals("Delete  (1)", ((TextView) a.findViewById(R.id.delete_text)).getText().toString());
        // Deleting starts a system ACTION_DELETE intent with a package: URI for each queued app.
        a.findViewById(R.id.delete).performClick();
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.big", delete.getDataString());
        // Once the main looper idles, the removed app's row is gone and two rows remain.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Small", row(list, 0, R.id.name));
    }

    @Test
    public void hotAppsShowsAdView() {
        Activity a = Robolectric.buildActivity(HotAppsActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.mNativeExpressAd) instanceof NativeExpressAdView);
    }

    @Test
    public void initAppSurvivesParcel() {
        Parcel p = Parcel.obtain();
        new InitApp(null, "Maps", "com.maps", true).writeToParcel(p, 0);
        // The parcel must be rewound before the CREATOR reads it back.
        p.setDataPosition(0);
        InitApp back = InitApp.CREATOR.createFromParcel(p);
        assertEquals("Maps", back.getApp_name());
        assertEquals("com.maps", back.getApp_package());
        assertTrue(back.getApp_in_quae());
    }
}
