/*
 * Lists every launcher app on the device except this one, so the user can tick apps and send each
 * to the system uninstall screen. onCreate shows a spinner and starts an AsyncTask. Its
 * doInBackground fills the shared apps list with name, icon, APK size and install date, and builds
 * the adapter around that same list. onPostExecute then swaps in the real layout, sorts by install
 * date, and wires the sort, delete and navigation controls. Checkbox changes write into the list
 * items, and changeSubmitButtonText recounts them to set the delete button's state and label.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torteren.clean.phoneclean.delete.apps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AppsRemovingActivity extends AppCompatActivity {

    public static long TIME_INTERVAL_FOR_EXIT = 1500; // Milliseconds
    private ProgressBar progressBar;
    private long lastTimeBackPressed;

    /**
     * Built in doInBackground and read in onPostExecute, so it is null until the loading task has
     * finished.
     */
    private myListAdapter appsAdapter;

    private AppsComponentsLoading appsComponentsLoading;
    private ImageView delete;
    private TextView delete_text;
    private LinearLayout myPage;
    private LinearLayout tools;
    private TextView by_date, by_size;

    /**
     * The same list object is handed to the adapter, so sorting or removing here also changes the
     * rows the adapter shows.
     */
    private ArrayList<InitApp> apps;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);
        // The interstitial loads alongside the app scan; every navigation path below shows it only
        // if it has finished loading by then.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.app_deleting_admob));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // getSupportActionBar can return null when the theme has no action bar; the catch keeps
        // that from stopping onCreate.
        try {
            ActionBar ab = getSupportActionBar();
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        setTitle("");
        progressBar = findViewById(R.id.progressBar);
        // The loading layout's spinner is tinted red and stays on screen until onPostExecute
        // replaces the whole content view.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        appsComponentsLoading = new AppsComponentsLoading();
        appsComponentsLoading.execute();

    }

    /**
     * Formats epoch milliseconds as day.month.year with no zero padding, for example month index 2
     * shows as 3. If formatting throws, the result falls back to Date(0L).toString().
     */
    private String getInstallDate(long installTime, String packageName) {
        String result = new Date(0L).toString();
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(installTime);
            // Calendar.MONTH is zero-based
            result = c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
        }
        catch(Exception ex) {
            result = new Date(0L).toString();
        }
        return result;
    }

    /**
     * Scans installed apps off the UI thread, then builds the list screen on the UI thread once
     * the scan is done.
     */
    private class AppsComponentsLoading extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Replaces the loading screen, so every findViewById below must run after this call.
            setContentView(R.layout.activity_apps_removing);

            delete = findViewById(R.id.delete);
            delete_text = findViewById(R.id.delete_text);

            by_date = findViewById(R.id.by_date);

            by_size = findViewById(R.id.by_size);

            // Stays disabled until changeSubmitButtonText finds at least one ticked app.
            delete.setEnabled(false);

            tools = findViewById(R.id.tools);
            myPage = findViewById(R.id.my_page);
            // Both navigation buttons start their target screen, show the interstitial if it is
            // ready, and finish this activity.
            myPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), MePageActivity.class));
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }
                    finish();
                }
            });
            tools.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), MainMenuScreen.class));
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }
                    finish();
                }
            });

            // Descending by install time, so the newest install comes first: with 200 and 100,
            // compare(100, 200) returns 1 and puts 100 after 200. This overrides the alphabetical
            // order from doInBackground.
            Collections.sort(apps, new Comparator<InitApp>() {
                @Override
                public int compare(InitApp o1, InitApp o2) {
                    if (o1.getAppDateMillis() < o2.getAppDateMillis()) return 1;
                    else if (o1.getAppDateMillis() > o2.getAppDateMillis()) return -1;
                    else return 0;
                }
            });

            by_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour swap marks which sort is active: black for the chosen one, grey
                    // for the other.
                    by_size.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    by_date.setTextColor(getResources().getColor(android.R.color.black));
                    Collections.sort(apps, new Comparator<InitApp>() {
                        @Override
                        public int compare(InitApp o1, InitApp o2) {
                            if (o1.getAppDateMillis() < o2.getAppDateMillis()) return 1;
                            else if (o1.getAppDateMillis() > o2.getAppDateMillis()) return -1;
                            else return 0;
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });

            by_size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    by_size.setTextColor(getResources().getColor(android.R.color.black));
                    by_date.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    // Largest APK first, using whole megabytes, so apps with the same rounded size
                    // keep no fixed order between them.
                    Collections.sort(apps, new Comparator<InitApp>() {
                        @Override
                        public int compare(InitApp o1, InitApp o2) {
                            if (o1.getAppSize() < o2.getAppSize()) return 1;
                            else if (o1.getAppSize() > o2.getAppSize()) return -1;
                            else return 0;
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each ticked app gets its own ACTION_DELETE activity, so several uninstall
                    // prompts can be opened in one pass. The row leaves the list as soon as its
                    // request is started.
                    for(int i = 0; i < appsAdapter.getArrayMyData().size(); i++){
                        if(appsAdapter.getArrayMyData().get(i).getApp_in_quae()){
                            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", appsAdapter.getArrayMyData().get(i).getApp_package(), null));
                            startActivity(intent);
                            appsAdapter.remove(i);
                            // the next item has shifted into index i
                            i--;
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    appsAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    // Recounts after removal, and since removed rows were the ticked ones, this
                    // normally disables the button again.
                    changeSubmitButtonText();
                }
            });

            ListView appsRemoveListView = findViewById(R.id.apps_delete);
            appsRemoveListView.setAdapter(appsAdapter);

        }
        @Override
        protected Void doInBackground(Void... voids) {
            apps = new ArrayList<InitApp>();
            PackageManager pm = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
            Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
            for (int i = 0; i < appList.size(); i++) {
                // Skips this app's own package so it cannot be offered for removal.
                if (!appList.get(i).activityInfo.packageName.equals(getPackageName())) {
                    apps.add(new InitApp(appList.get(i).loadIcon(getPackageManager()),
                            appList.get(i).loadLabel(getPackageManager()).toString(),
                            appList.get(i).activityInfo.packageName,
                            false
                    ));
                    // size of the application's APK (in MB)
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(appList.get(i).activityInfo.packageName, 0);
                        File apkFile = new File(ai.publicSourceDir);
                        // Integer division truncates twice: 5,767,168 bytes gives 5632 KB, then 5
                        // MB.
                        apps.get(apps.size()-1).setAppSize((int) ((apkFile.length() / 1024L) / 1024));
                        // first install date of the app
                        PackageInfo packageInfo = pm.getPackageInfo(ai.packageName, 0);
                        long installed = packageInfo.firstInstallTime;                                      // first install time (in Millis)
                        apps.get(apps.size()-1).setAppDate(getInstallDate(installed, ai.packageName));
                        apps.get(apps.size()-1).setAppDateMillis(installed);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Assigned to the field, which onPostExecute reads to fill the list.
            appsAdapter = new myListAdapter(getApplicationContext(), apps);
            return null;
        }
    }

    /**
     * Walks the whole list on every call, enabling the button once any item is ticked and
     * labelling it with the count, for example "Delete  (3)".
     */
    private void changeSubmitButtonText() {
        delete.setEnabled(false);
        int num = 0;
        for(int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getApp_in_quae()) {
                delete.setEnabled(true);
                num++;
            }
        }
        if( 0 < num){
            delete_text.setText("Delete" + "  (" + num + ")");
        } else {
            delete_text.setText("Select apps...");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down: it opens the main menu, shows the interstitial if loaded
        // and finishes, returning true so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                Intent intent = new Intent(getApplicationContext(), MainMenuScreen.class);
                startActivity(intent);
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                finish();
                return true;
            } else if ((event.getAction() == KeyEvent.ACTION_UP)) {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over the activity's shared apps list, with one checkbox row per app whose state is
     * stored in the InitApp item.
     */
    class myListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private ArrayList<InitApp> arrayMyData;

        public myListAdapter(Context context, ArrayList<InitApp> myData) {
            super();
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(myData);
        }
        public ArrayList<InitApp> getArrayMyData() {
            return arrayMyData;
        }
        public void setArrayMyData(ArrayList<InitApp> listAdapter) {
            this.arrayMyData = listAdapter;
        }
        /**
         * Removes by index and always reports true; callers must call notifyDataSetChanged
         * themselves.
         */
        public boolean remove (int position){
            this.arrayMyData.remove(position);
            return true;
        }
        @Override
        public int getCount() {
            return this.arrayMyData.size();
        }
        @Override
        public Object getItem(int position) {
            return this.arrayMyData.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is sorted or an item is
            // removed.
            return position;
        }
        /**
         * Replaces the contents in place and redraws.
         */
        public void refill(ArrayList<InitApp> array) {
            this.arrayMyData.clear();
            arrayMyData.addAll(array);
            notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // A null convertView means no recycled row is available, so a new row is inflated.
                // Otherwise the old row's views are reused and rebound below.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.init_app_row , null, true);
                }
                final ImageView appImage = convertView.findViewById(R.id.app_image);
                final TextView name = convertView.findViewById(R.id.name);
                final CheckBox in_quae = convertView.findViewById(R.id.in_qaue);
                final TextView date = convertView.findViewById(R.id.date);
                final TextView size = convertView.findViewById(R.id.size);
                // The new listener must be set before setChecked below. On a recycled row the old
                // listener still points at its former position, and setChecked would otherwise
                // write this row's state into that other item.
                in_quae.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        arrayMyData.get(position).setApp_in_quae(isChecked);
                        changeSubmitButtonText();
                    }
                });
                appImage.setImageDrawable(arrayMyData.get(position).getApp_image());
                name.setText(arrayMyData.get(position).getApp_name());
                in_quae.setChecked(arrayMyData.get(position).getApp_in_quae());
                size.setText(String.valueOf(arrayMyData.get(position).getAppSize()) + (" MB"));
                date.setText(arrayMyData.get(position).getAppDate());
            }
            catch (Throwable localThrowable) {
            }
            // Any failure while binding is swallowed, and the row is returned as far as it was
            // filled.
            return convertView;
        }
    }  
}
