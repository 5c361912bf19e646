/*
 * Shows the supported-robot chooser. It sets up a toolbar with a close icon whose click goes to
 * BackClickListener. On first creation it hands the "ROBOTS" list from the intent extras to the
 * fragment declared in the layout. When the activity is recreated, the list is not passed again
 * here. findCachedViewById memoizes findViewById results per id.
 */
package com.jalnomex.android.app.easywifi.choosemodel;

import android.os.Bundle;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

public final class EasyWifiChooseModelActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_wifi_choose_model);

        NeatoToolbar toolbar = (NeatoToolbar) findCachedViewById(ViewIds.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.title_activity_easy_wifi_choose_model));
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        toolbar.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.choose_robot_bg));

        // The fragment is found by id because setContentView has already inflated it. getExtras()
        // is dereferenced directly, so the intent must carry extras whenever the fragment is
        // present.
        if (savedInstanceState == null) {
            EasyWifiChooseModelFragment fragment = (EasyWifiChooseModelFragment) getSupportFragmentManager().findFragmentById(R.id.supported_robots_fragment);
            if (fragment != null) {
                fragment.robots = getIntent().getExtras().getParcelableArrayList("ROBOTS");
            }
        }
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null lookup is also stored, but a stored null reads back as a miss, so a missing id is
        // searched again on each call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {}
    }
}
