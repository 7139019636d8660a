/*
 * Builds one row per launcher activity from the package manager, skipping this app's own package,
 * and binds the rows through LockAdapter to a plain ListView. A tick goes first into the matching
 * InitApp in the apps field. saveLocked then rebuilds the whole locked set from that list and
 * stores it, so the list is the only source of what gets written. In only-locked mode the list,
 * and so the written set, holds only locked apps, so unticking a row drops that app on the next
 * write.
 */
package com.torteren.clean.phoneclean.delete.apps.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.ui.InitApp;
import com.torteren.clean.phoneclean.delete.apps.util.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launchable apps but this one, in label order, each with a tick that locks it. The locked
 * set is written to the APP_PREFERENCES file under Config.GET_APPS_LIST at once. With the
 * ONLY_LOCKED argument only the locked apps are listed.
 */
public class ListOfAppsOnLock extends Fragment {

    public static final String ONLY_LOCKED = "only_locked";

    /**
     * Kept across view rebuilds, since the fragment instance outlives its view; onCreateView
     * empties it before refilling so rows are not doubled.
     */
    private final ArrayList<InitApp> apps = new ArrayList<>();
    private SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = getActivity().getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // The set returned here is only read. saveLocked writes a fresh HashSet, because
        // SharedPreferences requires that a set it hands out is not changed in place.
        Set<String> locked = settings.getStringSet(Config.GET_APPS_LIST, new HashSet<String>());
        boolean onlyLocked = getArguments() != null && getArguments().getBoolean(ONLY_LOCKED);

        PackageManager pm = getActivity().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
        apps.clear();
        for (ResolveInfo info : appList) {
            String packageName = info.activityInfo.packageName;
            // An app with several launcher activities gets one row per activity. It stays locked
            // while any of its rows is ticked, since saveLocked adds the package once for each
            // ticked row.
            if (!packageName.equals(getActivity().getPackageName()) && (!onlyLocked || locked.contains(packageName))) {
                apps.add(new InitApp(info.loadIcon(pm), String.valueOf(info.loadLabel(pm)), packageName,
                        locked.contains(packageName)));
            }
        }

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new LockAdapter());
        return listView;
    }

    /**
     * Called after every tick, so each change is stored at once; apply() updates the in-memory
     * preferences now and queues the disk write off the calling thread.
     */
    private void saveLocked() {
        Set<String> locked = new HashSet<>();
        for (InitApp app : apps) {
            if (app.getApp_in_quae()) locked.add(app.getApp_package());
        }
        settings.edit().putStringSet(Config.GET_APPS_LIST, locked).apply();
    }

    private class LockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.init_app_row, parent, false);
            }
            CheckBox in_quae = convertView.findViewById(R.id.in_qaue);
            // Cleared before setChecked, so a recycled row does not write its old position.
            in_quae.setOnCheckedChangeListener(null);
            ((ImageView) convertView.findViewById(R.id.app_image)).setImageDrawable(apps.get(position).getApp_image());
            ((TextView) convertView.findViewById(R.id.name)).setText(apps.get(position).getApp_name());
            in_quae.setChecked(apps.get(position).getApp_in_quae());
            in_quae.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    apps.get(position).setApp_in_quae(isChecked);
                    saveLocked();
                }
            });
            return convertView;
        }
    }
}
