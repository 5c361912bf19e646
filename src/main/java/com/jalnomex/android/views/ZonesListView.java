/*
 * A container that inflates zones_list_container into itself: a title, a title image, an inner
 * LinearLayout of ZoneItemView rows and a trailing line. setZones brings the rows in line with a
 * list of Boundary values. It first updates the row whose zone id matches each boundary, or
 * appends a new row. It then hides every row whose id is not in the list and shows the rest. Rows
 * are removed only by clearZones, so hidden rows stay and can be shown again by a later setZones
 * call.
 */
package com.jalnomex.android.views;

import androidx.core.view.ViewGroupKt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ZonesListView extends LinearLayout {
    /**
     * Starts INVISIBLE in init; setZones shows it only for a non-empty list.
     */
    private View line4;
    private TextView title;
    private ImageView titleImage;
    /**
     * Holds the rows; only setZones adds to it and only clearZones empties it.
     */
    private LinearLayout zonesList;

    /**
     * Must run before any other method, because every method reads these fields; each constructor
     * calls it.
     */
    private final void init(Context context) {
        LinearLayout.inflate(context, R.layout.zones_list_container, this);
        View titleView = findViewById(R.id.floor_plan_name);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "findViewById(R.id.floor_plan_name)");
        this.title = (TextView) titleView;
        View titleImageView = findViewById(R.id.zonesListImage);
        Intrinsics.checkExpressionValueIsNotNull(titleImageView, "findViewById(R.id.zonesListImage)");
        this.titleImage = (ImageView) titleImageView;
        View zonesListLayout = findViewById(R.id.zonesList);
        Intrinsics.checkExpressionValueIsNotNull(zonesListLayout, "findViewById(R.id.zonesList)");
        this.zonesList = (LinearLayout) zonesListLayout;
        View line4View = findViewById(R.id.line4);
        Intrinsics.checkExpressionValueIsNotNull(line4View, "findViewById(R.id.line4)");
        this.line4 = line4View;
        View view = this.line4;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("line4");
            throw null;
        }
    }

    /**
     * After this, the next setZones builds fresh rows for every boundary.
     */
    public final void clearZones() {
        LinearLayout linearLayout = this.zonesList;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("zonesList");
            throw null;
        }
    }

    public final void setTitle(String text) {
        Intrinsics.checkParameterIsNotNull(text, "title");
        if (this.title != null) {
            this.title.setText(text);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("title");
            throw null;
        }
    }

    public final void setTitleImage(int resId) {
        if (this.titleImage != null) {
            this.titleImage.setImageResource(resId);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("titleImage");
            throw null;
        }
    }

    /**
     * Both passes compare every boundary with every row, so the work grows with list size times
     * row count. Rows keep the order in which they were added; the index passed to setZone affects
     * only each row's line3. Example: rows for ids A, B, C exist and the list is [C, A]. C gets
     * position 0 of 2, A gets position 1 of 2, and B is hidden.
     */
    public final void setZones(List<Boundary> list) {
        View view;
        Intrinsics.checkParameterIsNotNull(list, "zones");
        Iterator<Boundary> zoneIterator = list.iterator();
        int index = 0;
        while (zoneIterator.hasNext()) {
            Boundary next = zoneIterator.next();
            int nextIndex = index + 1;
            // index only goes negative if it overflows past Integer.MAX_VALUE, which is reported
            // as an index overflow.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            LinearLayout linearLayout = this.zonesList;
            if (linearLayout != null) {
                // Reuse the row already showing this zone, if there is one.
                Iterator<View> childIterator = ViewGroupKt.getChildren(linearLayout).iterator();
                while (true) {
                    if (!childIterator.hasNext()) {
                        view = null;
                        break;
                    }
                    view = childIterator.next();
                    View child = view;
                    // Children that are not ZoneItemView compare with a null id.
                    if (!(child instanceof ZoneItemView)) {
                        child = null;
                    }
                    ZoneItemView zoneItemView = (ZoneItemView) child;
                    Boundary shownZone;
                    String shownId;
                    // getZone throws on a row that has not had setZone. Every row this method adds
                    // gets setZone before addView.
                    if (zoneItemView != null && (shownZone = zoneItemView.getZone()) != null) {
                        shownId = shownZone.getId();
                    } else {
                        shownId = null;
                    }
                    // If two boundaries share an id, both match the same row, and the later
                    // boundary's data and position are the ones left on it.
                    if (Intrinsics.areEqual(shownId, next.getId())) {
                        break;
                    }
                }
                // No row matched, so a new row is appended after the existing ones.
                if (view == null) {
                    Context context = getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    ZoneItemView newRow = new ZoneItemView(context);
                    // The position is the boundary's index in the list and the count is the list
                    // size, which decide whether line3 shows.
                    newRow.setZone(next, index, list.size());
                    LinearLayout rows = this.zonesList;
                    if (rows != null) {
                        rows.addView(newRow);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("zonesList");
                        throw null;
                    }
                } else if (view instanceof ZoneItemView) {
                    ((ZoneItemView) view).setZone(next, index, list.size());
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("zonesList");
                throw null;
            }
            // Advanced after the row work, so the first boundary gets position 0.
            index = nextIndex;
        }
        LinearLayout rows = this.zonesList;
        if (rows != null) {
            // Rows whose zone is no longer in the list are hidden.
            int childCount = rows.getChildCount();
            // Second pass: a row stays visible only if some boundary in the list has the same id.
            // Rows hidden here keep their last data.
            for (int i = 0; i < childCount; i++) {
                View childAt = rows.getChildAt(i);
                Intrinsics.checkExpressionValueIsNotNull(childAt, "getChildAt(index)");
                boolean isListed;
                Iterator<Boundary> listIterator = list.iterator();
                while (true) {
                    if (listIterator.hasNext()) {
                        String id = listIterator.next().getId();
                        ZoneItemView childRow = (ZoneItemView) (!(childAt instanceof ZoneItemView) ? null : childAt);
                        Boundary zone;
                        String childId;
                        if (childRow != null && (zone = childRow.getZone()) != null) {
                            childId = zone.getId();
                        } else {
                            childId = null;
                        }
                        if (Intrinsics.areEqual(id, childId)) {
                            isListed = true;
                            break;
                        }
                    } else {
                        isListed = false;
                        break;
                    }
                }
                if (!isListed) {
                    childAt.setVisibility(View.GONE);
                } else {
                    childAt.setVisibility(View.VISIBLE);
                }
            }
            // An empty list leaves every row hidden by the loop above and hides line4 as well.
            if (list.isEmpty()) {
                View line = this.line4;
                if (line != null) {
                    line.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("line4");
                    throw null;
                }
            } else {
                View line = this.line4;
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("line4");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("zonesList");
            throw null;
        }
    }

    /**
     * This form rejects a null AttributeSet; the three-argument form does not check it.
     */
    public ZonesListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attributeSet, "attrs");
        init(context);
    }

    public ZonesListView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        init(context);
    }

    public ZonesListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        init(context);
    }
}
