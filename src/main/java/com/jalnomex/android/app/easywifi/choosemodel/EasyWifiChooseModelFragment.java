/*
 * Shows the supported robot models as a two-column grid of selectable cards and, once one is
 * picked, opens the Wi-Fi connect screen for that model. onCreate builds the model list from a
 * string-array resource, onCreateView wires the grid and a submit button that starts disabled, and
 * card taps update a shared selected flag per item. updateSelection turns those flags into
 * indices, redraws the affected cards and enables the button. The robots list is carried across
 * recreation through the saved-state bundle and forwarded to the next activity.
 */
package com.jalnomex.android.app.easywifi.choosemodel;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.easywifi.helpers.EasyWifiModelHelper;
import com.jalnomex.android.app.easywifi.connecttorobot.EasyWifiConnectToRobotActivity;
import com.jalnomex.android.domain.ui.images.RobotImageResolver;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.utils.DisplayUtils;
import com.jalnomex.android.utils.Logger;

import java.util.ArrayList;

import org.parceler.Parcels;

public class EasyWifiChooseModelFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Button submitButton;

    /**
     * Extra key under which the chosen model string is handed to the connect activity, so the
     * receiver must read the same key.
     */
    private final String robotModelKey = "ROBOT_MODEL_KEY";

    private ArrayList<ModelItem> models = new ArrayList<ModelItem>();
    /**
     * Passed through unchanged: restored from the saved state and forwarded as the "ROBOTS" extra.
     */
    protected ArrayList<Robot> robots = new ArrayList<>();

    /**
     * Position of the currently selected card, or -1 while nothing has been selected.
     */
    int selectedIndex = -1;
    /**
     * Position selected before the current one; kept so its card can be redrawn as unselected.
     */
    int previousSelectedIndex = -1;

    /**
     * One grid entry; modelKey is the raw resource string used for lookups and passed on at
     * submit, while selected drives the card styling.
     */
    private class ModelItem {
        public int imageResId;
        public String title;
        public String modelKey;
        public boolean selected;

        ModelItem(int imageResId, String title, String modelKey) {
            this.imageResId = imageResId;
            this.title = title;
            this.modelKey = modelKey;
        }
    }

    /**
     * Called only when a saved bundle exists. Models are rebuilt by onCreate with every selected
     * flag false, so the following updateSelection leaves the submit button disabled.
     */
    private void restoreState(Bundle savedInstanceState) {
        // Robots
        robots = Parcels.unwrap(savedInstanceState.getParcelable("ROBOTS"));
        Logger.log("EasyWifiChooseModelFragment", "Restore robots: " + robots.size());

        updateSelection();
    }

    /**
     * Stores robots with Parceler under "ROBOTS", the same key restoreState reads, so both must
     * change together.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // robots
        outState.putParcelable("ROBOTS", Parcels.wrap(robots));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each resource string becomes both the image lookup key and the modelKey, and the array
        // order is the grid order.
        String[] modelNames = getResources().getStringArray(R.array.robot_supported_models);
        for (String modelName : modelNames) {
            models.add(new ModelItem(RobotImageResolver.INSTANCE.getImageResource(modelName), EasyWifiModelHelper.getModelTitle(modelName), modelName));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_easy_wifi_choose_model, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Lets the RecyclerView skip re-measuring itself when item changes are notified.
        recyclerView.setHasFixedSize(true);

        int spanCount = 2; // 2 columns
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ModelAdapter();
        // Makes the cross-fade after notifyItemChanged last 250 ms when a card switches between
        // selected and unselected styles.
        recyclerView.getItemAnimator().setChangeDuration(250L);
        recyclerView.setAdapter(adapter);

        submitButton = (Button) v.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });
        // Stays disabled until updateSelection finds a selected item.
        submitButton.setEnabled(false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring here rather than in onCreate ensures the submit button and adapter created in
        // onCreateView already exist when updateSelection touches them.
        if ( savedInstanceState != null ) {
            restoreState(savedInstanceState);
        }
    }

    private void startConnectActivity(String robotModel) {
        Intent connectIntent = new Intent(this.getActivity(), EasyWifiConnectToRobotActivity.class);
        // SINGLE_TOP reuses the connect activity if it is already at the top of the stack instead
        // of stacking another copy.
        connectIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        connectIntent.putExtra(robotModelKey, robotModel);
        connectIntent.putParcelableArrayListExtra("ROBOTS", robots);
        startActivity(connectIntent);
    }

    /**
     * Scans for the selected item; if several were flagged the last one wins. Example: card 1
     * selected, then card 3 tapped, gives previousSelectedIndex 1 and selectedIndex 3. When no
     * item is flagged both indices stay as they were.
     */
    private void updateSelection() {
        ModelItem selectedItem = null;
        for (ModelItem modelItem : models) {
            if (modelItem.selected) {
                previousSelectedIndex = selectedIndex;
                selectedIndex = models.indexOf(modelItem);
                selectedItem = modelItem;
            }
        }

        if (selectedItem != null) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }

        // Notify to layout the newly selected item
        adapter.notifyItemChanged(selectedIndex);

        // Notify to layout the previous selected item
        adapter.notifyItemChanged(previousSelectedIndex);
    }

    /**
     * Finds the selected item the same way as updateSelection and does nothing when none is
     * flagged.
     */
    private void onSubmit() {
        ModelItem selectedItem = null;
        for (ModelItem modelItem : models) {
            if (modelItem.selected) {
                selectedItem = modelItem;
            }
        }

        if (selectedItem != null) {
            startConnectActivity(selectedItem.modelKey);
        }
    }

    /**
     * Binds the models list by position; view type 0 is a model card and type 1 a footer.
     */
    public class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return models.size();
        }

        public class ModelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleText;
            public TextView subtitleText;
            public ImageView modelImage;
            public ImageView checkImage;
            public CardView cardView;

            public ModelViewHolder(RelativeLayout v) {
                super(v);
                titleText = (TextView)v.findViewById(R.id.modelText1);
                subtitleText = (TextView)v.findViewById(R.id.modelText2);
                modelImage = (ImageView)v.findViewById(R.id.modelImage);
                checkImage = (ImageView)v.findViewById(R.id.check_image);
                cardView = (CardView)v.findViewById(R.id.card_view);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION arises while the adapter is updating or the holder is detached, so
                // the tap is ignored rather than indexing models with -1.
                int index = getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                ModelItem modelItem = models.get(index);

                // Clearing every flag before setting one keeps at most one item selected, which
                // updateSelection and onSubmit rely on.
                for (ModelItem item : models) {
                    item.selected = false;
                }

                modelItem.selected = true;
                updateSelection();
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(RelativeLayout v) {
                super(v);
            }
        }


        @Override
        public int getItemViewType(int position) {
            // Positions inside the models list are cards, and any position at or past its size
            // maps to the footer type.
            if ( position < models.size() ) {
                return 0;
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if ( type == 0 ) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.easy_wifi_robot_model_item_list, parent, false);

                // The item layout root must be a RelativeLayout, or this cast throws
                // ClassCastException.
                ModelViewHolder vh = new ModelViewHolder((RelativeLayout) v);
                return vh;
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.easy_wifi_robot_model_list_footer, parent, false);

                FooterViewHolder vh = new FooterViewHolder((RelativeLayout) v);
                return vh;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if ( holder instanceof ModelViewHolder ) {
                ModelItem item = models.get(position);
                ModelViewHolder vh = (ModelViewHolder)holder;
                // Text is looked up again from modelKey on every bind rather than read from the
                // stored title.
                vh.titleText.setText(EasyWifiModelHelper.getModelTitle(item.modelKey));
                vh.subtitleText.setText(EasyWifiModelHelper.getModelSubtitle(item.modelKey));
                vh.subtitleText.setVisibility(EasyWifiModelHelper.getSubtitleVisibility(item.modelKey));
                vh.modelImage.setImageResource(item.imageResId);

                // Selected cards are flat (0 dp elevation) with the highlight colours and check
                // mark; unselected ones get 5 dp elevation, the app background and a hidden check.
                if (item.selected) {
                    vh.checkImage.setVisibility(View.VISIBLE);
                    vh.cardView.setCardBackgroundColor(getResources().getColor(R.color.robot_model_selected_bg));
                    vh.cardView.setCardElevation(DisplayUtils.dpToPx(getContext(),0));
                    vh.titleText.setTextColor(getResources().getColor(R.color.robot_model_selected));
                } else {
                    // INVISIBLE rather than GONE keeps the check image's space, so the card layout
                    // does not shift when selection changes.
                    vh.checkImage.setVisibility(View.INVISIBLE);
                    vh.cardView.setCardBackgroundColor(getResources().getColor(R.color.app_bg_color));
                    vh.cardView.setCardElevation(DisplayUtils.dpToPx(getContext(), 5));
                    vh.titleText.setTextColor(getResources().getColor(R.color.robot_model_not_selected));
                }
            }
        }

    }
}
