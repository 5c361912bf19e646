/*
 * Runs a screen that shows a floor-plan image with boundary lines the user can draw and edit, a
 * drop-down list for choosing among stored maps, and an edit panel for renaming, replacing,
 * redrawing or deleting the chosen map. Toolbar, button and list taps, and touch callbacks from
 * the map image, are passed to the presenter. The presenter calls back through the view methods to
 * show or hide buttons, dialogs, loading state, the map list and the image. The map list and the
 * selected map id live in fields that the inner adapter reads each time it binds a row. onResume,
 * onPause and most click handlers use the presenter without a null check, so it must be set by
 * then; only the two delete-boundary button methods accept a null presenter, and onCreateView
 * calls one of them.
 */
package com.jalnomex.android.app.robot.persistentmaps.nogolines;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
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

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.persistentmaps.nogolines.contract.PersistentMapPresenterContract;
import com.jalnomex.android.app.robot.persistentmaps.nogolines.contract.PersistentMapView;
import com.jalnomex.android.app.robot.persistentmaps.nogolines.view.NeatoPersistentMapImageView;
import com.jalnomex.android.base.BackHandlingFragment;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.BaseFragment;
import com.jalnomex.android.base.PresenterFactory;
import com.jalnomex.android.callback.Callback;
import com.jalnomex.android.helpers.animation.AnimationHelper;
import com.jalnomex.android.helpers.dialog.DialogHelper;
import com.jalnomex.android.helpers.glide.GlideLoader;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.utils.DisplayUtils;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.List;

/**
 * Serves as the presenter's view, as the listener for touch events on the map image, and as a
 * fragment that decides whether back navigation may leave it.
 */
