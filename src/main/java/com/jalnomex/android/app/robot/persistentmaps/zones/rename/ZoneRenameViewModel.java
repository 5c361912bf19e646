package com.jalnomex.android.app.robot.persistentmaps.zones.rename;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.m;
import android.content.Context;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the rename screen state across configuration changes; each value is created lazily on
 * first access.
 */
public class ZoneRenameViewModel extends ViewModel {

  private m<List<String>> suggestedNames;
  private m<String>       name;
  private m<String>       id;
  private m<Integer>      color;

  /**
   * The first call also fills the list, so suggestions load once per view model.
   */
  public LiveData<List<String>> getSuggestedNames () {
    if (this.suggestedNames == null) {
      this.suggestedNames = new m<>();
      loadSuggestedNames();
    }
    return this.suggestedNames;
  }

  public LiveData<String> getName () {
    if (this.name == null) {
      this.name = new m<>();
    }
    return this.name;
  }

  public LiveData<String> getId () {
    if (this.id == null) {
      this.id = new m<>();
    }
    return this.id;
  }

  public LiveData<Integer> getColor () {
    if (this.color == null) {
      this.color = new m<>();
    }
    return this.color;
  }

  /**
   * Twelve fixed localized suggestions in resource order; this order is the order shown in the
   * list.
   */
  private void loadSuggestedNames () {
    Context context = NeatoApplication.getAppContext();
    List<String> nameList = new ArrayList<>();

    nameList.add(context.getString(R.string.suggested_zone_names_1));
    nameList.add(context.getString(R.string.suggested_zone_names_2));
    nameList.add(context.getString(R.string.suggested_zone_names_3));
    nameList.add(context.getString(R.string.suggested_zone_names_4));
    nameList.add(context.getString(R.string.suggested_zone_names_5));
    nameList.add(context.getString(R.string.suggested_zone_names_6));
    nameList.add(context.getString(R.string.suggested_zone_names_7));
    nameList.add(context.getString(R.string.suggested_zone_names_8));
    nameList.add(context.getString(R.string.suggested_zone_names_9));
    nameList.add(context.getString(R.string.suggested_zone_names_10));
    nameList.add(context.getString(R.string.suggested_zone_names_11));
    nameList.add(context.getString(R.string.suggested_zone_names_12));

    this.suggestedNames.b(nameList);
  }

  /**
   * Goes through the getter so the holder exists even if no one has observed it yet.
   */
  public void setName (String name) {
    ((m<String>) getName()).b(name);
  }

  public void setId (String id) {
    ((m<String>) getId()).b(id);
  }

  public void setColor (int color) {
    ((m<Integer>) getColor()).b(color);
  }
}
