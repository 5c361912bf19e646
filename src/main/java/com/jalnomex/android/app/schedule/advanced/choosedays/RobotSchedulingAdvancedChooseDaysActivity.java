/*
 * Shows the days of the week for one schedule event as a checkable list and passes taps on to a
 * presenter. The event arrives as a serializable intent extra. After recreation the saved copy
 * replaces it, and it is handed to ChooseDaysPresenter once the views exist. The presenter drives
 * the screen through setDays and showTitle. setDays keeps the current DaySelection that the nested
 * adapter reads, and row clicks and back presses go back to the presenter as selectDay and goBack.
 */
package com.jalnomex.android.app.schedule.advanced.choosedays;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2;
import com.jalnomex.android.app.schedule.advanced.choosedays.model.DaySelection;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.List;

public class RobotSchedulingAdvancedChooseDaysActivity
        extends BaseActivity implements ChooseDaysContract.View {

    /**
     * The same key is used for the incoming intent extra and for the saved instance state, so both
     * sources store the event under one name.
     */
    public static String EXTRA_EVENT = "EVENT";
    NeatoToolbar toolbar;
    private RecyclerView daysRecyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private DaySelection days;
    public ScheduleEvent2 event;
    /**
     * Read by navigateBack and by row clicks, so it must be set before the user can tap a row,
     * press back or use the toolbar icon.
     */
    public ChooseDaysContract.Presenter presenter;

    private void restoreEvent(Bundle savedInstanceState) {
        this.event = (ScheduleEvent2) savedInstanceState.getSerializable(EXTRA_EVENT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_EVENT, this.event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling_advanced_choose_days);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            event = (ScheduleEvent2) extras.getSerializable(EXTRA_EVENT);
        }
        // Runs after the intent read, so after recreation the saved event replaces the one the
        // screen was started with.
        if (savedInstanceState != null) {
            restoreEvent(savedInstanceState);
        }

        // Setup toolbar
        toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.title_activity_repeating_days));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // Setup list of days
        daysRecyclerView = (RecyclerView) findViewById(R.id.days_recycler_view);
        // Tells RecyclerView that content changes do not change its own size, so it can skip
        // re-measuring itself when items are updated.
        daysRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        daysRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new DayAdapter();
        daysRecyclerView.setAdapter(adapter);

        // Attached only after the toolbar and adapter exist, because setDays and showTitle, which
        // the presenter reaches through this view, use both of them.
        new ChooseDaysPresenter().attach(this, this.event);
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    private void navigateBack() {
        presenter.goBack();
    }

    // Methods for ChooseDaysContract.View

    @Override
    public void setDays(DaySelection days) {
        // Compares the old and new selections by dayId and collects the old-list positions whose
        // selected flag differs, so only those rows are redrawn. For example, old Mon off and Tue
        // on against new Mon on and Tue on gives changedDays [0] and a single
        // notifyItemChanged(0).
        List<Integer> changedDays = new ArrayList<>();
        if (this.days != null && days != null && this.days.items.size() > 0 && days.items.size() > 0) {
            for (DaySelection.DayItem oldItem : this.days.items) {
                for (DaySelection.DayItem newItem : days.items) {
                    // The break stops at the first changed match for an old item, so each old item
                    // adds its position at most once.
                    if (oldItem.dayId == newItem.dayId) {
                        if (oldItem.selected != newItem.selected) {
                            changedDays.add(this.days.items.indexOf(oldItem));
                            break;
                        }
                    }
                }
            }
            this.days = days;
            for (int daysIndex : changedDays) {
                adapter.notifyItemChanged(daysIndex);
            }
            // No day changed its selected flag, for example when only labels differ or a day was
            // added, so the whole list is refreshed instead.
            if (changedDays.size() == 0) {
                adapter.notifyDataSetChanged();
            }
        } else {
            this.days = days;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Reads the activity's days field directly, so it shows whatever selection setDays stored
     * last.
     */
    public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_scheduling_advanced_day_list, parent, false);
            DayViewHolder vh = new DayViewHolder((RelativeLayout) v);
            return vh;
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            DaySelection.DayItem dayItem = days.items.get(position);
            holder.dayCheckBox.setChecked(dayItem.selected);
            holder.dayText.setText(dayItem.label);
        }

        @Override
        public int getItemCount() {
            if (days == null || days.items == null) {
                return 0;
            }

            return days.items.size();
        }

        public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout row;
            TextView dayText;
            CheckBox dayCheckBox;

            public DayViewHolder(RelativeLayout row) {
                super(row);
                row.setOnClickListener(this);
                this.row = row;
                dayText = (TextView) row.findViewById(R.id.dayText);
                // The checkbox is only set from the data in onBindViewHolder. Taps are handled by
                // the row listener registered above and sent to the presenter.
                dayCheckBox = (CheckBox) row.findViewById(R.id.robot_settings_button);
            }

            // Row click event
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION means the holder has no current adapter position, for example while
                // it is being removed. The click is ignored rather than indexing the list with -1.
                if (position == RecyclerView.NO_POSITION) return;
                presenter.selectDay(days.items.get(position).dayId);
            }
        }
    }
}
