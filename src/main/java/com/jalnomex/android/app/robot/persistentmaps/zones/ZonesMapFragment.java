/*
 * Runs the screen where the user views a robot's persistent floor-plan map and edits its no-go
 * lines and zones, acting as the passive view for a presenter. Input arrives from buttons and
 * menus wired in onCreateView, or from ZonesImageView callbacks through PersistentMapListener, and
 * is forwarded to the presenter. The presenter calls back through the ZonesView methods to switch
 * visibility, open dialogs and supply maps, boundaries and floor plans. onViewStateChanged turns
 * each map view state into a set of visible FABs. The floor-plan list and the edit menu are
 * overlays that share a dimmed-background animation, and the inner FloorPlanAdapter lists floor
 * plans followed by an add-floor-plan footer.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalnomex.android.app.robot.persistentmaps.zones.mvp.ZonesPresenter;
import com.jalnomex.android.app.robot.persistentmaps.zones.mvp.ZonesView;
import com.jalnomex.android.app.robot.persistentmaps.zones.view.ZonesImageView;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.BaseFragment;
import com.jalnomex.android.base.BackHandlingFragment;
import com.jalnomex.android.base.PresenterFactory;
import com.jalnomex.android.helpers.animation.AnimationHelper;
import com.jalnomex.android.helpers.dialog.DialogHelper;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.utils.DisplayUtils;
import com.jalnomex.android.utils.ObjectCopier;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner FloorPlanAdapter reads presenter, floorPlans, selectedFloorPlanId and mapEditingMode
 * straight from this fragment's fields when it binds rows and handles clicks. Those fields are
 * therefore the state the list and the rest of the screen share.
 */
