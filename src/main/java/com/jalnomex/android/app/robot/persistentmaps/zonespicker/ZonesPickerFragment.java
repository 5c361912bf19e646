/*
 * Shows a robot's saved floor-plan map in a zoomable image view, lets the user tap zones on it to
 * pick them, and offers a dropdown list for switching floor plans. It is the passive view of a
 * presenter: button, menu, title, list-row, zone-tap and zoom or pan events go to the presenter,
 * which calls back the view methods to load the map, set boundaries, titles and instructions, and
 * show or hide buttons, progress and dialogs. The floor-plan list and the selected map id are held
 * here and read by the inner adapter each time it binds a row. The presenter comes in through
 * setPresenter, which also gives it a router built on the hosting activity, and it must be set
 * before onResume or any user event.
 */
package com.jalnomex.android.app.robot.persistentmaps.zonespicker;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.contract.ZonesPickerPresenterContract;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.contract.ZonesPickerView;
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.view.ZonesPickerImageView;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.BaseFragment;
import com.jalnomex.android.base.PresenterFactory;
import com.jalnomex.android.helpers.animation.AnimationHelper;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.utils.DisplayUtils;
import com.jalnomex.android.utils.ObjectCopier;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Zones picker fragment
 */
public class ZonesPickerFragment
        extends BaseFragment<ZonesPickerPresenter, ZonesPickerView, ZonesPickerNavigator>
        implements ZonesPickerView, ZonesPickerListener {

    @BindView(R.id.toolbar)
    NeatoToolbar toolbar;
    @BindView(R.id.toolbarContainer)
    ViewGroup toolbarContainer;

    @BindView(R.id.listContainer)
    ViewGroup listContainer;
    @BindView(R.id.no_map_view)
    View noMapView;
    @BindView(R.id.instructions)
    TextView instructions;
    @BindView(R.id.retry_load_map_button)
    Button retryLoadImageButton;
    @BindView(R.id.cannotLoadMapImage)
    RelativeLayout cannotLoadMapImage;
    @BindView(R.id.floorPlansList)
    RecyclerView floorPlansList;
    @BindView(R.id.zonesFabsContainer)
    ViewGroup zonesFabsContainer;
    @BindView(R.id.floorPlanBeingSavedView)
    View floorPlanBeingSavedView;
    @BindView(R.id.zoneName)
    TextView zoneName;
    @BindView(R.id.zoneNameContainer)
    ViewGroup zoneNameContainer;
    @BindView(R.id.zoneColorCircle)
    ImageView zoneColorCircle;
    @BindView(R.id.retry_button)
    Button retryButton;
    @BindView(R.id.confirmButton)
    FloatingActionButton confirmButton;
    @BindView(R.id.setupZonesButton)
    Button setupZonesButton;

    /**
     * Looked up by id in onCreateView rather than bound, and registered there as the source of
     * zone taps and of zoom and pan changes.
     */
    private ZonesPickerImageView mapView;
    public ZonesPickerPresenterContract presenter;
    /**
     * Held by reference from setFloorPlans and null until then; the adapter shows no rows while it
     * is null or empty.
     */
    private List<PersistentMap> floorPlans;
    private FloorPlanAdapter floorPlanAdapter;
    /**
     * Compared against each map's id, ignoring case, to decide which row shows the check icon.
     */
    private String selectedMapId;
    /**
     * Set by hideZonesFabs and not cleared anywhere in this class, so once locked, map touches
     * stay disabled for the life of the fragment.
     */
    private boolean zonesEditLocked = false;
    /**
     * Stops showNoZonesWarning from stacking a second dialog; only the dialog's two buttons clear
     * it.
     */
    boolean dialogShowing = false;
    /**
     * True while the load-failure dialog is up, so further failures are ignored until the user
     * taps retry.
     */
    boolean retryPending = false;
    /**
     * Counts map load failures since the last successful setBoundaries; onMapLoadFailed gives up
     * when it goes past 3.
     */
    int loadFailureCount = 0;

    @Override
    protected String getFragmentTag() {
        return "ZonesPickerFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the presenter can refresh each time the
        // screen comes back.
        presenter.resume();
    }

    /** The map's bitmaps and listener are let go with its view. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.releaseBitmaps();
        mapView.clearListener();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zones_picker, container, false);
        // Fills the @BindView fields from rootView; every bound view used below depends on this
        // running first.
        ButterKnife.bind(this, rootView);

        // initialize toolbar
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationContentDescription(R.string.accessibility_dashboard_menu);
        toolbar.setNavigationOnClickListener((v) -> {
            onNavigationClick(v);
        });
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_bg_color));

        toolbar.setOnMenuItemClickListener((item) -> {
            return onMenuItemSelected(item);
        });

        toolbar.findViewById(R.id.titleContainer).setOnClickListener((view) -> {
            onTitleClick(view);
        });

        toolbar.inflateMenu(R.menu.menu_zones_picker);

        // hook up adapter to recycler view
        floorPlanAdapter = new FloorPlanAdapter();

        floorPlansList.setHasFixedSize(false);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, a rebind after notifyDataSetChanged, such as the check icon
        // moving to a new map, updates in place with no cross-fade.
        animator.setSupportsChangeAnimations(false);
        floorPlansList.setItemAnimator(animator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        floorPlansList.setLayoutManager(layoutManager);
        floorPlansList.setAdapter(floorPlanAdapter);

        confirmButton.setOnClickListener((view) -> {
            onConfirmClick(view);
        });

        setupZonesButton.setOnClickListener((view) -> {
            onSetupZonesClick(view);
        });

        mapView = (ZonesPickerImageView) rootView.findViewById(R.id.mapImage);
        mapView.setPersistentMapListener(this);

        // Each zoom or pan of the map, by gesture or by code, is passed to the presenter as the
        // new scale or center.
        mapView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onScaleChanged(float newScale, int origin) {
                presenter.updateZoom(newScale);
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                presenter.updateCenter(newCenter);
            }
        });
        retryButton.setOnClickListener((view) -> {
            onRetryClick(view);
        });

        retryLoadImageButton.setOnClickListener((view) -> {
            onRetryLoadImageClick(view);
        });

        listContainer.setOnClickListener((view) -> {
            onListContainerClick(view);
        });

        // Everything optional starts hidden, and the presenter reveals what applies.
        // hideFloorPlanList acts only if the list is visible.
        hideFloorPlanList();
        hideZoneName();
        hideConfirmButton();
        hideSetupZonesButton();
        return rootView;
    }

    private void onNavigationClick(View view) {
        goBack();
    }

    /**
     * Each path in this class that calls editZones sets mapView.cacheKept just before it.
     * Returning false reports the click as not consumed.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.edit_floor_planner) {
            mapView.cacheKept = true;
            presenter.editZones();
        }
        return false;
    }

    private void onTitleClick(View view) {
        presenter.onTitleClick();
    }

    private void onConfirmClick(View view) {
        // The zones are taken from the map view at the moment of the tap, and then the screen is
        // left through the activity's back handling.
        presenter.saveZones(mapView.getZones());
        goBack();
    }

    private void onSetupZonesClick(View view) {
        mapView.cacheKept = true;
        presenter.editZones();
    }

    private void onRetryClick(View view) {
        presenter.retry();
    }

    private void onRetryLoadImageClick(View view) {
        presenter.retryLoadImage();
    }

    private void onListContainerClick(View view) {
        hideFloorPlanList();
    }

    /**
     * Runs the closing half of toggleFloorPlanList. It does nothing if the list is already hidden,
     * so a tap on the container while the list is closed does no harm.
     */
    private void hideFloorPlanList() {
        if (floorPlansList.getVisibility() == View.VISIBLE) {

            // remove the elevation while animating so we dont get a weird shadow line
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is dropped before the slide so no shadow is drawn while the list
                // moves.
                toolbarContainer.setElevation(0);
                floorPlansList.setElevation(0);
            }

            // animate it off the screen
            AnimationHelper.slideOut(floorPlansList, 250, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Hiding waits for the slide to end so the list stays visible during the
                    // animation. After that the parent stops taking clicks, so taps pass through
                    // to the content beneath.
                    floorPlansList.setVisibility(View.INVISIBLE);  // really hide it after slow down
                    ((ViewGroup) floorPlansList.getParent()).setClickable(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // close the dropdown
            toolbar.findViewById(R.id.toolbarArrowIcon).setRotation(0);
            // The parent's background cross-fades from the dark mask to transparent over 250 ms,
            // the same length as the slide.
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color)), new ColorDrawable(getResources().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        }
    }

    /**
     * Opens the list if it is hidden and closes it if it is visible. Either way the add-floor-plan
     * badge is marked dismissed in preferences and hidden.
     */
    @Override
    public void toggleFloorPlanList() {
        if (floorPlansList.getVisibility() == View.VISIBLE) {

            // remove the elevation while animating so we dont get a weird shadow line
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbarContainer.setElevation(0);
                floorPlansList.setElevation(0);
            }

            // animate it off the screen
            AnimationHelper.slideOut(floorPlansList, 250, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    floorPlansList.setVisibility(View.INVISIBLE);  // really hide it after slow down
                    ((ViewGroup) floorPlansList.getParent()).setClickable(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // close the dropdown
            toolbar.findViewById(R.id.toolbarArrowIcon).setRotation(0);
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color)), new ColorDrawable(getResources().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        } else {
            // show the div
            floorPlansList.setVisibility(View.VISIBLE);

            ((ViewGroup) floorPlansList.getParent()).setClickable(true);

            // add the elevation so the list casts a shadow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The 30 dp elevation is given to both the toolbar and the list so the open
                // dropdown casts a shadow over the map.
                toolbarContainer.setElevation(DisplayUtils.dpToPx(getContext(), 30));
                floorPlansList.setElevation(DisplayUtils.dpToPx(getContext(), 30));
            }

            // slide the floor plan list in from off the screen
            AnimationHelper.slideIn(floorPlansList, 250, null);

            // open the dropdown
            toolbar.findViewById(R.id.toolbarArrowIcon).setRotation(180);
            // The opening direction runs the mask from transparent to dark. The parent was made
            // clickable above, so taps on the dimmed area are caught there and not by the map.
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.transparent)), new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        }

        // remove the notification badge
        PreferenceStore.putBoolean(NeatoApplication.getAppContext(), "ADD_FLOOR_PLAN_BADGE_DISMISS", true);
        // Both paths reach this, so the first toggle in either direction dismisses the badge.
        toolbar.findViewById(R.id.notificationBadge).setVisibility(View.GONE);
    }

    @Override
    public void hideZoneName() {
        zoneNameContainer.setVisibility(View.GONE);
    }

    @Override
    public void showZoneName(String name, int color) {
        zoneName.setText(name);
        zoneNameContainer.setVisibility(View.VISIBLE);
        // The color is applied as a color filter on the circle image, which tints it to the zone's
        // color.
        zoneColorCircle.setColorFilter(color);
    }

    @Override
    public void onViewStateChanged(float scale, PointF center) {
        if (center == null) {
            center = mapView.getCenter();
        }
    }

    @Override
    public void showNoZonesWarning() {
        // dialogShowing is set before the isAdded check.
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(
                    R.string.no_zones_warning_title,
                    R.string.no_zones_warning_message,
                    false,
                    (dialog, which) -> {
                        // Confirming goes on to zone editing; cancelling only closes the dialog.
                        onNoZonesConfirm(dialog, which);
                    },
                    null,
                    (dialog, which) -> {
                        onNoZonesCancel(dialog, which);
                    },
                    R.string.ok,
                    -1,
                    R.string.cancel
            );
        }
    }

    private void onNoZonesConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialogShowing = false;
        mapView.cacheKept = true;
        presenter.editZones();
    }

    private void onNoZonesCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialogShowing = false;
    }

    @Override
    public void hideConfirmButton() {
        ((ViewGroup)confirmButton.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void showConfirmButton() {
        ((ViewGroup)confirmButton.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSetupZonesButton() {
        setupZonesButton.setVisibility(View.GONE);
    }

    @Override
    public void showSetupZonesButton() {
        setupZonesButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void navigateToHome() {
        Intent intent = new Intent(NeatoApplication.getAppContext(), HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing home activity to the front and finishes the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        Activity activity = getActivity();
        // The slide transition is applied only while the fragment still has an activity.
        if (activity != null) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_partial_left);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected PresenterFactory<ZonesPickerPresenter> createPresenterFactory() {
        return new ZonesPresenterFactory();
    }

    @Override
    protected void setPresenter(ZonesPickerPresenter presenter) {
        this.presenter = presenter;
        // The router is built from whatever activity the fragment has at the time this is called.
        this.presenter.setRouter(new ZonesPickerRouter(getActivity()));
    }

    @Override
    public void setInstructions(String instructionsText) {
        instructions.setText(instructionsText);
    }

    @Override
    public void showFloorPlanBeingSaved() {
        floorPlanBeingSavedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloorPlanBeingSaved() {
        floorPlanBeingSavedView.setVisibility(View.GONE);
    }

    @Override
    public void hideZonesFabs() {
        // Locking sets the flag and disables touch on the map, so zones can no longer be tapped.
        zonesEditLocked = true;
        mapView.touchDisabled = zonesEditLocked;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zonesFabsContainer.getLayoutParams();
        // The container is collapsed to zero height instead of being set GONE, so it keeps its
        // place in the RelativeLayout for views positioned against it.
        params.height = 0;
        zonesFabsContainer.setLayoutParams(params);
        toolbar.hideActionIcon(R.id.edit_floor_planner);
    }


    @Override
    public void onMapLoadFailed() {
        // Example with no success in between: failures 1 to 3 each raise the count and show the
        // retry dialog. Failure 4 makes the count 4, which is above 3, so the screen goes back
        // without a dialog. retryPending stays true after that, so later failures are ignored.
        if (isAdded() && !retryPending) {
            loadFailureCount++;
            retryPending = true;
            if (loadFailureCount > 3) {
                goBack();
                return;
            }
            ((BaseActivity) getActivity()).showDialog(
                    R.string.cannot_load_nogo_lines,
                    R.string.cannot_load_nogo_zones_message,
                    false,
                    (dialog, which) -> {
                        onLoadRetryClick(dialog, which);
                    },
                    null,
                    null,
                    R.string.retry,
                    -1,
                    -1
            );
        }
    }

    private void onLoadRetryClick(DialogInterface dialog, int which) {
        // The flag is cleared before the retry starts, so a failed retry can raise the dialog
        // again.
        retryPending = false;
        presenter.retryLoad();
        dialog.dismiss();
    }

    @Override
    public void setFloorPlans(List<PersistentMap> maps) {
        // The caller's list is kept by reference, and all rows are rebound.
        floorPlans = maps;
        floorPlanAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedMapId(String id){
        // Rebinding every row moves the check icon to the row whose id matches.
        selectedMapId = id;
        floorPlanAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideBackArrow() {
        toolbar.findViewById(R.id.toolbarArrowIcon).setVisibility(View.GONE);
    }

    @Override
    public void showBackArrow() {
        toolbar.findViewById(R.id.toolbarArrowIcon).setVisibility(View.VISIBLE);
    }

    @Override
    public void goBack() {
        if (isAdded()) getActivity().onBackPressed();
    }

    @Override
    public void hideNoMapView() {
        noMapView.setVisibility(View.GONE);
    }

    @Override
    public void showNoMapView() {
        noMapView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void showError(String error) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showMessage(error);
        }
    }

    @Override
    public void setBoundaries(List<Boundary> boundaryList) {
        // Receiving boundaries counts as a successful load, so the failure count starts again from
        // zero.
        loadFailureCount = 0;
        List<Boundary> boundariesCopy = new ArrayList<>();
        // A null list becomes an empty one, so the map view is always handed a list. Each element
        // goes through ObjectCopier.copy before it is added.
        if (boundaryList != null) {
            for (Boundary boundary : boundaryList) {
                Boundary copiedObject = (Boundary) ObjectCopier.copy(boundary);
                boundariesCopy.add(copiedObject);
            }
        }
        mapView.setBoundaries(boundariesCopy);
    }

    @Override
    public void showMap(Robot robot, PersistentMap selectedMap) {
        // A map without a URL is skipped without any message, and the map view keeps whatever it
        // showed before.
        if (selectedMap == null || selectedMap.getUrl() == null) {
            return;
        } else {
            mapView.loadMap(robot, selectedMap);
        }
    }

    @Override
    public void onZoneSelected(Boundary boundary) {
        // Zone taps that arrive after the fragment is detached are dropped, not forwarded.
        if (isAdded()) {
            presenter.addBoundary(boundary);
        }
    }

    @Override
    public void onZoneDeselected(Boundary boundary) {
        if (isAdded()) {
            presenter.removeBoundary(boundary);
        }
    }

    public void onBackRequested(){

    }

    @Override
    public void onZonesUpdateStarted() {

    }

    @Override
    public void onZonesUpdateFinished() {
        // Progress is hidden when an update finishes; nothing is shown when it starts.
        hideProgress();
    }

    @Override
    public void onMapImageLoaded() {
        // The map view is made fully opaque once its image has loaded, and then the presenter is
        // told the map has been reset.
        mapView.setAlpha(1f);
        presenter.onMapReset();
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Display name for the floor plan in the list - translated
     */
    private String getFloorPlanDisplayName(PersistentMap map){
        // Example: a map named "Upstairs" is shown as "Upstairs", while a null map or one with an
        // empty name shows the translated default name.
        if (map == null || StringUtils.isEmpty(map.getName())){
            return NeatoApplication.getAppContext().getString(R.string.floorplan_default_name_my_home);
        }
        return map.getName();
    }

    /**
     * Reads floorPlans and selectedMapId straight from the fragment, so any change to them needs a
     * notify call to show. View type 0 inflates a floor plan row and any other type a footer.
     */
    public class FloorPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {// normal floor plan item
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.floor_plan_list_item, parent, false);
                return new FloorPlanViewHolder((ConstraintLayout) v);
            } else { // footer at the end of the list
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.floor_plan_list_footer, parent, false);
                return new FooterViewHolder((ConstraintLayout) v);
            }
        }

        public class FloorPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView floorPlanName;
            public ImageView checkIcon;
            public ConstraintLayout itemLayout;

            public FloorPlanViewHolder(ConstraintLayout v) {
                super(v);
                v.setOnClickListener(this);
                floorPlanName = (TextView) v.findViewById(R.id.floor_plan_name);
                checkIcon = (ImageView) v.findViewById(R.id.check_icon);
                itemLayout = v;
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION comes up while a layout change is pending. The size check guards
                // against a list that has shrunk since the row was bound.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    if (floorPlans == null || floorPlans.size() <= pos)
                        return;

                    // The dropdown is closed first, and then the presenter is asked to select the
                    // tapped map by its id.
                    toggleFloorPlanList();

                    // update the map images
                    presenter.selectMap(floorPlans.get(pos).getId());
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public FooterViewHolder(ConstraintLayout v) {
                super(v);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                toggleFloorPlanList();
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FloorPlanViewHolder) {
                // A null selectedMapId matches no id, so no check icon is shown.
                PersistentMap map = floorPlans.get(position);
                FloorPlanViewHolder floorPlanViewHolder = (FloorPlanViewHolder) holder;
                floorPlanViewHolder.floorPlanName.setText(getFloorPlanDisplayName(map));

                // show or hide the check icon
                if (map.getId().equalsIgnoreCase(selectedMapId)) {
                    floorPlanViewHolder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    floorPlanViewHolder.checkIcon.setVisibility(View.INVISIBLE);
                }


            } else if (holder instanceof FooterViewHolder){
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The footer is dimmed to 30% and disabled while zone editing is locked.
                if (zonesEditLocked){
                    footerViewHolder.itemView.setEnabled(false);
                    footerViewHolder.itemView.setAlpha(0.3f);
                } else {
                    footerViewHolder.itemView.setEnabled(true);
                    footerViewHolder.itemView.setAlpha(1.0f);
                }

            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 for both a null list and an empty one.
            if (floorPlans != null && floorPlans.size() > 0) {
                return floorPlans.size();
            }

            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

}
