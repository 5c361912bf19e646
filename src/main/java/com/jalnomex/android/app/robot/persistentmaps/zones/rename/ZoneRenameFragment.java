/*
 * Lets the user rename a zone, showing its color circle, a name label that turns into an edit
 * field when tapped, and a list of suggested names. ZoneRenameViewModel holds the state.
 * onCreateView binds the views and installs listeners, then onActivityCreated attaches observers
 * and, on first creation, seeds the model from the arguments. Typing and suggestion taps write to
 * the model, and its observers refresh the views. The check menu item stores the current id and
 * name in PreferenceStore and finishes the activity, while the close icon finishes without
 * storing.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones.rename;

import android.app.Activity;
import androidx.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.List;

public class ZoneRenameFragment extends Fragment {
  public static final String NAME = "NAME";
  public static final String ID = "ID";
  public static final String COLOR = "COLOR";

  @BindView(R.id.zoneColorCircle) ImageView zoneColorCircle;
  @BindView(R.id.zoneName) TextView zoneNameText;
  @BindView(R.id.zoneNameEditText) EditText zoneNameEditText;
  @BindView(R.id.toolbar) NeatoToolbar toolbar;
  @BindView(R.id.list) RecyclerView mRecyclerView;
  private RecyclerView.Adapter adapter;
  private RecyclerView.LayoutManager layoutManager;
  private ZoneRenameViewModel viewModel;
  /**
   * Latest list from the view model, read by SuggestionAdapter; it is null until the first
   * emission, and the adapter then reports no items.
   */
  private List<String> suggestions;
  /**
   * Set just before the editor's text is replaced from the view model, and cleared by the very
   * next text change, so that change is not written back as if typed.
   */
  private boolean suppressTextWatcher = false;

  public static ZoneRenameFragment newInstance() {
    return new ZoneRenameFragment();
  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.zone_rename_fragment, container, false);
    // Fills the @BindView fields from root; every use of a view below depends on it.
    ButterKnife.bind(this, root);

    toolbar.setNavigationIcon(R.drawable.close);
    toolbar.setTitle(NeatoApplication.getAppContext().getString(R.string.rename_zone));
    toolbar.setNavigationOnClickListener(this::onNavigationClick);
    layoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(layoutManager);
    adapter = new SuggestionAdapter();
    mRecyclerView.setAdapter(adapter);
    this.zoneNameText.setOnClickListener(this::onNameClick);

    // Each keystroke updates the view model name, which re-fills the label, and the editor when its
    // text differs, through the name observers.
    this.zoneNameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged (CharSequence sequence, int start, int before, int count) {
        // Skip the change caused by filling the field from the view model.
        if (suppressTextWatcher) {
          suppressTextWatcher = false;
        } else {
          viewModel.setName(sequence.toString());
        }
      }

      @Override
      public void afterTextChanged (Editable s) {}
    });

    toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
    toolbar.inflateMenu(R.menu.menu_rename_zone);

    return root;
  }

  private void onNavigationClick (View v) {
    getActivity().finish();
  }

  private void onNameClick (View v) {
    showNameEditor();
  }

  /**
   * Saving writes the current id and name values to PreferenceStore under fixed keys, then
   * finishes. Either value can be null, for example the id when no ID argument was given.
   */
  private boolean onMenuItemClick (MenuItem item) {

    if (item.getItemId() == R.id.action_check) {
      PreferenceStore.putString(NeatoApplication.getAppContext(), "ZONE_RENAME_ID", viewModel.getId().getValue());
      PreferenceStore.putString(NeatoApplication.getAppContext(), "ZONE_RENAME_NAME", viewModel.getName().getValue());

      Activity activity = getActivity();
      // Finishing is skipped when the fragment is already detached and has no host activity.
      if (isAdded() && activity != null) {
        activity.finish();
      }
    }

    return false;
  }

  private void showNameLabel () {
    this.zoneNameEditText.setVisibility(View.INVISIBLE);
    this.zoneNameText.setVisibility(View.VISIBLE);

    // The host must be a BaseActivity for the keyboard calls, or this cast fails.
    if (isAdded() && getActivity() != null) {
      ((BaseActivity) getActivity()).hideSoftKeyboard();
    }
  }

  private void showNameEditor () {
    this.zoneNameEditText.setVisibility(View.VISIBLE);
    this.zoneNameText.setVisibility(View.GONE);
    this.zoneNameEditText.requestFocus();


    if (isAdded() && getActivity() != null) {
      ((BaseActivity) getActivity()).showSoftKeyboard(this.zoneNameEditText);
    }
  }

  @Override
  public void onActivityCreated (Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The view model is scoped to this fragment, so the same instance and its values survive a
    // configuration change.
    this.viewModel = ViewModelProviders.of(this).get(ZoneRenameViewModel.class);

    this.viewModel
        .getSuggestedNames()
        .observe(this, this::setSuggestions);
    this.viewModel
        .getName()
        .observe(this, this::setNameInputs);
    this.viewModel
        .getId()
        .observe(this, ZoneRenameFragment::onIdChanged);
    this.viewModel
        .getColor()
        .observe(this, this::setCircleColor);
    this.viewModel
        .getName()
        .observe(this, this::setNameLabel);


    // The model is seeded only on first creation, because after recreation the kept view model
    // already holds the values. Example: arguments with NAME null, ID null and COLOR 0 give the
    // default zone name, a null id and color 0.
    if (savedInstanceState == null) {
      Bundle bundle = getArguments();
      String name = bundle.getString(NAME, NeatoApplication.getAppContext().getString(R.string.zone_default_name));
      String id = bundle.getString(ID, null);
      int color = bundle.getInt(COLOR, Color.BLACK);

      viewModel.setName(name);
      viewModel.setId(id);
      viewModel.setColor(color);
    }
  }

  private void setSuggestions (List list) {
    suggestions = list;
    adapter.notifyDataSetChanged();
  }

  private void setNameInputs (String name) {
    this.zoneNameText.setText(name);
    // The editor already shows this name when the change came from typing; leave text and cursor.
    if (name != null && name.equals(zoneNameEditText.getText().toString())) {
      return;
    }
    // The flag must be set before setText, which notifies the watcher with the new text. Example:
    // tapping a suggestion that differs from the editor's text replaces the text here, and the
    // resulting watcher call is skipped instead of setting the same name again.
    this.suppressTextWatcher = true;
    this.zoneNameEditText.setText(name);
    this.zoneNameEditText.setSelection(zoneNameEditText.getText().length());
  }

  private void setCircleColor (Integer color) {
    // Values come from setColor(int), so the Integer is never null when unboxed;
    // ImageView.setColorFilter(int) tints the image with SRC_ATOP.
    zoneColorCircle.setColorFilter(color);
  }

  private void setNameLabel (String name) {
    zoneNameText.setText(name);
  }

  private static void onIdChanged (String id) {}

  /**
   * Shows the names held in the fragment's suggestions field. getItemCount and onBindViewHolder
   * both read that field, so the positions they see fit the list that was last reported.
   */
  public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
      View root = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.zone_rename_list_item, parent, false);

      // The item layout's root must be a RelativeLayout, or this cast throws.
      return new SuggestionViewHolder((RelativeLayout) root);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
      String suggestion = suggestions.get(position);
      SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;
      viewHolder.nameText.setText(suggestion);
    }

    @Override
    public int getItemCount () {
      return suggestions != null ? suggestions.size() : 0;
    }

    @Override
    public int getItemViewType (int position) {
      return 0;
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public TextView nameText;

      public SuggestionViewHolder (RelativeLayout layout) {
        super(layout);
        layout.setOnClickListener(this);
        nameText = layout.findViewById(R.id.name);
      }

      @Override
      public void onClick (View v) {
        int position = getAdapterPosition();
        // A holder that is no longer bound to an item reports NO_POSITION, and the tap is then
        // ignored.
        if (position == RecyclerView.NO_POSITION) return;
        String name = suggestions.get(position);

        // Setting the name updates the label. It updates the editor too if its text differs, with
        // no watcher echo. The label is then shown again and the keyboard hidden.
        viewModel.setName(name);
        showNameLabel();
      }
    }
  }
}