public class ZonesMapFragment extends BaseFragment<ZonesMapPresenter, ZonesView, ZonesMapComponent>
        implements ZonesView, PersistentMapListener, BackHandlingFragment {

    @BindView(R.id.toolbar)
    NeatoToolbar toolbar;
    @BindView(R.id.cannotLoadMapImage)
    RelativeLayout cannotLoadMapImage;
    @BindView(R.id.add_floor_plan_btn)
    Button addFloorPlanButton;
    @BindView(R.id.no_map_view)
    View noMapView;
    @BindView(R.id.educationalHeaderText)
    TextView educationalHeaderText;
    @BindView(R.id.educationalTrailerText)
    TextView educationalTrailerText;
    @BindView(R.id.educationalImageZones)
    ImageView educationalImageZones;
    @BindView(R.id.educationalImageNoGoLines)
    ImageView educationalImageNoGoLines;
    @BindView(R.id.retry_button)
    Button retryButton;
    @BindView(R.id.floorPlanBeingSavedView)
    View floorPlanBeingSavedView;
    @BindView(R.id.retry_load_map_button)
    Button retryLoadImageButton;
    /**
     * Dropdown of floor plans that toggleFloorPlanList and hideFloorPlanList animate in and out.
     * Its parent view acts as the dimmed backdrop while the list is open.
     */
    @BindView(R.id.floorPlansList)
    RecyclerView floorPlansList;
    @BindView(R.id.redrew_item)
    ViewGroup redrawItem;
    @BindView(R.id.rename_item)
    ViewGroup renameItem;
    @BindView(R.id.replace_item)
    ViewGroup replaceItem;
    @BindView(R.id.delete_item)
    ViewGroup deleteItem;
    @BindView(R.id.instructions)
    TextView instructions;
    @BindView(R.id.toolbarContainer)
    ViewGroup toolbarContainer;
    @BindView(R.id.listContainer)
    ViewGroup listContainer;
    @BindView(R.id.noGoLinesFabsContainer)
    ViewGroup noGoLinesFabsContainer;
    @BindView(R.id.zonesFabsContainer)
    ViewGroup zonesFabsContainer;
    @BindView(R.id.closeEditDialogButton)
    View closeEditDialogButton;
    /**
     * Overlay around the edit menu (editPlanDialog). toggleEditItems uses its visibility to decide
     * whether the menu is open, and tapping it closes the menu.
     */
    @BindView(R.id.edit_items_container)
    LinearLayout editItemsContainer;
    @BindView(R.id.edit_plan_dialog)
    LinearLayout editPlanDialog;
    @BindView(R.id.noGoLinesSelector)
    View noGoLinesSelector;
    @BindView(R.id.zonesSelector)
    View zonesSelector;

    // CSOFF: VisibilityModifierCheck

    @BindView(R.id.zoneName)
    TextView zoneName;

    @BindView(R.id.zoneNameContainer)
    ViewGroup zoneNameContainer;

    @BindView(R.id.zoneColorCircle)
    ImageView zoneColorCircle;

    /**
     * Adapter for floorPlansList. It is created in onCreateView and rebound whenever floorPlans or
     * selectedFloorPlanId changes.
     */
    private FloorPlanAdapter floorPlanAdapter;
    /**
     * Last list handed over by setFloorPlans. The reference is stored as given, and it may be null
     * until the presenter supplies one, in which case the adapter shows only its footer.
     */
    private List<PersistentMap> floorPlans;
    /**
     * Id of the current floor plan. A row shows its check icon when its id matches this value,
     * ignoring case.
     */
    private String selectedFloorPlanId;
    /**
     * Set to true only by enterEditMode. While it is true, the adapter disables the add-floor-plan
     * footer and dims it to 30% alpha.
     */
    private boolean mapEditingMode = false;
    // CSON: VisibilityModifierCheck

    private View deleteZoneFab;
    /**
     * These FABs are looked up by id in onCreateView rather than bound. The show and hide helpers
     * change the visibility of each FAB's parent view, not of the FAB itself.
     */
    private View deleteBoundaryFab;
    private View addZoneFab;
    private View lineFab;
    private View resetZoneFab;
    private View saveZoneFab;
    private View saveFab;
    private View resetFab;

    @BindView(R.id.notification_box)
    LinearLayout explorationAvailableNotificationBox;
    @BindView(R.id.notification_box_2)
    LinearLayout explorationAvailableNotificationBox2;

    /**
     * Interactive map that draws boundaries. Its view state drives which FABs show, and it reports
     * edits back through the PersistentMapListener methods below.
     */
    private ZonesImageView mapImageView;
    public ZonesPresenter presenter;
    /**
     * Stops showLoadError from stacking retry dialogs. It is cleared only when the user confirms a
     * retry.
     */
    boolean retryDialogShown = false;
    /**
     * Counts boundary load failures in a row. showLoadError increments it, and setBoundaries
     * resets it to zero once a load succeeds.
     */
    int loadFailureCount = 0;

    boolean hasPendingChanges = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Passes the selections held by the map view back to the presenter, so a no-go line or
        // zone chosen before the pause is restored. Then it asks for fresh exploration status.
        super.onResume();
        presenter.restoreSelectedNoGoLine(mapImageView.getCurrentSelectedNoGoLine());
        presenter.restoreSelectedZone(mapImageView.getCurrentSelectedZone());
        presenter.refreshExploration();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter's pause hook runs between the map view's two pause hooks, so the map view
        // can prepare before the presenter reacts and finish afterwards.
        mapImageView.beforePause();
        presenter.onViewPaused();
        mapImageView.afterPause();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zones, container, false);
        // Binding has to come before any use of the @BindView fields below, which are null until
        // it runs.
        ButterKnife.bind(this, view);

        toolbar.setNavigationIcon(R.drawable.hamburgher);
        toolbar.setNavigationContentDescription(R.string.accessibility_dashboard_menu);
        toolbar.setNavigationOnClickListener(v -> onHamburgerClick(v));
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_bg_color));

        toolbar.setOnMenuItemClickListener(item -> onToolbarMenuItemClick(item));

        View titleContainer = toolbar.findViewById(R.id.titleContainer);
        titleContainer.setOnClickListener(v -> onTitleContainerClick(v));

        // The menu is inflated after the listener is set. Its edit item, persistent_map_edit, is
        // what onToolbarMenuItemClick handles.
        toolbar.inflateMenu(R.menu.menu_persistent_map);

        floorPlanAdapter = new FloorPlanAdapter();

        floorPlansList.setHasFixedSize(false);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are disabled, so notifyDataSetChanged after a selection change
        // refreshes rows without a cross-fade flicker.
        itemAnimator.setSupportsChangeAnimations(false);
        floorPlansList.setItemAnimator(itemAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        floorPlansList.setLayoutManager(layoutManager);
        floorPlansList.setAdapter(floorPlanAdapter);

        retryButton.setOnClickListener(v -> onRetryClick(v));

        redrawItem.setOnClickListener(v -> onRedrawItemClick(v));
        renameItem.setOnClickListener(v -> onRenameItemClick(v));
        replaceItem.setOnClickListener(v -> onReplaceItemClick(v));
        deleteItem.setOnClickListener(v -> onDeleteItemClick(v));
        noGoLinesSelector.setOnClickListener(v -> onNoGoLinesSelectorClick(v));
        zonesSelector.setOnClickListener(v -> onZonesSelectorClick(v));
        explorationAvailableNotificationBox.setOnClickListener(v -> onExplorationNotificationClick(v));
        addFloorPlanButton.setOnClickListener(v -> onAddFloorPlanClick(v));
        explorationAvailableNotificationBox2.setOnClickListener(v -> onExplorationNotification2Click(v));

        // The map view is found by id rather than bound. It is registered both as the source of
        // PersistentMapListener callbacks and as the source of pan and zoom changes for the
        // presenter.
        mapImageView = (ZonesImageView) view.findViewById(R.id.mapImage);
        mapImageView.setPersistentMapListener(this);
        mapImageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onScaleChanged(final float newScale, final int origin) {
                presenter.onScaleChanged(newScale);
            }

            @Override
            public void onCenterChanged(final PointF newCenter, final int origin) {
                presenter.onCenterChanged(newCenter);
            }
        });

        lineFab = view.findViewById(R.id.lineFab);
        lineFab.setOnClickListener(v -> onLineFabClick(v));

        saveFab = view.findViewById(R.id.saveFab);
        saveFab.setOnClickListener(v -> onSaveFabClick(v));

        saveZoneFab = view.findViewById(R.id.saveZoneFab);
        saveZoneFab.setOnClickListener(v -> onSaveZoneFabClick(v));

        resetFab = view.findViewById(R.id.resetFab);
        resetFab.setOnClickListener(v -> onResetFabClick(v));

        deleteZoneFab = view.findViewById(R.id.deleteZoneFab);
        deleteZoneFab.setOnClickListener(v -> onDeleteZoneFabClick(v));

        deleteBoundaryFab = view.findViewById(R.id.deleteBoundaryFab);
        deleteBoundaryFab.setOnClickListener(v -> onDeleteBoundaryFabClick(v));

        addZoneFab = view.findViewById(R.id.addZoneFab);
        addZoneFab.setOnClickListener(v -> onAddZoneFabClick(v));

        editItemsContainer.setOnClickListener(v -> onEditItemsContainerClick(v));

        retryLoadImageButton.setOnClickListener(v -> onRetryLoadImageClick(v));

        closeEditDialogButton.setOnClickListener(v -> onCloseEditDialogClick(v));

        resetZoneFab = view.findViewById(R.id.resetZoneFab);
        resetZoneFab.setOnClickListener(v -> onResetZoneFabClick(v));

        zoneNameContainer.setOnClickListener(v -> onZoneNameContainerClick(v));

        listContainer.setOnClickListener(v -> onListContainerClick(v));

        // default states
        hideDeleteBoundaryFab();
        hideSaveFab();
        hideResetFab();
        hideDeleteZoneFab();
        hideResetZoneFab();
        hideSaveZoneFab();
        hideFloorPlanList();
        hideZoneNameContainer();

        // show the floorPlans badge unless it was dismissed
        if (PreferenceStore.getBoolean(NeatoApplication.getAppContext(), "ADD_FLOOR_PLAN_BADGE_DISMISS", false)) {
            View notificationBadge = toolbar.findViewById(R.id.notificationBadge);
            notificationBadge.setVisibility(View.GONE);
        } else {
            View notificationBadge = toolbar.findViewById(R.id.notificationBadge);
            notificationBadge.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void onHamburgerClick(final View v) {
        openHamburgerMenu();
    }

    private boolean onToolbarMenuItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.persistent_map_edit) {
            toggleEditItems();
        }
        // Returning false means the click is not reported as consumed, even after the edit menu
        // has been toggled.
        return false;
    }

    private void onTitleContainerClick(final View v) {
        presenter.onTitleClicked();
    }

    private void onRetryClick(final View v) {
        presenter.onRetryClicked();
    }

    private void onRedrawItemClick(final View v) {
        // Each edit-menu item opens its own dialog or action and then calls toggleEditItems. The
        // menu is open when the item is tapped, so that call closes it.
        confirmClearAll();
        toggleEditItems();
    }

    private void onRenameItemClick(final View v) {
        presenter.onRenameClicked();
        toggleEditItems();
    }

    private void onReplaceItemClick(final View v) {
        confirmReplaceFloorPlan();
        toggleEditItems();
    }

    private void onDeleteItemClick(final View v) {
        confirmDeleteMap();
        toggleEditItems();
    }

    private void onNoGoLinesSelectorClick(final View v) {
        presenter.onNoGoLinesSelected();
    }

    private void onZonesSelectorClick(final View v) {
        presenter.onZonesSelected();
    }

    private void onExplorationNotificationClick(final View v) {
        presenter.onExplorationNotificationClicked();
    }

    private void onAddFloorPlanClick(final View v) {
        presenter.onAddFloorPlanClicked();
    }

    private void onExplorationNotification2Click(final View v) {
        presenter.onExplorationNotificationClicked();
    }

    private void onLineFabClick(final View v) {
        // The map view enters the adding-new state before the presenter is told. Its
        // onViewStateChanged callback then hides the line and delete FABs.
        mapImageView.setViewState(ZonesImageView.ViewState.NO_GO_LINES_ADDING_NEW);
        presenter.onAddNoGoLineClicked();
    }

    private void onSaveFabClick(final View v) {
        saveAndExit();
    }

    private void onSaveZoneFabClick(final View v) {
        // The zone save FAB and the no-go-line save FAB both go through presenter.saveChanges.
        saveAndExit();
    }

    private void onResetFabClick(final View v) {
        confirmCancelEditing();
    }

    private void onDeleteZoneFabClick(final View v) {
        deleteSelectedZone();
    }

    private void onDeleteBoundaryFabClick(final View v) {
        onDeleteBoundaryRequested();
    }

    private void onAddZoneFabClick(final View v) {
        startAddingZone();
    }

    private void onEditItemsContainerClick(final View v) {
        toggleEditItems();
    }

    private void onRetryLoadImageClick(final View v) {
        presenter.onRetryLoadImageClicked();
    }

    private void onCloseEditDialogClick(final View v) {
        toggleEditItems();
    }

    private void onResetZoneFabClick(final View v) {
        confirmResetZone();
    }

    private void onZoneNameContainerClick(final View v) {
        presenter.onZoneNameClicked(mapImageView.getCurrentSelectedZone());
    }

    private void onListContainerClick(final View v) {
        hideFloorPlanList();
    }

    private void saveAndExit() {
        presenter.saveChanges();
    }

    private void confirmResetZone() {
        // Resetting a zone asks the same discard-changes question as the general reset FAB.
        confirmCancelEditing();
    }

    private void deleteSelectedZone() {
        // The selected zone is read and passed to the presenter before the map view runs its own
        // delete.
        presenter.deleteZone(mapImageView.getCurrentSelectedZone());

        this.mapImageView.deleteSelectedZone();
    }

    /**
     * Does the same as the closing branch of toggleFloorPlanList, but does nothing when the list
     * is not visible and leaves the badge preference alone. This makes it safe to call when the
     * backdrop is tapped.
     */
    private void hideFloorPlanList() {
        if (floorPlansList.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is an API 21+ property, which is why the SDK check is there. Dropping
                // it back to 0 removes the raised look that opening the list gave.
                toolbarContainer.setElevation(0);
                floorPlansList.setElevation(0);
            }
            AnimationHelper.fadeOut(floorPlansList, 250L, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {

                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // INVISIBLE is applied only after the 250 ms fade ends, so the fade can play.
                    // The parent stops taking clicks once the list is gone.
                    floorPlansList.setVisibility(View.INVISIBLE);
                    ((ViewGroup) floorPlansList.getParent()).setClickable(false);
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
            View toolbarArrowIcon = toolbar.findViewById(R.id.toolbarArrowIcon);
            toolbarArrowIcon.setRotation(0);

            // Cross-fades the parent from the dark mask color to transparent over 250 ms, the same
            // length as the list fade-out.
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color)),
                    new ColorDrawable(getResources().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        }
    }

    @Override
    public void toggleFloorPlanList() {
        // Opens or closes the floor-plan dropdown depending on its current visibility. Either way,
        // it then records that the badge is dismissed.
        if (floorPlansList.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbarContainer.setElevation(0);
                floorPlansList.setElevation(0);
            }
            AnimationHelper.fadeOut(floorPlansList, 250L, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {

                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    floorPlansList.setVisibility(View.INVISIBLE);
                    ((ViewGroup) floorPlansList.getParent()).setClickable(false);
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
            View toolbarArrowIcon = toolbar.findViewById(R.id.toolbarArrowIcon);
            toolbarArrowIcon.setRotation(0);

            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color)),
                    new ColorDrawable(getResources().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        } else {
            // The list is made visible before the fade-in starts. The parent is made clickable so
            // taps on the dimmed backdrop are captured while the list is open.
            floorPlansList.setVisibility(View.VISIBLE);
            ((ViewGroup) floorPlansList.getParent()).setClickable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21+ the toolbar and the list are raised by 30 dp converted to pixels, so
                // they sit above the dimmed content.
                toolbarContainer.setElevation(DisplayUtils.dpToPx(getContext(), 30));
                floorPlansList.setElevation(DisplayUtils.dpToPx(getContext(), 30));
            }
            AnimationHelper.fadeIn(floorPlansList, 250L, null);
            View toolbarArrowIcon = toolbar.findViewById(R.id.toolbarArrowIcon);
            // Rotating the arrow 180 degrees points it the other way while the list is open.
            // Closing resets it to 0.
            toolbarArrowIcon.setRotation(180);

            // The transition runs in the opposite direction to the close path, from transparent to
            // the dark mask, over 250 ms.
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.transparent)),
                    new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        }
        // dismiss the floorPlans badge
        PreferenceStore.putBoolean(NeatoApplication.getAppContext(), "ADD_FLOOR_PLAN_BADGE_DISMISS", true);
        View notificationBadge = toolbar.findViewById(R.id.notificationBadge);
        notificationBadge.setVisibility(View.GONE);
    }

    @Override
    public void showNoGoLinesMode() {
        this.mapImageView.showNoGoLines();

        // Show FABs for no-go-lines
        noGoLinesFabsContainer.setVisibility(View.VISIBLE);
        zonesFabsContainer.setVisibility(View.GONE);

        noGoLinesSelector.setBackgroundColor(NeatoApplication.getAppContext().getResources().getColor(R.color.floor_plan_bg));
        zonesSelector.setBackgroundColor(NeatoApplication.getAppContext().getResources().getColor(R.color.app_bg_color));

        // The zone-name box belongs only to zones mode, so it is hidden when switching to no-go
        // lines. Zones mode leaves the box as it is, and onViewStateChanged shows it for a
        // selected zone.
        hideZoneNameContainer();
    }

    @Override
    public void showZonesMode() {
        this.mapImageView.showZones();

        // Show FABs for zones
        noGoLinesFabsContainer.setVisibility(View.GONE);
        zonesFabsContainer.setVisibility(View.VISIBLE);

        noGoLinesSelector.setBackgroundColor(NeatoApplication.getAppContext().getResources().getColor(R.color.app_bg_color));
        zonesSelector.setBackgroundColor(NeatoApplication.getAppContext().getResources().getColor(R.color.floor_plan_bg));
    }

    /**
     * Hides the container for the "name of the zone" dialog.
     */
    public void hideZoneNameContainer() {
        zoneNameContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the container for the "name of the zone" dialog. Also updates name of the zone and the color circle.
     *
     * @param name
     *            The current selected zone name.
     * @param color
     *            The current selected zone color.
     */
    public void showZoneName(final String name, final int color) {
        // The color is applied as a color filter on the circle image, so the circle drawable takes
        // on the zone's color.
        zoneName.setText(name);
        zoneNameContainer.setVisibility(View.VISIBLE);
        zoneColorCircle.setColorFilter(color);
    }

    @Override
    public void onMapScaleChanged(final float newScale, final PointF newCenter) {

        if (newCenter == null) {
            mapImageView.getCenter();
        }
    }

    @Override
    public void setSelectedNoGoLine(final String selectedNoGoLineId) {
        mapImageView.setSelectedNoGoLine(selectedNoGoLineId);
    }

    @Override
    public void setSelectedZone(final String selectedZoneId) {
        mapImageView.setSelectedZone(selectedZoneId);
    }

    @Override
    public void showSaveDialog() {
        // showDialog is reached through the host activity, so it is skipped when the fragment is
        // not attached and getActivity could return null. The same guard is used by each dialog
        // method below.
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.zones_saved,
                    R.string.zones_your_changes_are_saved, true,
                    (dialog, which) -> onSaveDialogConfirmed(dialog, which), null, null, R.string.ok, -1, -1);
        }
    }

    private void onSaveDialogConfirmed(final DialogInterface dialog, final int which) {
        // Confirming the saved notice leaves editing mode through the presenter.
        presenter.exitEditing();
        dialog.dismiss();
    }

    private void confirmCancelEditing() {
        // Yes discards the edits through the presenter. No only closes the dialog and keeps the
        // edits in place.
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.cancel_editing_question_zones,
                    R.string.your_changes_will_not_be_saved_zones, true,
                    (dialog, which) -> onDiscardChangesConfirmed(dialog, which), null,
                    (dialog, which) -> ignoreCancelEdit(dialog, which), R.string.yes, -1, R.string.no);
        }
    }

    private void onDiscardChangesConfirmed(final DialogInterface dialog, final int which) {
        presenter.discardChanges();
        dialog.dismiss();
    }

    private static void ignoreCancelEdit(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Opens or closes the edit menu, using editItemsContainer's visibility as the state. It
     * mirrors the floor-plan list toggle, but animates editPlanDialog and dims the container
     * itself.
     */
    private void toggleEditItems() {
        if (editItemsContainer.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbarContainer.setElevation(0);
                editItemsContainer.setElevation(0);
            }
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {

                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // The container becomes GONE only when the exit animation ends. Hiding it
                    // earlier would cut the animation short.
                    editItemsContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            };
            if ("neato".equalsIgnoreCase("vorwerk")) {
                AnimationHelper.fadeOut(editPlanDialog, 250, listener);
            } else {
                AnimationHelper.slideOut(editPlanDialog, 250, listener);
            }

            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color)),
                    new ColorDrawable(getResources().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            editItemsContainer.setBackground(trans);
            trans.startTransition(250);
        } else {
            // If the floor-plan list is open, it is closed first, so only one dimmed overlay shows
            // at a time.
            if (floorPlansList.getVisibility() == View.VISIBLE) {
                toggleFloorPlanList();
            }
            editItemsContainer.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbarContainer.setElevation(DisplayUtils.dpToPx(getContext(), 30));
                editItemsContainer.setElevation(DisplayUtils.dpToPx(getContext(), 30));
            }
            if ("neato".equalsIgnoreCase("vorwerk")) {
                AnimationHelper.fadeIn(editPlanDialog, 250, null);
            } else {
                AnimationHelper.slideIn(editPlanDialog, 250, null);
            }

            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.transparent)),
                    new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            editItemsContainer.setBackground(trans);
            trans.startTransition(250);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected PresenterFactory<ZonesMapPresenter> createPresenterFactory() {
        // The presenter factory is the presenter implementation itself. BaseFragment is expected
        // to hand the presenter back through setPresenter.
        return new ZonesMapPresenterImpl();
    }

    @Override
    protected void setPresenter(final ZonesMapPresenter presenter) {
        this.presenter = presenter;
        // A navigator built on the current activity is attached to the presenter here, which ties
        // it to whichever activity hosts the fragment when the presenter is set.
        this.presenter.setNavigator(new ZonesMapNavigator(getActivity()));
    }

    private void openHamburgerMenu() {
        // The presenter decides from the map's current view state whether the drawer may open. The
        // drawer opens only when that answer is true, the fragment is attached and the host is a
        // HomeActivity.
        boolean canOpenDrawer =
                this.presenter.handleNavigation(ZonesMapPresenter.NavigationAction.HAMBURGHER_MENU,
                        mapImageView.getViewState());
        if (isAdded() && canOpenDrawer) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).openDrawer();
            }
        }
    }

    @Override
    public void onBackPressedDelegate() {
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected String getFragmentTag() {
        return "ZonesMapFragment";
    }

    @Override
    public void openMenu() {
        openHamburgerMenu();
    }

    @Override
    public void setInstructions(final String message) {
        instructions.setText(message);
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
    public void enterEditMode() {
        mapEditingMode = true;
        // Sets the map view's touchDisabled flag to true along with mapEditingMode. Then it hides
        // the edit action, both FAB groups and both mode selectors.
        mapImageView.touchDisabled = mapEditingMode;
        hideEditAction();
        zonesFabsContainer.setVisibility(View.GONE);
        noGoLinesFabsContainer.setVisibility(View.GONE);

        zonesSelector.setVisibility(View.GONE);
        noGoLinesSelector.setVisibility(View.GONE);
    }

    @Override
    public void showLoadError() {
        // With the counter: the first three failures each show a retry dialog, as long as the
        // previous one was confirmed. The fourth, when loadFailureCount reaches 4, closes the
        // screen instead. retryDialogShown is set before either outcome.
        if (isAdded() && !retryDialogShown) {
            loadFailureCount++;
            retryDialogShown = true;
            if (loadFailureCount > 3) {
                finishScreen();
            } else {
                ((BaseActivity) getActivity()).showDialog(R.string.cannot_load_nogo_lines,
                        R.string.cannot_load_nogo_zones_message, false,
                        (dialog, which) -> onRetryConfirmed(dialog, which), null, null, R.string.retry, -1, -1);
            }
        }
    }

    private void onRetryConfirmed(final DialogInterface dialog, final int which) {
        // The flag is cleared before the reload, so a further failure can show the dialog again
        // and move the counter forward.
        retryDialogShown = false;
        presenter.reloadBoundaries();
        dialog.dismiss();
    }

    @Override
    public void setFloorPlans(final List<PersistentMap> floorPlans) {
        // The adapter reads this field directly, so the full-list notify is what makes it redraw
        // with the new list.
        this.floorPlans = floorPlans;
        floorPlanAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedFloorPlanId(final String selectedFloorPlanId) {
        // Rebinding every row moves the check icon to the floor plan whose id matches, ignoring
        // case.
        this.selectedFloorPlanId = selectedFloorPlanId;
        floorPlanAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideToolbarArrowAndBadge() {
        View toolbarArrowIcon = toolbar.findViewById(R.id.toolbarArrowIcon);
        toolbarArrowIcon.setVisibility(View.GONE);
        View notificationBadge = toolbar.findViewById(R.id.notificationBadge);
        notificationBadge.setVisibility(View.GONE);
    }

    @Override
    public void showToolbarArrowAndBadge() {
        View toolbarArrowIcon = toolbar.findViewById(R.id.toolbarArrowIcon);
        toolbarArrowIcon.setVisibility(View.VISIBLE);
        // show the floor plan badge
        if (!PreferenceStore.getBoolean(NeatoApplication.getAppContext(), "ADD_FLOOR_PLAN_BADGE_DISMISS", false)) {
            View notificationBadge = toolbar.findViewById(R.id.notificationBadge);
            notificationBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFloorPlanLimitDialog() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.floor_plan_limit_reached_title,
                    R.string.floor_plan_limit_reached_message, true,
                    (dialog, which) -> ignoreExceededLimit(dialog, which), null, null, R.string.ok, -1, -1);
        }
    }

    private static void ignoreExceededLimit(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    private void confirmDeleteMap() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.delete_map_title,
                    R.string.delete_map_message, true,
                    (dialog, which) -> onDeleteMapConfirmed(dialog, which), null,
                    (dialog, which) -> ignoreDeleteMap(dialog, which), R.string.yes, -1, R.string.no);
        }
    }

    private void onDeleteMapConfirmed(final DialogInterface dialog, final int which) {
        presenter.deleteMap();
        dialog.dismiss();
    }

    private static void ignoreDeleteMap(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    private void confirmClearAll() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.clear_all_no_go_lines_and_zones_title,
                    R.string.clear_all_no_go_lines_and_zones_message, true,
                    (dialog, which) -> onClearAllConfirmed(dialog, which), null,
                    (dialog, which) -> ignoreClearAll(dialog, which), R.string.yes, -1, R.string.no);
        }
    }

    private void onClearAllConfirmed(final DialogInterface dialog, final int which) {
        presenter.clearAllBoundaries();
        presenter.saveChanges();
        dialog.dismiss();
    }

    private static void ignoreClearAll(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    private void confirmReplaceFloorPlan() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.replace_my_floor_plan,
                    R.string.replace_floor_plan_messege_floor_plan_page, true,
                    (dialog, which) -> onReplaceConfirmed(dialog, which), null,
                    (dialog, which) -> ignoreReplaceFloorPlan(dialog, which), R.string.yes, -1, R.string.no);
        }
    }

    private void onReplaceConfirmed(final DialogInterface dialog, final int which) {
        presenter.onAddFloorPlanClicked();
        dialog.dismiss();
    }

    private static void ignoreReplaceFloorPlan(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    @Override
    public void showExitDialog() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.save_changes,
                    R.string.save_nogo_line_and_zones_before_exiting, false,
                    (dialog, which) -> onExitSaveConfirmed(dialog, which), null,
                    (dialog, which) -> onExitDiscardConfirmed(dialog, which), R.string.yes, -1, R.string.no);
        }
    }

    private void onExitSaveConfirmed(final DialogInterface dialog, final int which) {
        presenter.saveChanges();
        dialog.dismiss();
    }

    private void onExitDiscardConfirmed(final DialogInterface dialog, final int which) {
        presenter.exitEditing();
        dialog.dismiss();
    }

    @Override
    public void finishScreen() {
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void hideNoMapView() {
        noMapView.setVisibility(View.GONE);
    }

    @Override
    public void showNoMapView(final boolean zones) {
        noMapView.setVisibility(View.VISIBLE);

        if (zones) {
            educationalImageNoGoLines.setVisibility(View.GONE);
            educationalImageZones.setVisibility(View.VISIBLE);

            educationalHeaderText
                    .setText(NeatoApplication.getAppContext().getString(R.string.zones_educational_header));
            educationalTrailerText
                    .setText(NeatoApplication.getAppContext().getString(R.string.zones_educational_trailer));
        } else {
            educationalImageNoGoLines.setVisibility(View.VISIBLE);
            educationalImageZones.setVisibility(View.GONE);

            educationalHeaderText
                    .setText(NeatoApplication.getAppContext().getString(R.string.no_go_lines_educational_header));
            educationalTrailerText
                    .setText(NeatoApplication.getAppContext().getString(R.string.no_go_lines_educational_trailer));
        }
    }

    @Override
    public void showExplorationNotification() {
        // While the no-map placeholder is visible, the first box is shown there and the second is
        // hidden. Otherwise the second box is shown. Both route clicks to the same presenter call.
        if (noMapView.getVisibility() == View.VISIBLE) {
            explorationAvailableNotificationBox.setVisibility(View.VISIBLE);
            explorationAvailableNotificationBox2.setVisibility(View.GONE);
        } else {
            explorationAvailableNotificationBox2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideExplorationNotification() {
        explorationAvailableNotificationBox.setVisibility(View.GONE);
        explorationAvailableNotificationBox2.setVisibility(View.GONE);
    }

    @Override
    public void hideAddFloorPlanButton() {
        addFloorPlanButton.setVisibility(View.GONE);
    }

    @Override
    public void showAddFloorPlanButton() {
        addFloorPlanButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEditAction() {
        toolbar.hideActionIcon(R.id.persistent_map_edit);
    }

    @Override
    public void showEditAction() {
        toolbar.showActionIcon(R.id.persistent_map_edit);
    }

    @Override
    public void showBoundaryHelp() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showBoundaryHelpDialog();
        }
    }

    @Override
    public void showMapOptions() {
        if (isAdded()) {
            // Opens the edit menu only when it is closed, because toggleEditItems would otherwise
            // close an open menu.
            if (editItemsContainer.getVisibility() != View.VISIBLE) toggleEditItems();
        }
    }

    @Override
    public void showError(final String errorMessage) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showMessage(errorMessage);
        }
    }

    @Override
    public void showBoundaryHelpDialogPlaceholder() {

    }

    @Override
    public void showMapOptionsPlaceholder() {

    }

    @Override
    public void setBoundaries(final List<Boundary> boundaryList) {
        // A successful boundary load resets the failure count, so later failures start again from
        // one retry dialog.
        loadFailureCount = 0;
        List<Boundary> tempBoundaryList = new ArrayList<>();
        if (boundaryList != null) {
            for (Boundary oldBound : boundaryList) {
                // Each element is passed through ObjectCopier.copy, and the results are collected
                // in a new list for the map view. A null list reaches the map view as an empty
                // list.
                Boundary newBound = (Boundary) ObjectCopier.copy(oldBound);
                tempBoundaryList.add(newBound);
            }
        }
        mapImageView.setBoundaries(tempBoundaryList);
    }

    @Override
    public void showMap(final Robot robot, final PersistentMap map) {
        // A missing map or a map with no URL returns early, leaving whatever the map view already
        // shows.
        if (map == null || map.getUrl() == null) {
            return;
        }
        mapImageView.setPersistentMap(robot, map);
    }

    @Override
    public void onBoundaryAdded(final Boundary zone) {

        presenter.onZoneAdded(zone);
    }

    @Override
    public void onZoneRemoved(final Boundary zone) {
        presenter.onZoneRemoved(zone);
    }

    @Override
    public void onZoneRenamed(final Boundary zone) {
        presenter.onZoneRenamed(zone);
    }

    @Override
    public void onNoGoLineSelected(final Boundary noGoLine) {
        // A no-go line selected on the map is reported through the presenter's onZoneSelected, the
        // same entry point used for zones.
        presenter.onZoneSelected(noGoLine);
    }

    @Override
    public void onBoundaryRemoved(final Boundary noGoLine) {
        // When attached, the presenter learns of the deletion and the FABs return to the
        // line-adding set: delete hidden, add-line shown.
        if (isAdded()) {
            presenter.onZoneDeleted(noGoLine);
            hideDeleteBoundaryFab();
            showLineFab();
        }
    }

    @Override
    public void onNoOpAlt() {
        // The map view's onNoOpAlt callback opens the edit menu through showMapOptions.
        showMapOptions();
    }

    @Override
    public void onViewStateChanged(ZonesImageView.ViewState mapState) {

        // Each state sets the FABs for its own mode. For example, ZONES_EDIT_BOUNDARIES hides the
        // add-zone FAB, shows the delete-zone FAB and fills the zone-name box with the selected
        // zone's name and color. NO_GO_LINES_EDIT_BOUNDARIES hides the add-line FAB and shows the
        // delete FAB. The default branch leaves every FAB unchanged.
        switch (mapState) {
            case NO_GO_LINES_ADDING_NEW:
                hideLineFab();
                hideDeleteBoundaryFab();
                break;
            case NO_GO_LINES_VIEW:
                showLineFab();
                hideDeleteBoundaryFab();
                break;
            case ZONES_VIEW:
                showAddZoneFab();
                hideDeleteZoneFab();
                hideZoneNameContainer();
                break;
            case ZONES_ADDING_NEW:
                hideAddZoneFab();
                hideDeleteZoneFab();
                hideZoneNameContainer();
                break;
            case ZONES_EDIT_BOUNDARIES:
                hideAddZoneFab();
                showDeleteZoneFab();
                showZoneName(this.selectedZoneName(), this.selectedZoneColor());
                break;
            case NO_GO_LINES_EDIT_BOUNDARIES:
                hideLineFab();
                showDeleteBoundaryFab();
                break;
            case NO_GO_LINES_MOVE_BOUNDARIES_VERTEX:
                hideLineFab();
                hideDeleteBoundaryFab();
                break;
            case ZONES_MOVE_BOUNDARIES_VERTEX:
                hideAddZoneFab();
                hideDeleteZoneFab();
                hideZoneNameContainer();
                break;
            default:
                break;
        }

        // Update the status of the presenter
        presenter.onViewStateChanged(mapState);

        // If the presenter says no, all four save and reset FABs are hidden. Otherwise they are
        // hidden while a boundary is being drawn or a vertex moved, and shown in the other states.
        // For example, ZONES_VIEW shows all four, and ZONES_ADDING_NEW hides all four.
        if (presenter.shouldHideSaveFabs()) {
            hideSaveZoneFab();
            hideResetZoneFab();
            hideSaveFab();
            hideResetFab();
        } else {
            // When editing boundary spots or adding a new boundary, make the FABS invisible
            if (mapState == ZonesImageView.ViewState.ZONES_MOVE_BOUNDARIES_VERTEX
                    || mapState == ZonesImageView.ViewState.NO_GO_LINES_MOVE_BOUNDARIES_VERTEX
                    || mapState == ZonesImageView.ViewState.NO_GO_LINES_ADDING_NEW
                    || mapState == ZonesImageView.ViewState.ZONES_ADDING_NEW) {
                hideSaveZoneFab();
                hideResetZoneFab();
                hideSaveFab();
                hideResetFab();
            } else {
                showSaveZoneFab();
                showResetZoneFab();
                showSaveFab();
                showResetFab();
            }
        }
    }

    @Override
    public void onMapLoaded() {

        // Once the image has loaded, the presenter resets its map state and the map view is made
        // fully opaque.
        this.presenter.onMapReset();
        this.mapImageView.setAlpha(1.0f);
    }

    @Override
    public void onBoundaryChanged(final Boundary zone) {
        presenter.onZoneEdited(zone);
    }

    /**
     * Gets the current selected zone and returns its name.
     *
     * @return The name of the selected zone.
     */
    private String selectedZoneName() {
        Boundary boundary = this.mapImageView.getCurrentSelectedZone();
        // Falls back to the default zone name string when no zone is selected.
        return boundary != null ? boundary.getName()
                : NeatoApplication.getAppContext().getString(R.string.zone_default_name);
    }

    /**
     * Gets the current selected zone and returns its color.
     *
     * @return The color of the selected zone.
     */
    private int selectedZoneColor() {
        Boundary boundary = this.mapImageView.getCurrentSelectedZone();
        // Color.parseColor accepts strings such as "#FF0000", giving 0xFFFF0000, and throws
        // IllegalArgumentException on an unknown format. With no selected zone the result is 0,
        // which is fully transparent ARGB.
        return boundary != null ? Color.parseColor(boundary.getColor()) : 0;
    }

    /**
     * Handles a click on the delete-boundary FAB.
     */
    public void onDeleteBoundaryRequested() {
        presenter.deleteSelectedBoundary();
    }

    private void startAddingZone() {
        // The presenter is told first, then the map view starts drawing. Its state change reaches
        // onViewStateChanged, which hides the add-zone and save FABs.
        presenter.onAddZoneClicked();
        this.mapImageView.startAddingZone();
    }

    @Override
    public void showRenameDialog(String currentName) {
        if (isAdded()) {

            // A null name becomes empty, so setText and setSelection(currentName.length()) still
            // work. For "Kitchen", the cursor lands at index 7.
            if (currentName == null) {
                currentName = "";
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.exploration_map_rename_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
            builder.setView(view);
            builder.setCancelable(true);
            final EditText editText = (EditText) view.findViewById(R.id.name);
            editText.setText(currentName);
            editText.setSelection(currentName.length()); // move cursor to end of text.
            // The last setCancelable call on the builder passes false, so the dialog closes only
            // through its buttons.
            builder.setCancelable(false)
                    .setPositiveButton(NeatoApplication.getAppContext().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    // The text is sent exactly as typed, with no trimming, after
                                    // the dialog is dismissed.
                                    presenter.renameFloorPlan(editText.getText().toString());
                                }
                            })
                    .setNegativeButton(NeatoApplication.getAppContext().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Styling is applied after show(), once the AlertDialog has built its views.
            DialogHelper.styleDialog(getActivity(), dialog);
        }
    }

    @Override
    public void showMaxBoundariesDialog() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.max_boundaries_zones_exceeded_title,
                    R.string.max_boundaries_zones_exceeded_message, true,
                    (dialog, which) -> ignoreMaxBoundaries(dialog, which), null, null, R.string.ok, -1, -1);
        }
    }

    private static void ignoreMaxBoundaries(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    @Override
    public void setTitle(final String floorPlanName) {
        toolbar.setTitle(floorPlanName);
    }

    /**
     * Each show and hide helper below changes the FAB's parent view, not the FAB itself, so
     * whatever shares that parent, such as a label, appears or disappears with it.
     */
    public void hideSaveZoneFab() {
        ((ViewGroup) saveZoneFab.getParent()).setVisibility(View.GONE);
    }

    public void showSaveZoneFab() {
        ((ViewGroup) saveZoneFab.getParent()).setVisibility(View.VISIBLE);
    }

    public void hideResetZoneFab() {
        ((ViewGroup) resetZoneFab.getParent()).setVisibility(View.GONE);
    }

    public void showResetZoneFab() {
        ((ViewGroup) resetZoneFab.getParent()).setVisibility(View.VISIBLE);
    }

    public void hideSaveFab() {
        ((ViewGroup) saveFab.getParent()).setVisibility(View.GONE);
    }

    public void showSaveFab() {
        ((ViewGroup) saveFab.getParent()).setVisibility(View.VISIBLE);
    }

    public void hideResetFab() {
        ((ViewGroup) resetFab.getParent()).setVisibility(View.GONE);
    }

    public void showResetFab() {
        ((ViewGroup) resetFab.getParent()).setVisibility(View.VISIBLE);
    }

    public void hideLineFab() {
        ((ViewGroup) lineFab.getParent()).setVisibility(View.GONE);
    }

    public void showLineFab() {
        ((ViewGroup) lineFab.getParent()).setVisibility(View.VISIBLE);
    }

    public void hideDeleteBoundaryFab() {
        ((ViewGroup) deleteBoundaryFab.getParent()).setVisibility(View.GONE);
    }

    public void showAddZoneFab() {
        ((ViewGroup) addZoneFab.getParent()).setVisibility(View.VISIBLE);
    }

    public void hideAddZoneFab() {
        ((ViewGroup) addZoneFab.getParent()).setVisibility(View.GONE);
    }

    public void showDeleteZoneFab() {
        ((ViewGroup) deleteZoneFab.getParent()).setVisibility(View.VISIBLE);
    }

    public void hideDeleteZoneFab() {
        ((ViewGroup) deleteZoneFab.getParent()).setVisibility(View.GONE);
    }

    public void showDeleteBoundaryFab() {
        ((ViewGroup) deleteBoundaryFab.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean canGoBack() {
        // The presenter decides from the BACK_BUTTON action and the map view state whether back
        // may proceed.
        return this.presenter.handleNavigation(ZonesMapPresenter.NavigationAction.BACK_BUTTON,
                mapImageView.getViewState());
    }

    @Override
    public boolean canNavigateAway() {
        // The NONE action asks the presenter whether the screen may be left for another
        // destination in the map's current state.
        return this.presenter.handleNavigation(ZonesMapPresenter.NavigationAction.NONE,
                mapImageView.getViewState());
    }

    private String getFloorPlanDisplayName(final PersistentMap floorPlan) {
        // A null plan or a plan with an empty name shows the default "my home" floor-plan name.
        if (floorPlan == null || StringUtils.isEmpty(floorPlan.getName())) {
            return NeatoApplication.getAppContext().getString(R.string.floorplan_default_name_my_home);
        } else {
            return floorPlan.getName();
        }
    }

    /**
     * Rows at positions 0 to size-1 show floor plans, and one extra final row is the
     * add-floor-plan footer. With no plans, the footer is the only row.
     */
    public class FloorPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class FloorPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView floorPlanName;
            public ImageView checkIcon;
            public ConstraintLayout itemLayout;

            public FloorPlanViewHolder(final ConstraintLayout itemLayout) {
                super(itemLayout);
                // The holder is its row's click listener, so a tap resolves the row position when
                // it happens rather than when the row was bound.
                itemLayout.setOnClickListener(this);
                this.floorPlanName = (TextView) itemLayout.findViewById(R.id.floor_plan_name);
                this.checkIcon = (ImageView) itemLayout.findViewById(R.id.check_icon);
                this.itemLayout = itemLayout;
            }

            @Override
            public void onClick(final View v) {
                int pos = getAdapterPosition();
                // The position may be NO_POSITION after the row is removed, or the list may have shrunk
                // since binding. The bounds check makes a stale click do nothing instead of
                // throwing.
                if (pos != RecyclerView.NO_POSITION && floorPlans != null && floorPlans.size() > pos) {
                    // The dropdown is closed before the presenter switches to the tapped plan's
                    // id.
                    toggleFloorPlanList();
                    presenter.selectFloorPlan(floorPlans.get(pos).getId());
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public FooterViewHolder(final ConstraintLayout itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(final View v) {
                // Tapping the footer closes the dropdown and starts adding a floor plan. Binding
                // disables the footer in editing mode, so it takes no taps then.
                toggleFloorPlanList();
                presenter.onAddFloorPlanClicked();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {

            // View type 0 inflates a floor-plan row and any other type inflates the footer. Both
            // layouts must have a ConstraintLayout root, or the cast throws ClassCastException.
            if (viewType == 0) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.floor_plan_list_item, viewGroup, false);
                return new FloorPlanViewHolder((ConstraintLayout) view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.floor_plan_list_footer, viewGroup, false);
                return new FooterViewHolder((ConstraintLayout) view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            if (viewHolder instanceof FloorPlanViewHolder) {
                // Only positions below floorPlans.size() get a FloorPlanViewHolder, because
                // getItemViewType gives the last position to the footer. This keeps the get within
                // range.
                final PersistentMap floorPlan = floorPlans.get(position);

                FloorPlanViewHolder holder = (FloorPlanViewHolder) viewHolder;

                holder.floorPlanName.setText(getFloorPlanDisplayName(floorPlan));
                if (floorPlan.getId().equalsIgnoreCase(selectedFloorPlanId)) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }
            } else if (viewHolder instanceof FooterViewHolder) {
                FooterViewHolder holder = (FooterViewHolder) viewHolder;

                // The footer is disabled and dimmed to 30% alpha while mapEditingMode is set, and
                // fully restored otherwise.
                if (mapEditingMode) {
                    holder.itemView.setEnabled(false);
                    holder.itemView.setAlpha(0.3f);
                } else {
                    holder.itemView.setEnabled(true);
                    holder.itemView.setAlpha(1.0f);
                }
            }
        }

        @Override
        public int getItemViewType(final int position) {
            // The last position is always the footer. For example, with 3 plans the count is 4,
            // positions 0 to 2 return 0 and position 3 returns 1. With no plans, position 0 is the
            // footer.
            if (position == getItemCount() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives a count of 1, for the footer only. Otherwise the count is
            // the plan count plus 1, so 2 plans give 3 rows.
            return (floorPlans != null && floorPlans.size() > 0) ? (floorPlans.size() + 1) : 1;
        }
    }

}
