/*
 * Hosts the zone rename screen: it sets its layout and, on first creation only, copies the NAME,
 * ID and COLOR extras into the arguments of a new ZoneRenameFragment.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones.rename;

import android.os.Bundle;

import com.jalnomex.android.R;
import com.jalnomex.android.base.BaseActivity;

public class ZoneRenameActivity extends BaseActivity {


  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.zone_rename_activity);

    if (savedInstanceState == null) {
      Bundle bundle = getIntent().getExtras();

      if (bundle != null) {
        ZoneRenameFragment fragment = ZoneRenameFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(ZoneRenameFragment.NAME, bundle.getString(ZoneRenameFragment.NAME));
        args.putString(ZoneRenameFragment.ID, bundle.getString(ZoneRenameFragment.ID));
        // An absent COLOR extra is read as 0 and stored, so the fragment's Color.BLACK fallback
        // never applies. An absent NAME is stored as null, and the fragment's getString default
        // then replaces it.
        args.putInt(ZoneRenameFragment.COLOR, bundle.getInt(ZoneRenameFragment.COLOR));

        fragment.g(args);
        g().a().b(R.id.container, fragment).e();
      }
    }
  }
}
