/*
 * Shows a robot's details as a list of section titles and key/value rows held in an InfoList.
 * onCreateView builds the views and restores a list saved under "MODEL"; the host then calls
 * setRobot, which installs a hidden tap gesture and fills the list. bindRobot either builds one
 * local section with the model name and an optional serial number, or, when the robot is online,
 * supports online info and offers the general info service, asks ApiClient for the list and swaps
 * it in on success. InfoAdapter reads view types, sections and rows straight from the current
 * infoList by flat position.
 */
package com.jalnomex.android.app.robot.info;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.iec.IECTestActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.utils.ModelUtils;
import com.jalnomex.android.app.robot.utils.RobotFeatureUtils;
import com.jalnomex.android.app.robot.utils.RobotStatusUtils;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.features.FeatureFlags;
import com.jalnomex.android.network.Callback;
import com.jalnomex.android.network.api.ApiClient;

import java.io.Serializable;
import java.util.ArrayList;

import org.parceler.Parcels;

public class RobotInfoFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    public ApiClient infoLoader = new ApiClient();

    public Robot robot;
    private ImageView robotImage;
    /**
     * Shared by bindRobot and InfoAdapter; it is replaced on restore and on a successful load, and
     * the adapter reads the field each time, so it always sees the current object.
     */
    private InfoList infoList = new InfoList();

    protected AppBarLayout appBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved whole as a Serializable and read back in onCreateView.
        outState.putSerializable("MODEL", infoList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_robot_info, container, false);

        // Recycler view initialise
        recyclerView = (RecyclerView) v.findViewById(R.id.robot_info_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InfoAdapter();
        recyclerView.setAdapter(adapter);

        robotImage = (ImageView) v.findViewById(R.id.robotImage);


        if (savedInstanceState != null) {
            // All parameters gets set by this
            Serializable s = savedInstanceState.getSerializable("MODEL");
            // With nothing saved the fragment keeps the empty list it started with.
            if (s != null) {
                infoList = (InfoList) s;
            }
            adapter.notifyDataSetChanged();
        }

        appBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar_layout);

        return v;
    }

    /**
     * The gesture is only installed when the robot has a state, is not offline and lists the
     * "IECTest" service; otherwise the image gets no touch listener.
     */
    private void setupIecTestGesture() {
        if (robot.state != null &&
                !RobotStatusUtils.isOffline(robot.state) &&
                robot.hasService("IECTest")) {
            // five taps on the robot image within three seconds open the IEC test screen
            robotImage.setOnTouchListener(new View.OnTouchListener() {

                // Per-listener tap state, reset when setRobot installs a new listener.
                long lastTapTime = 0;
                int tapCount = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        long thisTapTime = System.currentTimeMillis();
                        // The window runs from the first tap, since lastTapTime is only moved on a
                        // reset: taps at 0, 500, 1200, 2000 and 2800 ms reach a count of 5 and
                        // open the screen, but a fifth tap at 3200 ms is over 3000 ms after the
                        // first and restarts the count at 1.
                        if (lastTapTime == 0 || thisTapTime - lastTapTime > 3000) {
                            tapCount = 1;
                            lastTapTime = thisTapTime;
                        } else {
                            tapCount++;
                        }
                        // Only the exact fifth tap opens the screen; a sixth tap in the same
                        // window makes the count 6 and does nothing.
                        if (tapCount == 5) {
                            Intent intent = new Intent(getContext(), IECTestActivity.class);
                            intent.putExtra("ROBOT", Parcels.wrap(robot));
                            // SINGLE_TOP keeps a second instance from stacking if the test screen
                            // is already on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Precondition: onCreateView has run, since both steps use robotImage and the adapter. Each
     * call reinstalls the gesture and rebuilds the list.
     */
    public void setRobot(Robot robot) {
        this.robot = robot;
        initListeners();
        bindRobot();

    }

    private void initListeners() {
        setupIecTestGesture();
    }

    private void bindRobot() {
        robotImage.setImageResource(robot.getRobotImageResource());

        // Online loading needs a known state that is not offline and a model that supports online
        // info.
        boolean loadOnline = (robot.state != null && !RobotStatusUtils.isOffline(robot.state) && ModelUtils.supportsOnlineInfo(robot));

        // Without a state there are no available services to check, so general info is treated as
        // unsupported.
        boolean loadGeneralInfo = robot.state != null
                ? RobotFeatureUtils.supportsGeneralInfo(robot.state.availableServices) : false;

        // Any one missing condition falls back to the local list built from fields already on the
        // Robot.
        if (!loadGeneralInfo || !loadOnline || !robot.hasService("generalInfo")) {
            // show local info
            // robot model
            InfoList.Section section = new InfoList.Section(R.string.robot_info_heading);
            section.rows = new ArrayList<InfoList.Row>();
            String robotModelName = robot.model;
            // The model name reported in the robot's state takes precedence over robot.model.
            if (robot.state != null && robot.state.robotModelName != null) {
                robotModelName = robot.state.robotModelName;
            }
            section.rows.add(
                    new InfoList.Row(R.string.general_info_robot_model, ModelUtils
                            .getModelName(robotModelName)));

            if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_show_robot_serial)) {
                section.rows.add(new InfoList.Row(R.string.serial_number, robot.serial));
            }

            // Clearing first means repeated setRobot calls replace the section instead of stacking
            // copies.
            infoList.clear();
            infoList.addSection(section);
            adapter.notifyDataSetChanged();
        } else {
            // Stays null when the fragment has no activity; it is passed to getRobotInfo either
            // way.
            BaseActivity modalActivity = null;
            if (getActivity() != null) {
                modalActivity = (BaseActivity) getActivity();
            }
            // Progress is shown only while the fragment is attached to a BaseActivity host.
            if (isAdded() && getActivity() != null) {
                ((BaseActivity) getActivity()).showProgress();
            }
            infoLoader.getRobotInfo(modalActivity, robot,
                    new Callback<InfoList>() {
                        @Override
                        public void onSuccess(InfoList result) {
                            super.onSuccess(result);
                            hideProgress();
                            infoList.clear();
                            // The old list is emptied and the field then points at the server's
                            // list, which the adapter reads from now on.
                            infoList = result;
                            // reload views
                            adapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onError(String errorMessage) {
                            super.onError(errorMessage);
                            // On error the list already shown is kept; only the spinner is
                            // removed.
                            hideProgress();
                        }

                        private void hideProgress() {
                            // The result can arrive after the fragment has left its activity, so
                            // the host is checked before hiding progress.
                            if (isAdded() && getActivity() != null) {
                                ((BaseActivity) getActivity())
                                        .hideProgress();
                            }
                        }
                    });
        }

    }

    public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class ValueViewHolder extends RecyclerView.ViewHolder {
            public TextView keyView;
            public TextView valueView;

            public ValueViewHolder(RelativeLayout itemView) {
                super(itemView);
                keyView = (TextView) itemView.findViewById(R.id.keyText);
                valueView = (TextView) itemView.findViewById(R.id.valueText);
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;

            public TitleViewHolder(RelativeLayout itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.titleText);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Section positions get the title layout; every other view type gets the key/value row
            // layout.
            if (viewType == InfoList.TYPE_SECTION) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.generic_group_item_list, parent, false);
                TitleViewHolder vh = new TitleViewHolder((RelativeLayout) v);
                return vh;
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.robot_info_value_item_list, parent, false);
                ValueViewHolder vh = new ValueViewHolder((RelativeLayout) v);
                return vh;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleViewHolder) {
                // Uses the same flat position that getItemViewType classified, so a title holder
                // always maps to a section.
                InfoList.Section s = infoList.getSection(position);
                String title = getString(s.titleRes);
                ((TitleViewHolder) holder).titleText.setText(title);
            } else if (holder instanceof ValueViewHolder) {
                InfoList.Row row = infoList.getRow(position);
                ValueViewHolder cvh = ((ValueViewHolder) holder);
                cvh.keyView.setText(getString(row.keyRes));
                // Keys come from string resources, while the value is shown as plain text.
                cvh.valueView.setText(row.value);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return infoList.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return infoList.getItemCount();
        }
    }

}
