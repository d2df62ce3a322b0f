/*
 * Lists the installed home-screen activities other than this app and saves the package of the one
 * tapped. packages and the adapter's labels are filled in the same loop, so one list position
 * indexes both.
 */
package com.tellazo.keypad.lock.screen.home;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed HOME apps other than this one. The picked app's package is stored under
 * "launcher" in "defaultLauncher", where HomeStartLockScreen reads it.
 */
public class HomeConfigurationMain extends ListActivity {

    private List<String> packages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<String>();
        for (ResolveInfo info : pm.queryIntentActivities(home, 0)) {
            String pkg = info.activityInfo.packageName;
            // Skipping this app's own package keeps it out of the choices.
            if (!pkg.equals(getPackageName())) {
                packages.add(pkg);
                labels.add(info.loadLabel(pm).toString());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // commit writes synchronously, so the choice is stored before finish closes the screen.
        getSharedPreferences("defaultLauncher", MODE_PRIVATE).edit()
                .putString("launcher", packages.get(position)).commit();
        finish();
    }
}