public class PersistentMapFragment
        extends BaseFragment<PersistentMapPresenter, PersistentMapView, PersistentMapModel>
        implements PersistentMapView,
        PersistentMapListener, BackHandlingFragment {


    @BindView(R.id.floorPlansList)
    RecyclerView floorPlansList;
    /**
     * Shown and hidden together with explorationAvailableNotificationBox2; a tap on either one
     * sends the same presenter call.
     */
    @BindView(R.id.notification_box)
    LinearLayout explorationAvailableNotificationBox;

    @BindView(R.id.add_floor_plan_btn)
    Button addFloorPlanButton;
    @BindView(R.id.instructions)
    TextView instructions;
    @BindView(R.id.cannotLoadMapImage)
    RelativeLayout cannotLoadMapImage;
    @BindView(R.id.floorPlanBeingSavedView)
    View floorPlanBeingSavedView;
    @BindView(R.id.no_map_view)
    View noMapView;
    @BindView(R.id.edit_items_container)
    LinearLayout editItemsContainer;
    @BindView(R.id.edit_plan_dialog)
    LinearLayout editPlanDialog;
    @BindView(R.id.closeEditDialogButton)
    View closeEditDialogButton;
    @BindView(R.id.toolbarContainer)
    ViewGroup toolbarContainer;
    @BindView(R.id.toolbar)
    NeatoToolbar toolbar;
    @BindView(R.id.rename_item)
    ViewGroup renameItem;
    @BindView(R.id.replace_item)
    ViewGroup replaceItem;
    @BindView(R.id.redrew_item)
    ViewGroup redrawItem;
    @BindView(R.id.delete_item)
    ViewGroup deleteItem;
    @BindView(R.id.retry_button)
    Button retryButton;
    @BindView(R.id.retry_load_map_button)
    Button retryLoadImageButton;

    /**
     * These map and button views are found by id in onCreateView, not bound by ButterKnife, and
     * they are only usable after that method has run.
     */
    private NeatoPersistentMapImageView mapImageView;
    private View lineFab;
    private View saveFab;
    private View resetFab;
    private View deleteBoundaryFab;

    @BindView(R.id.notification_box_2)
    LinearLayout explorationAvailableNotificationBox2;


    /**
     * Each row compares its id with this value ignoring case, and the match gets the check icon;
     * while this is null no row matches, so no row shows a check.
     */
    private String selectedMapId;

    /**
     * Read directly by the adapter for its count and rows; when it is null or empty, the list
     * shows only the footer row.
     */
    private List<PersistentMap> persistentMaps;
    private FloorPlanAdapter floorPlanAdapter;
    /**
     * Stops a second cannot-load dialog from opening on top of one already showing; each of that
     * dialog's two buttons resets it to false, so a later failure can show the dialog again.
     */
    boolean cannotLoadDialogShown = false;

    public PersistentMapPresenterContract presenter;

    boolean mapChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the exploration notice is checked again and not
        // only on first display.
        presenter.refreshExploration();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is released first, then the map image leaves edit mode, so a paused screen
        // never keeps a half-drawn line in edit mode.
        presenter.release();
        mapImageView.exitEditMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_persistent_map, container, false);
        // Must run before any bound field is used; every listener below depends on these fields
        // being filled in.
        ButterKnife.bind(this, fragmentView);
        toolbar.setNavigationIcon(R.drawable.hamburgher);
        toolbar.setNavigationContentDescription(R.string.accessibility_dashboard_menu);
        toolbar.setNavigationOnClickListener(view -> {
            onNavigationClick(view);
        });
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
        toolbar.setOnMenuItemClickListener(item -> {
            return onMenuItemClick(item);
        });
        toolbar.findViewById(R.id.titleContainer).setOnClickListener(view -> {
            onTitleClick(view);
        });
        // Adds the edit action that onMenuItemClick listens for; showEditAction and hideEditAction
        // toggle its icon later.
        toolbar.inflateMenu(R.menu.menu_persistent_map);
        floorPlanAdapter = new FloorPlanAdapter();
        floorPlansList.setHasFixedSize(false);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Rows refreshed through change notifications are redrawn in place rather than
        // cross-faded, so the check icon moves without flicker.
        animator.setSupportsChangeAnimations(false);
        floorPlansList.setItemAnimator(animator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        floorPlansList.setLayoutManager(layoutManager);
        floorPlansList.setAdapter(floorPlanAdapter);

        retryButton.setOnClickListener(view -> {
            onRetryClick(view);
        });

        redrawItem.setOnClickListener(view -> {
            onRedrawClick(view);
        });

        renameItem.setOnClickListener(view -> {
            onRenameClick(view);
        });

        replaceItem.setOnClickListener(view -> {
            onReplaceClick(view);
        });

        deleteItem.setOnClickListener(view -> {
            onDeleteClick(view);
        });

        explorationAvailableNotificationBox.setOnClickListener(view -> {
            onExplorationNotificationClick(view);
        });

        addFloorPlanButton.setOnClickListener(view -> {
           onAddFloorPlanClick(view);
        });

        explorationAvailableNotificationBox2.setOnClickListener(view -> {
            onExplorationNotification2Click(view);
        });


        // The image view reports boundary events back to this fragment through the listener
        // methods near the end of the class.
        mapImageView = (NeatoPersistentMapImageView) fragmentView.findViewById(R.id.mapImage);
        mapImageView.setPersistentMapListener(this);
        lineFab = fragmentView.findViewById(R.id.lineFab);
        lineFab.setOnClickListener(view -> {
            onLineFabClick(view);

        });


        saveFab = fragmentView.findViewById(R.id.saveFab);
        saveFab.setOnClickListener(view -> {
            onSaveFabClick(view);
        });


        resetFab = fragmentView.findViewById(R.id.resetFab);
        resetFab.setOnClickListener(view -> {
            onResetFabClick(view);
        });

        deleteBoundaryFab = fragmentView.findViewById(R.id.deleteBoundaryFab);
        deleteBoundaryFab.setOnClickListener(view -> {
            onDeleteBoundaryFabClick(view);
        });

        // The container fills the dimmed backdrop behind the edit dialog, so a tap outside the
        // dialog closes the panel the same way the close button does.
        editItemsContainer.setOnClickListener(view -> {
            onEditItemsContainerClick(view);
        });

        retryLoadImageButton.setOnClickListener(view -> {
            onRetryLoadImageClick(view);
        });

        closeEditDialogButton.setOnClickListener(view -> {
            onCloseEditDialogClick(view);
        });

        // Both start hidden: the delete button waits for a boundary to be selected, and the list
        // is made INVISIBLE so the first toggle opens it. The presenter may still be null here,
        // which hideDeleteBoundaryFab allows.
        hideDeleteBoundaryFab();
        hideFloorPlansList();

        // The badge stays visible until the list has been opened once, because
        // toggleFloorPlansList stores the dismiss flag under this same key.
        if (PreferenceStore.getBoolean(NeatoApplication.getAppContext(), "ADD_FLOOR_PLAN_BADGE_DISMISS", false)) {
            toolbar.findViewById(R.id.notificationBadge).setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.notificationBadge).setVisibility(View.VISIBLE);
        }

        return fragmentView;
    }

    /**
     * Returns false for every item, so the click is reported as not consumed even after the panel
     * has been toggled.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.persistent_map_edit) {
            toggleEditPanel();
        }
        return false;
    }

    private void onTitleClick(View view) {
        presenter.onTitleClicked();
    }

    private void onExplorationNotificationClick(View view) {
        presenter.onExplorationAvailableClicked();
    }

    private void onResetFabClick(View view) {
        confirmCancelEditing();
    }

    private void onDeleteBoundaryFabClick(View view) {
        deleteSelectedBoundary();
    }

    private void onRetryLoadImageClick(View view) {
        presenter.onRetryLoadImageClicked();
    }

    private void onNavigationClick(View view) {
        openHamburgerMenu();
    }

    private void onLineFabClick(View view) {
        presenter.onDrawLineClicked();
    }

    private void onRetryClick(View view) {
        presenter.onRetryClicked();
    }

    /**
     * The dialog does not block, so the edit panel starts closing while the confirm dialog is
     * still open. Redraw, delete and replace all follow this order.
     */
    private void onRedrawClick(View view) {
        confirmRedrawMap();
        toggleEditPanel();
    }

    private void onDeleteClick(View view) {
        confirmDeleteMap();
        toggleEditPanel();
    }

    private void onReplaceClick(View view) {
        confirmReplaceFloorPlan();
        toggleEditPanel();
    }

    /**
     * No dialog is opened here; the presenter answers by calling showRenameDialog with the current
     * name.
     */
    private void onRenameClick(View view) {
        presenter.onRenameClicked();
        toggleEditPanel();
    }

    private void onSaveFabClick(View view) {
        presenter.onSaveClicked();
    }

    private void onEditItemsContainerClick(View view) {
        toggleEditPanel();
    }

    private void onCloseEditDialogClick(View view) {
        toggleEditPanel();
    }

    private void onAddFloorPlanClick(View view) {
        presenter.onAddFloorPlanClicked();
    }

    private void onExplorationNotification2Click(View view) {
        presenter.onExplorationAvailableClicked();
    }

    /**
     * Holds one row per map plus a final footer row. For example, three maps give a count of 4:
     * positions 0 to 2 use type 0, and position 3 is the footer with type 1.
     */
    public class FloorPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public class FloorPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameText;
            public ImageView checkIcon;
            public ConstraintLayout container;

            public FloorPlanViewHolder(ConstraintLayout layout) {
                super(layout);
                layout.setOnClickListener(this);
                nameText = (TextView) layout.findViewById(R.id.floor_plan_name);
                checkIcon = (ImageView) layout.findViewById(R.id.check_icon);
                container = layout;
            }

            @Override
            public void onClick(View view) {
                // The position is NO_POSITION while a data change is still pending. The size check
                // guards against a list that was replaced by a shorter one, so a stale tap does
                // nothing.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    if (persistentMaps != null && persistentMaps.size() > adapterPosition) {
                        // The list is closed before the presenter switches maps, so the dimmed
                        // overlay is already fading out when the new map loads.
                        toggleFloorPlansList();
                        presenter.selectMap(persistentMaps.get(adapterPosition).getId());
                    }
                }
            }
        }


        public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public FooterViewHolder(ConstraintLayout layout) {
                super(layout);
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The footer row starts the same add-floor-plan flow as the add button, after
                // first closing the list.
                toggleFloorPlansList();
                presenter.onAddFloorPlanClicked();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 is a map row and any other type gets the footer layout; the values must match
            // getItemViewType.
            if (viewType == 0) {
                ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.floor_plan_list_item, parent, false);
                return new FloorPlanViewHolder(v);
            } else {
                ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.floor_plan_list_footer, parent, false);
                return new FooterViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer has nothing to bind, so only map rows are filled in. Their position maps
            // straight into persistentMaps because the footer is always last.
            if (holder instanceof FloorPlanViewHolder) {
                PersistentMap persistentMap = persistentMaps.get(position);
                FloorPlanViewHolder floorPlanViewHolder = (FloorPlanViewHolder) holder;
                floorPlanViewHolder.nameText.setText(getFloorPlanTitle(persistentMap));
                // Assumes every map id is non-null. The comparison ignores case, so ids "ABC" and
                // "abc" both mark the same row.
                if ((persistentMap.getId().equalsIgnoreCase(selectedMapId))) {
                    floorPlanViewHolder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space in the layout, so names
                    // stay lined up whether or not a row is checked.
                    floorPlanViewHolder.checkIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The last row is always the "add floor plan" footer
        @Override
        public int getItemViewType(int position) {
            // With no maps the count is 1, so position 0 is the footer and no map row is ever
            // asked for.
            if (position == getItemCount() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot is added for the footer, so two maps give three rows.
            if (persistentMaps != null && persistentMaps.size() > 0) {
                return persistentMaps.size() + 1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Uses INVISIBLE so that toggleFloorPlansList, which only tests for VISIBLE, treats the list
     * as closed and opens it on the next call.
     */
    private void hideFloorPlansList() {
        floorPlansList.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches the list on the visibility it has now. Closing fades the list out over 250 ms and
     * sets it INVISIBLE only when the animation ends, so a second call during the fade takes the
     * closing path again. Opening shows it at once and fades it in. Either way the backdrop
     * cross-fades, the arrow turns, and the add-floor-plan badge is dismissed for good.
     */
    @Override
    public void toggleFloorPlansList() {
        if (floorPlansList.getVisibility() == View.VISIBLE) {
            // setElevation only exists from Lollipop on, so older devices skip the raised shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbarContainer.setElevation(0);
                floorPlansList.setElevation(0);
            }

            AnimationHelper.fadeOut(floorPlansList, 250, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The parent stops being clickable only after the fade ends, so taps behind
                    // the list are still caught while it disappears.
                    floorPlansList.setVisibility(View.INVISIBLE);
                    ((ViewGroup) floorPlansList.getParent()).setClickable(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // An arrow rotation of 0 means closed and 180 means open; the opening branch sets it
            // back to 180.
            toolbar.findViewById(R.id.toolbarArrowIcon).setRotation(0);
            // Cross-fades from the dark mask color to transparent over the same 250 ms as the list
            // fade.
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color)), new ColorDrawable(getResources().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        } else {
            floorPlansList.setVisibility(View.VISIBLE);
            ((ViewGroup) floorPlansList.getParent()).setClickable(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 30 dp of elevation on both the toolbar and the list draws them above the dimmed
                // parent.
                toolbarContainer.setElevation(DisplayUtils.dpToPx(getContext(), 30));
                floorPlansList.setElevation(DisplayUtils.dpToPx(getContext(), 30));
            }

            AnimationHelper.fadeIn(floorPlansList, 250, null);
            toolbar.findViewById(R.id.toolbarArrowIcon).setRotation(180);
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.transparent)), new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        }
        // Runs on both open and close, so any use of the list counts as having seen the new
        // feature.
        PreferenceStore.putBoolean(NeatoApplication.getAppContext(), "ADD_FLOOR_PLAN_BADGE_DISMISS", true);
        toolbar.findViewById(R.id.notificationBadge).setVisibility(View.GONE);
    }


    @Override
    public void showBoundariesSavedDialog() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.no_go_lines_saved, R.string.no_go_lines_your_changes_are_saved, true, (dialogInterface, i) -> {

                onSaveDialogConfirm(dialogInterface, i);
            }, null, null, R.string.ok, -1, -1);
        }
    }

    private void onSaveDialogConfirm(DialogInterface dialogInterface, int i) {
        // Confirming the saved message also ends editing on the presenter; the dialog offers no
        // other choice.
        presenter.exitEditing();
        dialogInterface.dismiss();
    }

    /**
     * Yes cancels editing through the presenter, and No only dismisses the dialog, leaving the
     * edits in place.
     */
    private void confirmCancelEditing() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.cancel_editing_question, R.string.your_changes_will_not_be_saved, true,
                    (dialogInterface, i) -> {
                        onCancelEditConfirm(dialogInterface, i);
                    }, null,
                    (dialogInterface, i) -> {
                        dismissDialog(dialogInterface, i);
                    }, R.string.yes, -1, R.string.no);
        }
    }

    private void onCancelEditConfirm(DialogInterface dialogInterface, int i) {
        presenter.cancelEditing();
        dialogInterface.dismiss();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Opens or closes the edit panel based on whether its container is VISIBLE. Closing slides the
     * dialog out and sets the container GONE only when the animation ends. Opening first closes
     * the map list if it is open, so the two overlays never show at once.
     */
    private void toggleEditPanel() {
        if (editItemsContainer.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbarContainer.setElevation(0);
                editItemsContainer.setElevation(0);
            }

            Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    editItemsContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
            if ("neato".equalsIgnoreCase("vorwerk")) {
                AnimationHelper.fadeOut(editPlanDialog, 250, animListener);
            } else {
                AnimationHelper.slideOut(editPlanDialog, 250, animListener);
            }
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color)), new ColorDrawable(getResources().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            // The dark-to-transparent fade runs on the container background while the dialog
            // slides, both over 250 ms.
            editItemsContainer.setBackground(trans);
            trans.startTransition(250);
        } else {
            // Closing the list here keeps its dimmed parent from staying on screen behind the edit
            // panel.
            if (floorPlansList.getVisibility() == View.VISIBLE) {
                toggleFloorPlansList();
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
            ColorDrawable[] color = {new ColorDrawable(getResources().getColor(R.color.transparent)), new ColorDrawable(getResources().getColor(R.color.progress_mask_dark_bg_color))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            editItemsContainer.setBackground(trans);
            trans.startTransition(250);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected PresenterFactory<PersistentMapPresenter> createPresenterFactory() {
        return new PersistentMapPresenterFactory();
    }

    @Override
    protected void setPresenter(PersistentMapPresenter presenter) {
        // A new navigator is built from the activity the fragment is attached to at this moment,
        // and the presenter uses it for screen changes.
        this.presenter = presenter;
        this.presenter.setNavigator(new PersistentMapNavigator(getActivity()));
    }

    private void openHamburgerMenu() {
        // The presenter is asked first, even while the fragment is detached. The drawer opens only
        // when it allows leaving and the fragment is attached. The host is assumed to be
        // HomeActivity.
        boolean canOpenHamburger = presenter.canLeave(PersistentMapPresenter.NavigationSource.HAMBURGHER_MENU);
        if (isAdded() && canOpenHamburger) {
            ((HomeActivity) getActivity()).openDrawer();
        }
    }

    @Override
    public void navigateBack() {
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void openMenu() {
        openHamburgerMenu();
    }

    @Override
    public void setInstructions(String instruction) {
        instructions.setText(instruction);
    }

    @Override
    public void showFloorPlanSaving() {
        floorPlanBeingSavedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloorPlanSaving() {
        floorPlanBeingSavedView.setVisibility(View.GONE);
    }


    public void showCannotLoadMap() {
        cannotLoadMapImage.setVisibility(View.VISIBLE);
    }

    public void hideCannotLoadMap() {
        cannotLoadMapImage.setVisibility(View.GONE);
    }


    @Override
    public void disableEditing() {
        hideEditAction();
        hideLineFab();
        mapImageView.exitEditMode();
    }


    @Override
    public void showCannotLoadBoundariesDialog() {
        // Nothing is shown while detached. While a dialog is already showing, the flag drops
        // repeat calls.
        if (isAdded()) {
            if (!cannotLoadDialogShown) {
                cannotLoadDialogShown = true;
                ((BaseActivity) getActivity()).showDialog(R.string.cannot_load_nogo_lines,
                        R.string.cannot_load_nogo_lines_message, false, (dialogInterface, i) -> {
                            onRetryLoadClick(dialogInterface, i);
                        }, null, (dialogInterface, i) -> {

                            onCancelLoadClick(dialogInterface, i);
                        }, R.string.tryagain, -1, R.string.cancel);
            }
        }
    }

    private void onRetryLoadClick(DialogInterface dialogInterface, int i) {
        // The flag is cleared before reloading, so a failure from that reload can open the dialog
        // again.
        cannotLoadDialogShown = false;
        presenter.reloadBoundaries();
        dialogInterface.dismiss();
    }


    private void onCancelLoadClick(DialogInterface dialogInterface, int i) {
        cannotLoadDialogShown = false;
        dialogInterface.dismiss();

    }


    @Override
    public void setFloorPlans(List<PersistentMap> persistentMaps) {
        // Replaces the whole list and rebinds every row, including the footer.
        this.persistentMaps = persistentMaps;
        floorPlanAdapter.notifyDataSetChanged();
    }


    @Override
    public void setSelectedMapId(String mapId) {
        this.selectedMapId = mapId;
        // A full rebind moves the check icon to the row whose id now matches.
        floorPlanAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideFloorPlanSelector() {
        toolbar.findViewById(R.id.toolbarArrowIcon).setVisibility(View.GONE);
        toolbar.findViewById(R.id.notificationBadge).setVisibility(View.GONE);
    }

    @Override
    public void showFloorPlanSelector() {
        toolbar.findViewById(R.id.toolbarArrowIcon).setVisibility(View.VISIBLE);
        // The arrow always comes back, but the badge only does so while the list has never been
        // opened.
        if (!PreferenceStore.getBoolean(NeatoApplication.getAppContext(), "ADD_FLOOR_PLAN_BADGE_DISMISS", false)) {
            toolbar.findViewById(R.id.notificationBadge).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFloorPlanLimitReachedDialog() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.floor_plan_limit_reached_title,
                    R.string.floor_plan_limit_reached_message, true, (dialogInterface, i) -> {

                        dismissFloorPlanLimitDialog(dialogInterface, i);
                    }, null, null, R.string.ok, -1, -1);
        }
    }


    private static void dismissFloorPlanLimitDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Yes asks the presenter to delete the current map, and No only closes the dialog.
     */
    private void confirmDeleteMap() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.delete_map_title,
                    R.string.delete_map_message, true, (dialogInterface, i) -> {
                        onDeleteMapConfirm(dialogInterface, i);
                    }, null, (dialogInterface, i) -> {
                        dismissDeleteDialog(dialogInterface, i);
                    }, R.string.yes, -1, R.string.no);
        }
    }

    private void onDeleteMapConfirm(DialogInterface dialogInterface, int i) {
        presenter.deleteMap();
        dialogInterface.dismiss();
    }

    private static void dismissDeleteDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void confirmRedrawMap() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.redraw_map_title,
                    R.string.redraw_map_message, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.redrawMap();
                            dialogInterface.dismiss();
                        }
                    }, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, R.string.yes, -1, R.string.no);
        }
    }

    /**
     * Confirming starts the same presenter flow as adding a new floor plan; the presenter handles
     * any replacement.
     */
    private void confirmReplaceFloorPlan() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.replace_my_floor_plan,
                    R.string.replace_floor_plan_messege_floor_plan_page, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.onAddFloorPlanClicked();
                            dialogInterface.dismiss();
                        }
                    }, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, R.string.yes, -1, R.string.no);
        }
    }

    /**
     * Yes saves through the same call as the save button, and No calls exitEditing instead.
     */
    @Override
    public void showSaveChangesDialog() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.save_changes,
                    R.string.save_nogo_line_before_exiting, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.onSaveClicked();
                            dialogInterface.dismiss();
                        }
                    }, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.exitEditing();
                            dialogInterface.dismiss();
                        }
                    }, R.string.yes, -1, R.string.no);
        }
    }


    @Override
    public void closeScreen() {
        // Leaves the screen by sending the activity a back press, which passes through the same
        // back handling as a hardware press.
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void hideNoMapView() {
        noMapView.setVisibility(View.GONE);
    }

    @Override
    public void showNoMapView() {
        noMapView.setVisibility(View.VISIBLE);
    }

    /**
     * Both notification boxes are kept in step because either one may be the one the layout shows.
     */
    @Override
    public void showExplorationAvailable() {
        explorationAvailableNotificationBox.setVisibility(View.VISIBLE);
        explorationAvailableNotificationBox2.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExplorationAvailable() {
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
    public void showLoading() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    @Override
    public void hideLoading() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void showMessage(String message) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showMessage(message);
        }
    }


    @Override
    public void setBoundaries(List<Boundary> boundaries) {
        mapImageView.setBoundaries(boundaries);
    }

    @Override
    public void addBoundary() {
        // Takes no boundary; it only puts the image view into edit mode.
        mapImageView.enterEditMode();
    }

    @Override
    public void removeSelectedBoundary() {
        mapImageView.exitEditMode();
    }


    @Override
    public void loadFloorPlanImage(PersistentMap persistentMap) {
        // A null map or URL does nothing at all: no loading state is shown and the current image
        // stays.
        if (persistentMap != null && persistentMap.getUrl() != null) {
            showLoading();
            GlideLoader glideLoader = new GlideLoader();
            glideLoader.downloadImage(persistentMap.getUrl(), persistentMap.getId(), null, new Callback<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    super.onSuccess(uri);
                    // The download can finish after the fragment has been detached, so both
                    // callbacks do nothing in that case. Otherwise both clear the loading state
                    // that was shown above.
                    if (isAdded()) {
                        hideLoading();
                        hideCannotLoadMap();
                        mapImageView.setImage(ImageSource.uri(uri));
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    if (isAdded()) {
                        hideLoading();
                        showCannotLoadMap();
                    }
                }
            });
        }
    }


    @Override
    public void onBoundaryAdded(Boundary boundary) {
        // The boundary is added before the actions are refreshed, so the refreshed button states
        // take the new line into account.
        presenter.addBoundary(boundary);
        presenter.refreshActions();
    }

    @Override
    public void onBoundaryDragStarted(Boundary boundary) {
        presenter.changeBoundary(boundary);
    }

    @Override
    public void onBoundaryEdited(Boundary boundary) {
        presenter.updateBoundary(boundary);
    }

    /**
     * Selecting a line swaps the draw button for the delete button; deselecting swaps them back.
     */
    @Override
    public void onBoundarySelected(Boundary boundary) {
        presenter.selectBoundary(boundary);
        showDeleteBoundaryFab();
        hideLineFab();
    }

    @Override
    public void onBoundaryDeselected(Boundary b) {
        // Deselection can arrive after the fragment is detached, and then it is ignored.
        if (isAdded()) {
            presenter.deselectBoundary(b);
            hideDeleteBoundaryFab();
            showLineFab();
        }
    }

    @Override
    public void onMultiTouch() {
        presenter.refreshActions();
    }


    /**
     * The presenter decides which boundary is selected; this method passes no argument.
     */
    public void deleteSelectedBoundary() {
        presenter.deleteSelectedBoundary();
    }


    @Override
    public void showRenameDialog(String floorPlanName) {
        if (isAdded()) {
            // A null name becomes empty, so the text and the cursor position at its length (0) are
            // both valid.
            if (floorPlanName == null) {
                floorPlanName = "";
            }
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.exploration_map_rename_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
            builder.setView(v);
            builder.setCancelable(true);
            EditText editText = (EditText) v.findViewById(R.id.name);
            editText.setText(floorPlanName);
            // Puts the cursor after the existing name so the user can type straight on.
            editText.setSelection(floorPlanName.length());
            // This later setCancelable(false) overrides the true set earlier, so only the two
            // buttons close the dialog.
            builder.setCancelable(false).setPositiveButton(NeatoApplication.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The text is read when OK is tapped, after the dialog has been dismissed; the
                    // field still holds what was typed.
                    presenter.renameMap(editText.getText().toString());
                }
            }).setNegativeButton(NeatoApplication.getAppContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            // Styling runs after show, once the dialog's buttons have been created.
            DialogHelper.styleDialog(getActivity(), dialog);
        }
    }

    @Override
    public void showMaxBoundariesExceededDialog() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(R.string.max_boundaries_exceeded_title,
                    R.string.max_boundaries_exceeded_message, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, null, null, R.string.ok, -1, -1);
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * The parent layout is hidden, so the button and whatever wraps it disappear together. The
     * reset, draw and delete buttons are handled the same way.
     */
    @Override
    public void hideSaveButton() {
        ((ViewGroup) saveFab.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void showSaveButton() {
        ((ViewGroup) saveFab.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideResetButton() {
        ((ViewGroup) resetFab.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void showResetButton() {
        ((ViewGroup) resetFab.getParent()).setVisibility(View.VISIBLE);
    }


    public void hideLineFab() {
        ((ViewGroup) lineFab.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void showLineFab() {
        ((ViewGroup) lineFab.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Tells the presenter before hiding. The null check is needed because onCreateView calls this
     * before a presenter may be set.
     */
    @Override
    public void hideDeleteBoundaryFab() {
        if (presenter != null) {
            presenter.onDeleteBoundaryHidden();
        }
        ((ViewGroup) deleteBoundaryFab.getParent()).setVisibility(View.GONE);
    }

    public void showDeleteBoundaryFab() {
        if (presenter != null) {
            presenter.onDeleteBoundaryShown();
        }
        ((ViewGroup) deleteBoundaryFab.getParent()).setVisibility(View.VISIBLE);
    }


    /**
     * Each navigation path passes its own source, so the presenter can handle a back press, a
     * drawer open and any other exit differently.
     */
    @Override
    public boolean canGoBack() {
        return presenter.canLeave(PersistentMapPresenter.NavigationSource.BACK_BUTTON);
    }

    @Override
    public boolean canNavigateAway() {
        return presenter.canLeave(PersistentMapPresenter.NavigationSource.NONE);
    }

    /**
     * A null map or an empty name falls back to the default home name, so a map named "" shows
     * that default in the list.
     */
    private String getFloorPlanTitle(PersistentMap persistentMap) {
        if (persistentMap == null || StringUtils.isEmpty(persistentMap.getName())) {
            return NeatoApplication.getAppContext().getString(R.string.floorplan_default_name_my_home);
        } else {
            return persistentMap.getName();
        }
    }

    /**
     * Fixed tag used for this fragment.
     */
    @Override
    protected String getFragmentTag() {
        return "PersistentMapFragment";
    }
}
