/*
 * Holds the rename screen's state as LiveData: the suggested names, the zone name, its id and its
 * color. Each LiveData is created lazily by its getter, and each setter goes through that getter.
 * Setters and observers can therefore run in any order and always share one instance. Suggestions
 * are filled once, on the first getSuggestedNames call.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones.rename;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;

import java.util.ArrayList;
import java.util.List;

public class ZoneRenameViewModel extends ViewModel {

  private MutableLiveData<List<String>> suggestedNames;
  private MutableLiveData<String>       name;
  private MutableLiveData<String>       id;
  private MutableLiveData<Integer>      color;

  public LiveData<List<String>> getSuggestedNames () {
    // The first call both creates the LiveData and fills it, so an observer attached right after
    // sees the list at once.
    if (this.suggestedNames == null) {
      this.suggestedNames = new MutableLiveData<>();
      loadSuggestedNames();
    }
    return this.suggestedNames;
  }

  public LiveData<String> getName () {
    if (this.name == null) {
      this.name = new MutableLiveData<>();
    }
    return this.name;
  }

  public LiveData<String> getId () {
    if (this.id == null) {
      this.id = new MutableLiveData<>();
    }
    return this.id;
  }

  public LiveData<Integer> getColor () {
    if (this.color == null) {
      this.color = new MutableLiveData<>();
    }
    return this.color;
  }

  private void loadSuggestedNames () {
    // Twelve fixed string resources are read in order from the application context when this runs
    // and are not reloaded later.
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

    // setValue must run on the main thread, as LiveData requires; here it is reached through
    // getSuggestedNames.
    this.suggestedNames.setValue(nameList);
  }

  /**
   * The cast holds because getName always returns the MutableLiveData field. setValue again
   * requires the main thread, and observers are notified only while active.
   */
  public void setName (String name) {
    ((MutableLiveData<String>) getName()).setValue(name);
  }

  public void setId (String id) {
    ((MutableLiveData<String>) getId()).setValue(id);
  }

  public void setColor (int color) {
    ((MutableLiveData<Integer>) getColor()).setValue(color);
  }
}
