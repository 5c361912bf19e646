/*
 * Shows a robot's settings as a scrolling list of group headers and editable rows: on/off
 * switches, sliders, option pickers and links to other screens. It loads the values in the
 * background and sends the edited list back when the user submits. setRobot must be called once
 * the view exists, because it hides or shows the buttons. It then either builds a short list of
 * navigation links or starts LoadSettingsTask, whose result replaces the shared settingsList that
 * the adapter reads. Row handlers change items in settingsList in place, and updateItemEnabled and
 * onSettingChanged keep the dependent alert rows enabled or disabled to match the allAlerts and
 * dirtbinAlert switches.
 */
package com.jalnomex.android.app.robot.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.editname.RobotEditNameActivity;
import com.jalnomex.android.app.robot.info.RobotInfoActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.app.robot.networks.networklist.RobotNetworksActivity;
import com.jalnomex.android.app.robot.preferences.model.SettingsList;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.BooleanItem;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.GroupItem;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.IntegerItem;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.NavigateItem;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.SelectItem;
import com.jalnomex.android.app.robot.preferences.model.SettingsList.SettingsItem;
import com.jalnomex.android.app.robot.utils.ModelUtils;
import com.jalnomex.android.app.robot.utils.RobotFeatureUtils;
import com.jalnomex.android.app.robot.utils.RobotStatusUtils;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.errors.ApiErrors;
import com.jalnomex.android.helpers.dialog.DialogHelper;
import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.network.preferences.ApiClient;
import com.jalnomex.android.utils.AppStringUtils;
import com.jalnomex.android.utils.Logger;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps one robot and one settingsList per fragment; the adapter, the row handlers and both
 * background tasks all read and write these same two fields.
 */
