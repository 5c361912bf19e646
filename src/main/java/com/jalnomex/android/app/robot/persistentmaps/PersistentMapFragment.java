/*
 * Shows a robot's stored floor-plan map as a passive view driven by a presenter. Clicks on
 * toolbar, menu items, buttons and floating buttons, and boundary events from the map image view,
 * are forwarded to the presenter. The presenter calls back into the view methods to toggle panels,
 * floating buttons, dialogs and the loaded image. `floorPlans` and `selectedMapId` are shared with
 * the inner adapter, which reads them when it builds the drop-down floor-plan list. The drop-down
 * list and the edit menu are overlays that animate in and out over a dimmed backdrop, and opening
 * the edit menu first closes an open list.
 */
package com.jalnomex.android.app.robot.persistentmaps;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.d;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.al;
import android.view.LayoutInflater;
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
import com.jalnomex.android.app.robot.persistentmaps.contract.PersistentMapActions;
import com.jalnomex.android.app.robot.persistentmaps.contract.PersistentMapView;
import com.jalnomex.android.app.robot.persistentmaps.model.MapBoundary;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.persistentmaps.view.NeatoPersistentMapImageView;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.MvpFragment;
import com.jalnomex.android.base.PersistentMapListener;
import com.jalnomex.android.base.PresenterProvider;
import com.jalnomex.android.callbacks.ImageLoadCallback;
import com.jalnomex.android.helpers.dialogs.DialogUtils;
import com.jalnomex.android.helpers.animations.ViewAnimations;
import com.jalnomex.android.helpers.glide.GlideImageRequest;
import com.jalnomex.android.utils.DimensionUtils;
import com.jalnomex.android.utils.TextUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.List;

/**
 * Besides acting as the presenter's view, this class is the map image view's boundary listener and
 * answers back and navigation queries by asking the presenter through `canHandle`.
 */
