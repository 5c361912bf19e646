package com.jalnomex.android.features.robot.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.views.ZonesListView;

/**
 * The robot's status on the home screen: the zones of the cleaning under way and how far each
 * has come. The robot comes under "ROBOT"; the home screen passes newer states to updateStatus.
 */
public final class RobotStatusFragment extends Fragment {

    public static RobotStatusFragment newInstance(Robot robot) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("ROBOT", robot);
        RobotStatusFragment fragment = new RobotStatusFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.robot_status_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only newInstance sets arguments; a fragment made any other way throws here.
        Robot robot = requireArguments().getParcelable("ROBOT");
        ZonesListView zones = view.findViewById(R.id.zonesListView);
        // A robot with no name gets an empty title, not "null".
        zones.setTitle(robot.name != null ? robot.name : "");
        zones.setTitleImage(R.drawable.icn_zone_picked);
        // Shows the state the robot came with until the home screen sends a newer one.
        updateStatus(robot.state);
    }

    /** Shows the zones of this state; a missing state, or a view not made yet, changes nothing. */
    public void updateStatus(RobotState state) {
        // getView is null before onViewCreated and after the view is destroyed, so an update at
        // those times is dropped, not kept for later.
        View view = getView();
        if (view == null || state == null) {
            return;
        }
        ((ZonesListView) view.findViewById(R.id.zonesListView)).setZones(state.zones);
    }
}