public class RobotSettingsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter settingsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Makes the blocking load and send calls from the tasks' background threads; it is public and
     * non-final, so it can be replaced before a task runs.
     */
    public ApiClient settingsLoader = new ApiClient();
    /**
     * Set in onCreate; each load asks it for a new task, since an AsyncTask instance can be
     * executed only once.
     */
    public LoadSettingsTaskFactory loadTaskFactory;
    public SubmitTaskFactory submitTaskFactory;
    /**
     * Set through setRobot or restored from saved state; it supplies the request URL, the extras
     * for started screens and the service checks that decide which rows appear.
     */
    public Robot robot;
    /**
     * The only data source for the adapter; a load result or restoreState replaces it wholesale,
     * while row clicks edit its items in place, and the edited list is what SubmitRobotTask sends.
     */
    private SettingsList settingsList = new SettingsList();
    private Button submitButton;
    private Button resetWifiButton;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d("RobotSettingsFragment", "on save instace state ROBOT");
        outState.putParcelable("ROBOT", org.parceler.Parcels.wrap(robot));
        outState.putSerializable("LIST_DATA", settingsList);
    }

    /**
     * Must run only after settingsAdapter exists because it ends with notifyDataSetChanged;
     * onCreateView calls it after setAdapter for that reason, and the keys must match those
     * written in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        robot = (Robot) org.parceler.Parcels.unwrap(savedInstanceState
                .getParcelable("ROBOT"));
        settingsList = (SettingsList) savedInstanceState
                .getSerializable("LIST_DATA");
        settingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        loadTaskFactory = new LoadSettingsTaskFactory();
        submitTaskFactory = new SubmitTaskFactory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_robot_settings, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.robot_settings_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        settingsAdapter = new SettingsAdapter();
        recyclerView.setAdapter(settingsAdapter);
        DefaultItemAnimator anim = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged rebinds the same holder in place instead
        // of cross-fading to a second copy, which keeps a slider usable while it is being dragged.
        anim.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(anim);
        submitButton = (Button)view.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts a fresh SubmitRobotTask with the robot's URL; the task closes the
                // activity only on a successful reply.
                submitRobot();
            }
        });
        resetWifiButton = (Button)view.findViewById(R.id.reset_wifi_btn);
        resetWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the robot back to the calling screen with RESULT_OK and closes, without
                // sending any settings.
                finishWithRobot();
            }
        });

        // Non-null only when the fragment is recreated; in that case the saved list replaces the
        // empty one made at construction.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        return view;
    }

    /**
     * Puts the robot under "ROBOT" as a Parceler wrapper, so the receiver has to unwrap it; it
     * needs an attached activity because it calls getActivity directly.
     */
    public void finishWithRobot() {
        Intent result = new Intent();
        result.putExtra("ROBOT", org.parceler.Parcels.wrap(robot));
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /**
     * Maps each flat position in settingsList to a row: the view type from settingsList chooses
     * the layout, and the holder's class chooses how that row is bound.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than the four checked constants falls through to the navigate
            // layout, so navigate rows need no explicit check.
            if (viewType == SettingsList.GROUP_TYPE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_group_item_list, parent, false);
                return new GroupViewHolder((RelativeLayout) v);
            } else if (viewType == SettingsList.BOOLEAN_TYPE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_preferences_boolean_item_list, parent, false);
                return new BooleanViewHolder((RelativeLayout) v);
            } else if (viewType == SettingsList.INTEGER_TYPE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_preferences_integer_item_list, parent, false);
                return new IntegerViewHolder((RelativeLayout) v);
            } else if (viewType == SettingsList.SELECT_TYPE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_preferences_select_item_list, parent, false);
                return new SelectViewHolder((RelativeLayout) v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_preferences_navigate_item_list, parent, false);
                return new NavigateViewHolder((RelativeLayout) v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GroupViewHolder) {
                GroupItem group = settingsList.getGroup(position);
                String title = getString(group.titleRes);
                ((GroupViewHolder) holder).titleView.setText(title);
            } else if (holder instanceof BooleanViewHolder) {
                BooleanItem item = (BooleanItem)settingsList.getItem(position);
                // Runs before the disabled check below, so the layout's enabled state uses the
                // flag just recomputed rather than a stale one.
                updateItemEnabled(item, position);
                ((BooleanViewHolder) holder).keyView.setText(getString(item.titleRes));
                ((BooleanViewHolder) holder).switchView.setChecked(item.value);
                if (item.disabled) {
                    ((BooleanViewHolder) holder).layout.setEnabled(false);

                } else {
                    ((BooleanViewHolder) holder).layout.setEnabled(true);
                }
            } else if (holder instanceof IntegerViewHolder) {
                IntegerItem item = (IntegerItem)settingsList.getItem(position);
                updateItemEnabled(item, position);
                ((IntegerViewHolder) holder).keyView.setText(getString(item.titleRes));
                ((IntegerViewHolder) holder).valueView.setText(item.getValueText() + " " + item.getUnit());
                ((IntegerViewHolder) holder).seekBar.setMax((item.max - item.min));
                ((IntegerViewHolder) holder).seekBar.setProgress((item.value - item.min));
                if (item.disabled) {
                    ((IntegerViewHolder) holder).layout.setEnabled(false);

                } else {
                    ((IntegerViewHolder) holder).layout.setEnabled(true);
                }
            } else if (holder instanceof SelectViewHolder) {
                SelectItem item =  (SelectItem)settingsList.getItem(position);
                updateItemEnabled(item, position);
                ((SelectViewHolder) holder).keyView.setText(getString(item.titleRes));
                ((SelectViewHolder) holder).valueView.setText(item.displayValue);

                if (item.disabled) {
                    ((SelectViewHolder) holder).layout.setEnabled(false);

                } else {
                    ((SelectViewHolder) holder).layout.setEnabled(true);
                }

            } else if (holder instanceof NavigateViewHolder) {
                NavigateItem item = (NavigateItem)settingsList.getItem(position);
                updateItemEnabled(item, position);
                ((NavigateViewHolder) holder).keyView.setText(getString(item.titleRes));
                if (item.disabled) {
                    ((NavigateViewHolder) holder).layout.setEnabled(false);

                } else {
                    ((NavigateViewHolder) holder).layout.setEnabled(true);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Values come from settingsList and must be one of the constants tested in
            // onCreateViewHolder, or the row is drawn as a navigate row.
            return settingsList.getViewType(position);
        }

        @Override
        public int getItemCount() {
            // Every position below this count must resolve through getViewType and then getItem or
            // getGroup.
            return settingsList.size();
        }

        /**********************************************
         * ViewHolder
         *********************************************/
        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public GroupViewHolder(RelativeLayout layout) {
                super(layout);

                titleView = (TextView) layout.findViewById(R.id.titleText);
            }
        }

        /**
         * The whole row takes the tap and the switch only mirrors item.value, which
         * onBindViewHolder sets through setChecked.
         */
        public class BooleanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView keyView;
            public SwitchCompat switchView;
            public RelativeLayout layout;

            public BooleanViewHolder(RelativeLayout layout) {
                super(layout);
                layout.setOnClickListener(this);
                this.layout = layout;

                keyView = (TextView) layout.findViewById(R.id.keyText);
                switchView = (SwitchCompat) layout.findViewById(R.id.switchView);
            }

            public void onClick(View v) {
                int position = getAdapterPosition();
                // A tap can arrive after the row has left the adapter, for example during a data
                // change, and then there is no position to read.
                if (position == RecyclerView.NO_POSITION) return;
                BooleanItem item = (BooleanItem)settingsList.getItem(position);
                if (item.disabled) {
                    return;
                }
                // Changes only the local item; nothing reaches the robot until submit. The row is
                // rebound first, then onSettingChanged may disable other rows and rebind the whole
                // list.
                item.value = !item.value;

                settingsAdapter.notifyItemChanged(position);

                onSettingChanged(item, position);
            }
        }

        public class IntegerViewHolder extends RecyclerView.ViewHolder  {
            public TextView keyView;
            public TextView valueView;
            public AppCompatSeekBar seekBar;
            public RelativeLayout layout;

            public IntegerViewHolder(RelativeLayout layout) {
                super(layout);

                this.layout = layout;

                keyView = (TextView) layout.findViewById(R.id.keyText);
                valueView = (TextView) layout.findViewById(R.id.valueText);
                seekBar = (AppCompatSeekBar) layout.findViewById(R.id.seekBar);

                // Registered once per holder; it reads getAdapterPosition at each event because a
                // recycled holder can be showing a different item.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int max;
                    int min;
                    int step;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // setProgress in onBindViewHolder also fires this callback with fromUser
                        // false, so this guard stops a bind from changing the item and triggering
                        // another rebind.
                        if (fromUser) {
                            int position = getAdapterPosition();
                            IntegerItem item = (IntegerItem)settingsList.getItem(position);
                            step = item.step;
                            min = item.min;
                            max = item.max;

                            // Undoes the shift made when binding: with min 5, progress 7 becomes
                            // 12, which is passed through item.clamp before it is stored.
                            item.value = item.clamp((progress + min));
                            settingsAdapter.notifyItemChanged(position);

                            onSettingChanged(item, position);
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        }

        /**
         * The row opens a picker dialog; the raw value is stored in item.value and the readable
         * text in item.displayValue.
         */
        public class SelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView keyView;
            public TextView valueView;
            public RelativeLayout layout;

            public SelectViewHolder(RelativeLayout layout) {
                super(layout);
                layout.setOnClickListener(this);
                this.layout = layout;

                keyView = (TextView) layout.findViewById(R.id.keyText);
                valueView = (TextView) layout.findViewById(R.id.valueText);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                SelectItem item =  (SelectItem)settingsList.getItem(position);
                if (item.disabled) {
                    return;
                }
                showSelectDialog(position);
            }

            private void showSelectDialog(final int position) {
                // A dialog needs a live, non-finishing activity, so taps after the fragment has
                // been detached do nothing.
                if (!isAdded() || getActivity().isFinishing()) {
                    return;
                }

                final SelectItem item = (SelectItem)settingsList.getItem(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogTheme);

                builder.setTitle(getString(item.titleRes));

                // The dialog lists item.options as labels, but the tapped index selects from
                // item.values, so the two lists must line up by index.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_item);
                for (String option : item.options) {
                    arrayAdapter.add(option);
                }

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, tapping the second label gives which 1 and stores
                        // item.values.get(1); displayValue is then derived from that value, not
                        // from the label.
                        String value = (String) item.values.get(which);
                        item.value = value;
                        item.displayValue = AppStringUtils.toDisplayString(value);
                        dialog.dismiss();
                        // Dismisses first, then rebinds this row and lets onSettingChanged update
                        // any dependent rows.
                        settingsAdapter.notifyItemChanged(position);
                        onSettingChanged(item, position);
                    }
                });

                AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.show();
                // Called after show(), because an AlertDialog builds its buttons and content views
                // only when it is shown.
                DialogHelper.styleDialog(getContext(), alert);
            }
        }

        /**
         * Opens the screen whose class and package the NavigateItem holds, passing the current
         * robot along.
         */
        public class NavigateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView keyView;
            public RelativeLayout layout;

            public NavigateViewHolder(RelativeLayout layout) {
                super(layout);
                layout.setOnClickListener(this);
                this.layout = layout;

                keyView = (TextView) layout.findViewById(R.id.keyText);
            }

            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                NavigateItem item =  (NavigateItem)settingsList.getItem(position);
                if (item.disabled) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(((NavigateItem)settingsList.getItem(getAdapterPosition())).packageName,((NavigateItem)settingsList.getItem(getAdapterPosition())).className);
                // The robot goes in directly under "ROBOT" here, unlike finishWithRobot, which
                // uses a Parceler wrapper.
                intent.putExtra("ROBOT", robot);
                // If the target screen is already on top of the task, it is reused and receives
                // this intent instead of being stacked again.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                RobotSettingsFragment.this.startActivity(intent);
            }
        }

    }

    /**
     * The entry point after the view exists: robot must be non-null, and the buttons must be
     * inflated because refreshSettingsList changes their visibility.
     */
    public void setRobot(Robot robot) {
        this.robot = robot;
        refreshSettingsList();
    }

    /**
     * Either fills settingsList at once with the info and edit-name links, or clears it and waits
     * for LoadSettingsTask to supply the full list.
     */
    private void refreshSettingsList() {
        settingsList.clear();

        //if the robot is not available or can't use the preference service - show only name and info options
        boolean robotBusy = (robot.state == null ||  RobotStatusUtils.isRobotBusy(robot.state) ||
                !ModelUtils.isSupportedModel(robot));
        boolean allServicesAvailable = false;
        if (robot.state != null) {
            allServicesAvailable = RobotFeatureUtils.hasAvailableServices(robot.state.availableServices);
            // A non-OK resource state hides submit and offers the reset wifi button; with a null
            // state neither button is changed here.
            if (robot.state.resourceState != ApiErrors.OK) {
                submitButton.setVisibility(View.GONE);
                resetWifiButton.setVisibility(View.VISIBLE);
            } else {
                resetWifiButton.setVisibility(View.GONE);
            }
        }
        // The full list loads only when services are available, the robot is not busy, and it
        // offers preferences "basic-1" or "basic-lcd-1"; any failed check gives the links-only
        // group at index 0.
        if (!allServicesAvailable || robotBusy || !(robot.hasService("preferences", "basic-1") ||
                robot.hasService("preferences", "basic-lcd-1"))){
            submitButton.setVisibility(View.GONE);
            GroupItem group = new GroupItem(R.string.robot_settings) ;
            group.add(new NavigateItem(R.string.robot_info_heading, RobotInfoActivity.class.getName(), NeatoApplication.getAppContext().getPackageName()));
            group.add(new NavigateItem(R.string.edit_name, RobotEditNameActivity.class.getName(), NeatoApplication.getAppContext().getPackageName()));
            settingsList.addGroup(group, 0);
        }
        else {
            try {
                // Runs on the thread pool so it is not queued behind other AsyncTasks; a bad URL
                // is only logged, which leaves the list empty.
                loadTaskFactory.create().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(RobotUrlBuilder.buildUrl(robot)));
            } catch (MalformedURLException e) {
                Logger.e("RobotSettingsFragment", "Exception", e);
            }
        }
    }

    /**
     * Recomputes the disabled flag for dependent rows; keys are compared without case and other
     * items are left unchanged. The coverage and dirt bin reminder sliders need both allAlerts and
     * dirtbinAlert on, the filter and brush reminders need allAlerts, and the dirtbinAlert switch
     * needs allAlerts. For example, allAlerts on with dirtbinAlert off disables the coverage
     * slider but enables the filter reminder. This assumes allAlerts, and dirtbinAlert where
     * needed, are in the list whenever a dependent key is present.
     */
    private void updateItemEnabled(SettingsItem item, int position) {

        if (item instanceof IntegerItem) {
            if (item.key.equalsIgnoreCase("dirtbinAlertCoverage") || item.key.equalsIgnoreCase("dirtBinAlertReminder")) {

                BooleanItem allAlertsItem = (BooleanItem) settingsList.findItem("allAlerts");
                BooleanItem dirtBinAlertItem = (BooleanItem) settingsList.findItem("dirtbinAlert");

                if (!dirtBinAlertItem.value || !allAlertsItem.value) {
                    item.disabled = true;
                } else {
                    item.disabled = false;
                }

            }
            else if (item.key.equalsIgnoreCase("filterChangeReminder") || item.key.equalsIgnoreCase("brushChangeReminder")) {
                BooleanItem allAlertsItem = (BooleanItem) settingsList.findItem("allAlerts");

                if (!allAlertsItem.value) {
                    item.disabled = true;
                } else {
                    item.disabled = false;
                }

            }

        } else if (item instanceof BooleanItem) {
            if (item.key.equalsIgnoreCase("dirtbinAlert")) {
                BooleanItem allAlertsItem = (BooleanItem) settingsList.findItem("allAlerts");
                if (!allAlertsItem.value) {
                    item.disabled = true;
                } else {
                    item.disabled = false;
                }
            }
        }
    }

    /**
     * Pushes a toggle of allAlerts or dirtbinAlert out to its dependent rows, then rebinds every
     * row, since those rows can sit at any position.
     */
    private void onSettingChanged(SettingsItem item, int position) {
        if (item instanceof BooleanItem) {
            if (item.key.equalsIgnoreCase("allAlerts")) {
                IntegerItem dirtBinAlertCoverageItem = (IntegerItem) settingsList.findItem("dirtbinAlertCoverage");
                BooleanItem dirtBinAlertItem = (BooleanItem) settingsList.findItem("dirtbinAlert");
                IntegerItem dirtBinAlertReminderItem = (IntegerItem) settingsList.findItem("dirtBinAlertReminder");
                IntegerItem filterChangeItem = (IntegerItem) settingsList.findItem("filterChangeReminder");
                IntegerItem brushChangeItem = (IntegerItem) settingsList.findItem("brushChangeReminder");
                if (!((BooleanItem) item).value) {
                    dirtBinAlertCoverageItem.disabled = true;
                    dirtBinAlertItem.disabled = true;
                    // Turning allAlerts off also switches the dirt bin alert off, and turning it
                    // on switches it back on, so on the next bind these flags agree with
                    // updateItemEnabled's rule.
                    dirtBinAlertItem.value = false;
                    dirtBinAlertReminderItem.disabled = true;
                    filterChangeItem.disabled = true;
                    brushChangeItem.disabled = true;
                } else {
                    dirtBinAlertCoverageItem.disabled = false;
                    dirtBinAlertItem.disabled = false;
                    dirtBinAlertItem.value = true;
                    dirtBinAlertReminderItem.disabled = false;
                    filterChangeItem.disabled = false;
                    brushChangeItem.disabled = false;
                }
                settingsAdapter.notifyDataSetChanged();
            } else if (item.key.equalsIgnoreCase("dirtbinAlert")) {
                IntegerItem dirtBinAlertCoverageItem = (IntegerItem) settingsList.findItem("dirtbinAlertCoverage");
                IntegerItem dirtBinAlertReminderItem = (IntegerItem) settingsList.findItem("dirtBinAlertReminder");
                if (!((BooleanItem) item).value) {
                    dirtBinAlertCoverageItem.disabled = true;
                    dirtBinAlertReminderItem.disabled = true;
                } else {
                    dirtBinAlertCoverageItem.disabled = false;
                    dirtBinAlertReminderItem.disabled = false;
                }
                settingsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends to the same robot URL used for loading, with a new task each time because a task can
     * run only once.
     */
    private void submitRobot () {
        try {
            submitTaskFactory.create().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(RobotUrlBuilder.buildUrl(robot)));
        } catch (MalformedURLException e) {
            Logger.e("RobotSettingsFragment", "Exception", e);
        }
    }

    public class LoadSettingsTaskFactory {
        public LoadSettingsTask create(){
            return new LoadSettingsTask();
        }
    }

    public class LoadSettingsTask extends AsyncTask<URL, Integer, SettingsList> {
        /**
         * Runs on a background thread; it returns null when the fragment is detached or its
         * activity is not a BaseActivity, since the loader needs that activity.
         */
        protected SettingsList loadSettings(URL... urls) {
            androidx.fragment.app.FragmentActivity context = getActivity();
            if (context == null || !(context instanceof BaseActivity)) {
                return null;
            }
            SettingsList list = settingsLoader.loadSettings((BaseActivity)context, robot);

            GroupItem group = new GroupItem(R.string.robot_settings) ;
            group.add(new NavigateItem(R.string.robot_info_heading, RobotInfoActivity.class.getName(), NeatoApplication.getAppContext().getPackageName()));
            group.add(new NavigateItem(R.string.edit_name, RobotEditNameActivity.class.getName(), NeatoApplication.getAppContext().getPackageName()));
            // The wifi link is added only when the robot offers the "wifi" service "basic-1".
            if (robot.hasService("wifi", "basic-1")) {
                group.add(new NavigateItem(R.string.robot_wifis, RobotNetworksActivity.class.getName(), NeatoApplication.getAppContext().getPackageName()));
            }

            // Index 0 puts the navigation links above the loaded settings, matching the links-only
            // layout built in refreshSettingsList.
            list.addGroup(group, 0);

            return list;
        }

        protected void updateProgress(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                ((BaseActivity)getActivity()).showProgress();
            }
        }

        /**
         * Runs on the main thread with the load result, which replaces settingsList before the
         * adapter is told to rebind; progress and button changes need an attached activity.
         */
        protected void applyLoadedSettings(SettingsList loadedSettings) {
            super.onPostExecute(loadedSettings);
            settingsList = loadedSettings;
            settingsAdapter.notifyDataSetChanged();
            if (isAdded()) {
                ((BaseActivity) getActivity()).hideProgress();
                // Shows submit again after a load, since the links-only layout or a non-OK state
                // may have hidden it.
                submitButton.setVisibility(View.VISIBLE);
            }
        }

        public LoadSettingsTask() {}
        @Override
        protected SettingsList doInBackground(URL... params) {
            return loadSettings(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(SettingsList result) {
            applyLoadedSettings(result);
        }
    }

    public class SubmitTaskFactory {
        public SubmitRobotTask create() {
            return new SubmitRobotTask();
        }
    }

    /**
     * Sends the edited settingsList and closes the activity only when the robot reports success.
     */
    public class SubmitRobotTask extends AsyncTask<URL, Integer, HttpResponse> {
        public SubmitRobotTask() {}

        /**
         * Reads the current settingsList at send time, so it includes every in-place edit; it
         * returns null when the fragment is detached.
         */
        protected HttpResponse sendSettings(URL... urls) {
            androidx.fragment.app.FragmentActivity context = getActivity();
            if (context == null || !(context instanceof BaseActivity)) {
                return null;
            }

            return settingsLoader.sendSettings((BaseActivity) context, robot, settingsList);
        }

        protected void updateProgress(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                ((BaseActivity) getActivity()).showProgress();
            }
        }

        /**
         * Success needs HTTP 200 and a result of "ok" (in any case) in the body parsed by
         * RobotState, which is given the status converted to an API error code. A 200 with "OK"
         * closes the screen. A 200 with any other result, another status, a null response or a
         * null body shows the generic error and keeps the screen open.
         */
        protected void handleSubmitResult(HttpResponse httpResp) {
            super.onPostExecute(httpResp);
            if (isAdded()) {
                ((BaseActivity) getActivity()).hideProgress();
                if (httpResp != null && httpResp.getBody() != null) {
                    RobotState state = new RobotState(robot.serial);
                    state.loadData(ApiErrors.convertHttpCode(httpResp.getStatusCode()), httpResp.getBody());
                    if (httpResp.getStatusCode() == HttpURLConnection.HTTP_OK && state.result.equalsIgnoreCase("ok")) {
                        if (isAdded()) {
                            // Closes without setting a result, unlike finishWithRobot.
                            getActivity().finish();
                        }
                    } else {
                        ((BaseActivity) getActivity()).showGenericError();
                    }
                } else {
                    ((BaseActivity) getActivity()).showGenericError();
                }
            }
        }

        @Override
        protected HttpResponse doInBackground(URL... params) {
            // Forwards to sendSettings on the background thread, and onPostExecute forwards to
            // handleSubmitResult on the main thread.
            return sendSettings(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            handleSubmitResult(result);
        }
    }
}