public class PersistentMapFragment extends MvpFragment<PersistentMapPresenter, PersistentMapView, PersistentMapRouter>
        implements PersistentMapView, NavigationHost, PersistentMapListener {

    /**
     * The four floating buttons are looked up with findViewById rather than bound, and their show
     * and hide methods toggle the parent container, not the button itself.
     */
    private View lineFab;
    private View deleteBoundaryFab;
    private View saveFab;
    private View resetFab;

    @BindView
    ViewGroup redrawItem;

    @BindView
    ViewGroup toolbarContainer;

    @BindView
    ViewGroup renameItem;

    @BindView
    Button retryLoadImageButton;

    @BindView
    LinearLayout editItemsContainer;

    @BindView
    LinearLayout editPlanDialog;

    @BindView
    ViewGroup replaceItem;

    @BindView
    ViewGroup deleteItem;

    @BindView
    RecyclerView floorPlansList;

    @BindView
    View closeEditDialogButton;

    @BindView
    NeatoToolbar toolbar;

    @BindView
    View noMapView;

    @BindView
    Button addFloorPlanButton;

    @BindView
    Button retryButton;

    @BindView
    TextView instructions;

    @BindView
    View floorPlanBeingSavedView;

    @BindView
    RelativeLayout cannotLoadMapImage;
    @BindView
    LinearLayout explorationAvailableNotificationBox;
    @BindView
    LinearLayout explorationAvailableNotificationBox2;

    /**
     * Receives this fragment as its boundary listener, so its edits arrive in the onBoundary
     * callbacks below.
     */
    private NeatoPersistentMapImageView mapImageView;
    private FloorPlanAdapter floorPlanAdapter;
    /**
     * Assigned only in bindPresenter; `hideDeleteBoundaryFab` and `showDeleteBoundaryFab`
     * null-check it because they can run before it is set.
     */
    public PersistentMapActions presenter;
    /**
     * The list reference passed to setFloorPlans, read directly by the adapter; it stays null
     * until that call.
     */
    private List<PersistentMap> floorPlans;
    /**
     * A row whose id matches this value, ignoring case, shows its check icon.
     */
    private String selectedMapId;
    /**
     * Set while the cannot-load dialog is up and cleared by either of its buttons, so repeated
     * calls to showCannotLoadDialog never stack a second copy.
     */
    boolean cannotLoadDialogShowing = false;
    boolean editingEnabled = false;

    @Override
    public void a(Bundle savedInstance) {
        super.a(savedInstance);
    }

    /**
     * Starts the presenter each time this runs, then calls `removeListener` on the map image view.
     */
    @Override
    public void U_() {
        super.U_();
        presenter.start();
        mapImageView.removeListener();
    }

    /**
     * Inflates the layout, wires every click handler to the presenter or to a local confirm or
     * toggle method, and sets up the floor-plan list. It ends with the delete-boundary button and
     * the list hidden.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_persistent_map, container, false);

        ButterKnife.a(this, view);

        toolbar.setNavigationIcon(R.drawable.hamburgher_dark);
        toolbar.setNavigationContentDescription(R.string.accessibility_dashboard_menu);
        // The navigation icon opens the drawer only if the presenter allows it; see
        // openNavigationMenu.
        toolbar.setNavigationOnClickListener(view1 -> openNavigationMenu());
        toolbar.setBackgroundColor(L_().getColor(R.color.app_bg_color));
        // Only the edit item has an action, and it toggles the edit menu; the handler returns
        // false for every item.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.persistent_map_edit) {
                toggleEditItems();
            }
            return false;
        });
        // Tapping the title area lets the presenter decide whether to open the floor-plan list.
        toolbar.findViewById(R.id.titleContainer).setOnClickListener(view1 -> presenter.onTitleClicked());
        toolbar.inflateMenu(R.menu.menu_persistent_map);

        // The adapter reads `floorPlans` and `selectedMapId` from this fragment, so it needs no
        // data of its own at construction.
        floorPlanAdapter = new FloorPlanAdapter();
        floorPlansList.setHasFixedSize(false);
        al animator = new al();
        animator.a(false);
        floorPlansList.setItemAnimator(animator);
        LinearLayoutManager manager = new LinearLayoutManager(aM_());
        floorPlansList.setLayoutManager(manager);
        floorPlansList.setAdapter(floorPlanAdapter);

        retryButton.setOnClickListener((v) -> {
            presenter.retry();
        });

        // Each edit-menu item shows its confirmation or rename request first, then toggles the
        // menu closed; the dialog's answer reaches the presenter later.
        redrawItem.setOnClickListener((view1) -> {
            confirmRedrawMap();
            toggleEditItems();
        });

        renameItem.setOnClickListener((view1) -> {
            presenter.onRenameClicked();
            toggleEditItems();
        });

        replaceItem.setOnClickListener((view1) -> {
            confirmReplaceFloorPlan();
            toggleEditItems();
        });

        deleteItem.setOnClickListener((view1) -> {
            confirmDeleteMap();
            toggleEditItems();
        });

        // Both exploration notice boxes lead to the same presenter call and are always shown or
        // hidden together.
        explorationAvailableNotificationBox.setOnClickListener((view1) -> {
            presenter.onExplorationNoticeClicked();
        });

        addFloorPlanButton.setOnClickListener((view1) -> {
            presenter.addFloorPlan();
        });

        explorationAvailableNotificationBox2.setOnClickListener((view1) -> {
            presenter.onExplorationNoticeClicked();
        });


        // From here on the map view reports boundary add, update, remove, select and deselect
        // events to this fragment.
        mapImageView = view.findViewById(R.id.mapImage);
        mapImageView.setPersistentMapListener(this);

        lineFab = view.findViewById(R.id.lineFab);
        lineFab.setOnClickListener(view1 -> presenter.onAddLineClicked());

        saveFab = view.findViewById(R.id.saveFab);
        saveFab.setOnClickListener(view12 -> {
            presenter.saveChanges();
        });

        resetFab = view.findViewById(R.id.resetFab);
        resetFab.setOnClickListener(view13 -> {
            confirmCancelEditing();
        });

        deleteBoundaryFab = view.findViewById(R.id.deleteBoundaryFab);
        deleteBoundaryFab.setOnClickListener(view14 -> onDeleteBoundaryClicked());

        // Tapping the dimmed container outside the menu closes it, the same as the close button.
        editItemsContainer.setOnClickListener((view15) -> toggleEditItems());

        retryLoadImageButton.setOnClickListener((view16) -> {
            presenter.retryLoadImage();
        });

        closeEditDialogButton.setOnClickListener((view17) -> {
            toggleEditItems();
        });

        // Start with the line button available and the delete-boundary button and drop-down list
        // hidden; selecting a boundary later swaps the two buttons.
        hideDeleteBoundaryFab();
        hideFloorPlanList();
        return view;
    }

    /**
     * INVISIBLE rather than GONE keeps the list's layout space while it is closed.
     */
    private void hideFloorPlanList() {
        floorPlansList.setVisibility(View.INVISIBLE);
    }

    /**
     * Collapses the list if it is visible, otherwise expands it. Both directions take 250 ms and
     * cross-fade the parent's background between transparent and the dark mask colour. Both also
     * flip the toolbar arrow between 0 and 180 degrees.
     */
    @Override
    public void toggleFloorPlanList() {
        if (floorPlansList.getVisibility() == View.VISIBLE) {
            // View.setElevation exists only from API 21, so the lift is skipped on older devices.
            if (Build.VERSION.SDK_INT >= 21) {
                toolbarContainer.setElevation(0);
                floorPlansList.setElevation(0);
            }
            ViewAnimations.animateCollapse(floorPlansList, 250, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The list is hidden and the parent made unclickable only when the collapse
                    // ends, so the parent stays clickable during the 250 ms animation.
                    floorPlansList.setVisibility(View.INVISIBLE);
                    ((ViewGroup) floorPlansList.getParent()).setClickable(false);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            toolbar.findViewById(R.id.toolbarArrowIcon).setRotation(0);
            ColorDrawable[] color = {new ColorDrawable(L_().getColor(R.color.progress_mask_dark_bg_color)),
                    new ColorDrawable(L_().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        } else {
            // The list must be visible before animateExpand runs, and the parent becomes clickable
            // as soon as the list opens.
            floorPlansList.setVisibility(View.VISIBLE);
            ((ViewGroup) floorPlansList.getParent()).setClickable(true);
            if (Build.VERSION.SDK_INT >= 21) {
                // A 30 dp elevation on both toolbar and list keeps them above the rest of the
                // screen while open.
                toolbarContainer.setElevation(DimensionUtils.dpToPx(am_(), 30));
                floorPlansList.setElevation(DimensionUtils.dpToPx(am_(), 30));
            }
            ViewAnimations.animateExpand(floorPlansList, 250, null);
            toolbar.findViewById(R.id.toolbarArrowIcon).setRotation(180);
            ColorDrawable[] color = {new ColorDrawable(L_().getColor(R.color.transparent)),
                    new ColorDrawable(L_().getColor(R.color.progress_mask_dark_bg_color))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            ((ViewGroup) floorPlansList.getParent()).setBackground(trans);
            trans.startTransition(250);
        }
    }

    /**
     * Confirming the saved notice tells the presenter to finish editing.
     */
    @Override
    public void showSaveConfirmation() {
        if (an_()) {
            ((BaseActivity) aM_()).showAlert(R.string.no_go_lines_saved, R.string.your_changes_are_saved, true, (dialogInterface, i) -> {
                presenter.finishEditing();
                dialogInterface.dismiss();
            }, null, null, R.string.ok, -1, -1);
        }
    }

    /**
     * Yes discards the edits through cancelEditing, and No only closes the dialog, leaving the
     * edits in place.
     */
    private void confirmCancelEditing() {
        if (an_()) {
            ((BaseActivity) aM_()).showAlert(R.string.cancel_editing_question, R.string.your_changes_will_not_be_saved, true, (dialogInterface, i) -> {
                presenter.cancelEditing();
                dialogInterface.dismiss();
            }, null, (dialogInterface, i) -> {
                dialogInterface.dismiss();
            }, R.string.yes, -1, R.string.no);
        }
    }

    /**
     * Works like toggleFloorPlanList but on the edit menu: it collapses or expands
     * `editPlanDialog` and fades the container's own background. It sets the container to GONE at
     * the end of closing.
     */
    private void toggleEditItems() {
        if (editItemsContainer.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= 21) {
                toolbarContainer.setElevation(0);
                editItemsContainer.setElevation(0);
            }

            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    editItemsContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            };
            // Brand-specific animation; the brand check is fixed at build time
            if ("primarybrand".equalsIgnoreCase("partnerbrand")) {
                ViewAnimations.animateCollapse(editPlanDialog, 250, listener);
            } else {
                ViewAnimations.animateOut(editPlanDialog, 250, listener);
            }

            ColorDrawable[] color = {new ColorDrawable(L_().getColor(R.color.progress_mask_dark_bg_color)),
                    new ColorDrawable(L_().getColor(R.color.transparent))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            editItemsContainer.setBackground(trans);
            trans.startTransition(250);
        } else {
            // Closes the floor-plan list before opening the edit menu so both overlays are never
            // open together.
            if (floorPlansList.getVisibility() == View.VISIBLE) {
                toggleFloorPlanList();
            }
            editItemsContainer.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 21) {
                toolbarContainer.setElevation(DimensionUtils.dpToPx(am_(), 30));
                editItemsContainer.setElevation(DimensionUtils.dpToPx(am_(), 30));
            }
            if ("primarybrand".equalsIgnoreCase("partnerbrand")) {
                ViewAnimations.animateExpand(editPlanDialog, 250, null);
            } else {
                ViewAnimations.animateIn(editPlanDialog, 250, null);
            }
            ColorDrawable[] color = {new ColorDrawable(L_().getColor(R.color.transparent)),
                    new ColorDrawable(L_().getColor(R.color.progress_mask_dark_bg_color))};
            TransitionDrawable trans = new TransitionDrawable(color);
            trans.setCrossFadeEnabled(true);
            editItemsContainer.setBackground(trans);
            trans.startTransition(250);
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    protected PresenterProvider<PersistentMapPresenter> createPresenterFactory() {
        return new PersistentMapPresenterFactory();
    }

    /**
     * Keeps the presenter for later calls and gives it a new PersistentMapLoader before it is
     * used.
     */
    @Override
    protected void bindPresenter(PersistentMapPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setLoader(new PersistentMapLoader(aM_()));
    }

    /**
     * The presenter is always asked, but the drawer opens only when it agrees and `an_()` is true.
     */
    private void openNavigationMenu() {
        boolean handled = presenter.canHandle(PersistentMapPresenter.PresenterAction.HAMBURGHER_MENU);
        if (an_() && handled) {
            ((HomeActivity) aM_()).openDrawer();
        }
    }

    @Override
    public void navigateBack() {
        if (an_()) {
            aM_().onBackPressed();
        }
    }

    @Override
    public void onMenuClicked() {
        openNavigationMenu();
    }

    @Override
    public void showInstructions(String text) {
        instructions.setText(text);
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
    public void onMapReset() {
        hideEditAction();
        hideLineFab();
        mapImageView.removeListener();
    }

    /**
     * Yes resets the guard and asks the presenter to reload boundaries; Cancel only resets the
     * guard.
     */
    @Override
    public void showCannotLoadDialog() {
        if (an_() && !cannotLoadDialogShowing) {
            cannotLoadDialogShowing = true;
            ((BaseActivity) aM_()).showAlert(R.string.cannot_load_nogo_lines, R.string.cannot_load_nogo_lines_message, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    cannotLoadDialogShowing = false;
                    presenter.reloadBoundaries();
                    dialogInterface.dismiss();
                }
            }, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    cannotLoadDialogShowing = false;
                    dialogInterface.dismiss();
                }
            }, R.string.tryagain, -1, R.string.cancel);
        }
    }

    /**
     * Only the reference is stored, so later changes to the caller's list show the next time rows
     * are bound.
     */
    @Override
    public void setFloorPlans(List<PersistentMap> floorPlans) {
        this.floorPlans = floorPlans;
        floorPlanAdapter.c();
    }

    @Override
    public void setSelectedMapId(String mapId) {
        this.selectedMapId = mapId;
        floorPlanAdapter.c();
    }

    @Override
    public void hideToolbarArrow() {
        toolbar.findViewById(R.id.toolbarArrowIcon).setVisibility(View.GONE);
    }

    @Override
    public void showToolbarArrow() {
        toolbar.findViewById(R.id.toolbarArrowIcon).setVisibility(View.VISIBLE);
    }

    @Override
    public void showFloorPlanLimitDialog() {
        if (an_()) {
            ((BaseActivity) aM_()).showAlert(R.string.floor_plan_limit_reached_title, R.string.floor_plan_limit_reached_message, true, (dialogInterface, i) -> dialogInterface.dismiss(), null, null, R.string.ok, -1, -1);
        }
    }

    /**
     * Deletion happens only after Yes is chosen.
     */
    private void confirmDeleteMap() {
        if (an_()) {
            ((BaseActivity) aM_()).showAlert(R.string.delete_map_title, R.string.delete_map_message, true, (dialogInterface, i) -> {
                presenter.deleteMap();
                dialogInterface.dismiss();
            }, null, (dialogInterface, i) -> {
                dialogInterface.dismiss();
            }, R.string.yes, -1, R.string.no);
        }
    }


    private void confirmRedrawMap() {
        if (an_()) {
            ((BaseActivity) aM_()).showAlert(R.string.redraw_map_title, R.string.redraw_map_message, true, new DialogInterface.OnClickListener() {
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
     * Yes goes through presenter.addFloorPlan, the same call used by the add button and the list
     * footer.
     */
    private void confirmReplaceFloorPlan() {
        if (an_()) {
            ((BaseActivity) aM_()).showAlert(R.string.replace_my_floor_plan, R.string.replace_floor_plan_messege_floor_plan_page, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    presenter.addFloorPlan();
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
     * Yes saves the pending edits, while No ends editing without saving them.
     */
    @Override
    public void confirmSaveBeforeExit() {
        if (an_()) {
            ((BaseActivity) aM_()).showAlert(R.string.save_changes, R.string.save_nogo_line_before_exiting, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    presenter.saveChanges();
                    dialogInterface.dismiss();
                }
            }, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    presenter.finishEditing();
                    dialogInterface.dismiss();
                }
            }, R.string.yes, -1, R.string.no);
        }
    }

    @Override
    public void closeScreen() {
        if (an_()) {
            aM_().onBackPressed();
        }
    }

    @Override
    public void hideNoMap() {
        noMapView.setVisibility(View.GONE);
    }

    @Override
    public void showNoMap() {
        noMapView.setVisibility(View.VISIBLE);
    }


    @Override
    public void showExplorationNotice() {
        explorationAvailableNotificationBox.setVisibility(View.VISIBLE);
        explorationAvailableNotificationBox2.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExplorationNotice() {
        explorationAvailableNotificationBox.setVisibility(View.GONE);
        explorationAvailableNotificationBox2.setVisibility(View.GONE);
    }

    @Override
    public void hideAddFloorPlan() {
        addFloorPlanButton.setVisibility(View.GONE);
    }

    @Override
    public void showAddFloorPlan() {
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

    /**
     * The progress indicator belongs to the hosting activity, so it is shown only when `an_()` is
     * true; the same guard applies to hideProgress and showError.
     */
    @Override
    public void showProgress() {
        if (an_()) ((BaseActivity) aM_()).showLoading();
    }

    @Override
    public void hideProgress() {
        if (an_()) ((BaseActivity) aM_()).hideLoading();
    }

    @Override
    public void showError(String error) {
        if (an_()) ((BaseActivity) aM_()).showErrorMessage(error);
    }

    @Override
    public void setBoundaries(List<MapBoundary> boundaries) {
        mapImageView.setBoundaries(boundaries);
    }

    /**
     * Editing and editing gestures are always turned on or off together, here and in
     * disableMapEditing.
     */
    @Override
    public void enableMapEditing() {
        mapImageView.enableEditing();
        mapImageView.enableEditingGestures();
    }

    @Override
    public void disableMapEditing() {
        mapImageView.disableEditing();
        mapImageView.disableEditingGestures();
    }

    /**
     * Does nothing when the map or its URL is null. Otherwise it shows progress and requests the
     * image by URL and id. On success it hides the error panel and shows the image from the
     * returned Uri; on error it shows the cannot-load panel, whose retry button goes back through
     * the presenter.
     */
    @Override
    public void loadFloorPlanImage(PersistentMap persistentMap) {
        if (persistentMap != null && persistentMap.getUrl() != null) {
            showProgress();
            new GlideImageRequest().load(persistentMap.getUrl(), persistentMap.getId(), null, new ImageLoadCallback<Uri>() {
                @Override
                public void onSuccess(Uri resource) {
                    super.onSuccess(resource);
                    // The callback arrives later, so the view is touched only when `an_()` still
                    // holds.
                    if (an_()) {
                        hideProgress();
                        hideCannotLoadMap();
                        mapImageView.setImage(ImageSource.uri(resource));
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                    if (an_()) {
                        hideProgress();
                        showCannotLoadMap();
                    }
                }
            });
        }
    }

    /**
     * After the presenter records the new boundary it recomputes the editing state; onAddBoundary
     * does only the recompute.
     */
    @Override
    public void onBoundaryAdded(MapBoundary boundary) {
        presenter.addBoundary(boundary);
        presenter.updateEditingState();
    }

    @Override
    public void onBoundaryUpdated(MapBoundary boundary) {
        presenter.updateBoundary(boundary);
    }

    @Override
    public void onBoundaryRemoved(MapBoundary boundary) {
        presenter.removeBoundary(boundary);
    }

    /**
     * While a boundary is selected the delete button replaces the add-line button. The deselect
     * path below swaps them back, but only when `an_()` is true.
     */
    @Override
    public void onBoundarySelected(MapBoundary boundary) {
        presenter.selectBoundary(boundary);
        showDeleteBoundaryFab();
        hideLineFab();
    }

    @Override
    public void onBoundaryDeselected(MapBoundary boundary) {
        if (an_()) {
            presenter.deselectBoundary(boundary);
            hideDeleteBoundaryFab();
            showLineFab();
        }
    }

    @Override
    public void onAddBoundary() {
        presenter.updateEditingState();
    }

    /**
     * Deletes whichever boundary the presenter holds as selected, so it relies on an earlier
     * onBoundarySelected.
     */
    public void onDeleteBoundaryClicked() {
        presenter.deleteSelectedBoundary();
    }

    /**
     * A null name becomes an empty string so setText and setSelection have text to work on; the
     * cursor goes to the end. OK dismisses the dialog and then passes the typed text to
     * presenter.renameMap.
     */
    @Override
    public void showRenameDialog(String existingName) {
        if (an_()) {
            if (existingName == null) {
                existingName = "";
            }
            View dialogView = LayoutInflater.from(aM_()).inflate(R.layout.exploration_map_rename_dialog, null);
            d.a builder = new d.a(aM_(), R.style.DialogTheme);
            builder.b(dialogView);
            builder.a(true);
            EditText nameInput = dialogView.findViewById(R.id.name);
            String finalExistingName = existingName;
            nameInput.setText(finalExistingName);
            nameInput.setSelection(finalExistingName.length());
            builder.a(false)
                    .a(NeatoApplication.getAppContext().getString(R.string.ok), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        presenter.renameMap(nameInput.getText().toString());
                    })
                    .c(NeatoApplication.getAppContext().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());

            d dialog = builder.b();
            dialog.show();
            DialogUtils.styleDialog(aM_(), dialog);
        }
    }

    @Override
    public void showMaxBoundariesDialog() {
        if (an_()) {
            ((BaseActivity) aM_()).showAlert(R.string.max_boundaries_exceeded_title, R.string.max_boundaries_exceeded_message,
                    true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, null, null, R.string.ok, -1, -1);
        }
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void hideSaveFab() {
        ((ViewGroup) saveFab.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void showSaveFab() {
        ((ViewGroup) saveFab.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideResetFab() {
        ((ViewGroup) resetFab.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void showResetFab() {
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
     * The presenter is told before the button's container is hidden. The presenter may still be
     * unset when this runs during view setup.
     */
    @Override
    public void hideDeleteBoundaryFab() {
        if (presenter != null) {
            presenter.onDeleteBoundaryFabHidden();
        }
        ((ViewGroup) deleteBoundaryFab.getParent()).setVisibility(View.GONE);
    }

    public void showDeleteBoundaryFab() {
        if (presenter != null) {
            presenter.onDeleteBoundaryFabShown();
        }
        ((ViewGroup) deleteBoundaryFab.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Both back and navigation handling defer to the presenter's `canHandle`, with BACK_BUTTON and
     * NONE respectively.
     */
    @Override
    public boolean canHandleBack() {
        return presenter.canHandle(PersistentMapPresenter.PresenterAction.BACK_BUTTON);
    }

    @Override
    public boolean canHandleNavigation() {
        return presenter.canHandle(PersistentMapPresenter.PresenterAction.NONE);
    }

    /**
     * Lists one row per floor plan followed by a single footer row. Row type 0 is a plan and type
     * 1 is the footer.
     */
    public class FloorPlanAdapter extends RecyclerView.a<RecyclerView.w> {
        public class FloorPlanViewHolder extends RecyclerView.w implements View.OnClickListener {
            public TextView nameText;
            public ConstraintLayout itemLayout;
            public ImageView checkIcon;

            public FloorPlanViewHolder(ConstraintLayout v) {
                super(v);
                v.setOnClickListener(this);
                nameText = v.findViewById(R.id.floor_plan_name);
                checkIcon = v.findViewById(R.id.check_icon);
                itemLayout = v;
            }

            /**
             * The position from `e()` is checked against NO_POSITION and the list size before it
             * is used. A tap then closes the list and selects that plan's id.
             */
            @Override
            public void onClick(View v) {
                int position = e();
                if (position != RecyclerView.NO_POSITION) {
                    if (floorPlans != null && floorPlans.size() > position) {
                        toggleFloorPlanList();
                        presenter.selectMap(floorPlans.get(position).getId());
                    }
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.w implements View.OnClickListener {
            public FooterViewHolder(ConstraintLayout v) {
                super(v);
                v.setOnClickListener(this);
            }

            /**
             * The footer closes the list and starts adding a floor plan.
             */
            @Override
            public void onClick(View v) {
                toggleFloorPlanList();
                presenter.addFloorPlan();
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.w a(ViewGroup parent, int viewType) {
            // Type 0 inflates a plan row; any other type, which here means the footer's type 1,
            // inflates the footer.
            if (viewType == 0) {
                // create a new view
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
        public void a(RecyclerView.w holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            if (holder instanceof FloorPlanViewHolder) {
                PersistentMap map = floorPlans.get(position);
                FloorPlanViewHolder v = (FloorPlanViewHolder) holder;
                v.nameText.setText(getFloorPlanName(map));
                if (map.getId().equalsIgnoreCase(selectedMapId)) {
                    v.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    v.checkIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The last row is the footer for adding a floor plan
        @Override
        public int a(int position) {
            // The last position is the footer. With three plans the count is 4, so positions 0 to
            // 2 return type 0 and position 3 returns 1.
            if (position == a() - 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public int a() {
            // A null or empty list still yields a count of 1, so the footer is always there to add
            // a first plan.
            if (floorPlans != null && floorPlans.size() > 0) {
                return floorPlans.size() + 1;
            } else {
                return 1;
            }
        }
    }

    /**
     * A null map, or a name that is null or empty, shows the default name string instead.
     */
    private String getFloorPlanName(PersistentMap persistentMap) {
        if (persistentMap == null || TextUtils.isNullOrEmpty(persistentMap.getName())) {
            return NeatoApplication.getAppContext().getString(R.string.floorplan_default_name_my_home);
        }
        return persistentMap.getName();
    }

    @Override
    protected String getScreenName() {
        return "PersistentMapFragment";
    }
}
