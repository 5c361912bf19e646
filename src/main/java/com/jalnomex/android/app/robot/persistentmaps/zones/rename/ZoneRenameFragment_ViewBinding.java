/*
 * Binds the five view fields of ZoneRenameFragment from an inflated root and later clears them. A
 * missing or wrongly typed view throws during construction, and unbind may run only once.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones.rename;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnomex.android.R;
import com.jalnomex.android.views.NeatoToolbar;

public class ZoneRenameFragment_ViewBinding implements Unbinder {
  private ZoneRenameFragment target;

  /**
   * source must contain the toolbar, list, zoneName, zoneNameEditText and zoneColorCircle ids.
   */
  public ZoneRenameFragment_ViewBinding(ZoneRenameFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", NeatoToolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.zoneNameText = Utils.findRequiredViewAsType(source, R.id.zoneName, "field 'zoneNameText'", TextView.class);
    target.zoneNameEditText = Utils.findRequiredViewAsType(source, R.id.zoneNameEditText, "field 'zoneNameEditText'", EditText.class);
    target.zoneColorCircle = Utils.findRequiredViewAsType(source, R.id.zoneColorCircle, "field 'zoneColorCircle'", ImageView.class);
  }

  @Override
  public void unbind() {
    ZoneRenameFragment target = this.target;
    // The first unbind clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resetting the fields drops the fragment's hold on the destroyed views.
    target.toolbar = null;
    target.mRecyclerView = null;
    target.zoneNameText = null;
    target.zoneNameEditText = null;
    target.zoneColorCircle = null;
  }
}
