/*
 * A list row that inflates zone_item into itself and shows one Boundary: its name, a circle tinted
 * with its colour, a progress spinner, a status icon and a connecting line below. Every
 * constructor runs init, which stores the child views in fields. Every other method reads those
 * fields and throws an uninitialized-property exception if one is still null. setZone is the main
 * entry: it stores the boundary, sets the name and colour, picks which of circle, spinner and
 * status icon to show from the boundary's state, and shows or hides line3 from the row's position.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.BoundaryState;
import com.jalnomex.android.utils.ColorResolver;

import kotlin.jvm.internal.Intrinsics;

public final class ZoneItemView extends ConstraintLayout {
    /**
     * Circle tinted by setColor; shown only for PENDING and NONE zones.
     */
    private ImageView colorImage;
    private View line1;
    private View line2;
    private View line3;
    private TextView name;
    private ProgressBar progress;
    private ImageView statusImage;
    /**
     * Set only by setZone; getZone throws while it is still null.
     */
    private Boundary zone;

    /**
     * INVISIBLE rather than GONE, so the line keeps its space in the layout.
     */
    private final void hideLine3() {
        View view = this.line3;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("line3");
            throw null;
        }
    }

    /**
     * Inflating with this as root attaches the layout's children to this view, so the findViewById
     * calls below search them. A missing id makes the check throw, naming the lookup that failed.
     * All other methods depend on these fields, which is why every constructor calls this first.
     */
    private final void init(Context context) {
        ViewGroup.inflate(context, R.layout.zone_item, this);
        View nameView = findViewById(R.id.name);
        Intrinsics.checkExpressionValueIsNotNull(nameView, "findViewById(R.id.name)");
        this.name = (TextView) nameView;
        View circleImageView = findViewById(R.id.circleImage);
        Intrinsics.checkExpressionValueIsNotNull(circleImageView, "findViewById(R.id.circleImage)");
        this.colorImage = (ImageView) circleImageView;
        View statusImageView = findViewById(R.id.statusImage);
        Intrinsics.checkExpressionValueIsNotNull(statusImageView, "findViewById(R.id.statusImage)");
        this.statusImage = (ImageView) statusImageView;
        View progressView = findViewById(R.id.progress);
        Intrinsics.checkExpressionValueIsNotNull(progressView, "findViewById(R.id.progress)");
        this.progress = (ProgressBar) progressView;
        View line1View = findViewById(R.id.line1);
        Intrinsics.checkExpressionValueIsNotNull(line1View, "findViewById(R.id.line1)");
        this.line1 = line1View;
        View line2View = findViewById(R.id.line2);
        Intrinsics.checkExpressionValueIsNotNull(line2View, "findViewById(R.id.line2)");
        this.line2 = line2View;
        View line3View = findViewById(R.id.line3);
        Intrinsics.checkExpressionValueIsNotNull(line3View, "findViewById(R.id.line3)");
        this.line3 = line3View;
    }

    private final void showLine3() {
        View view = this.line3;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("line3");
            throw null;
        }
    }

    /**
     * Throws until setZone has stored a boundary; ZonesListView calls this on every row to match
     * rows by zone id.
     */
    public final Boundary getZone() {
        Boundary boundary = this.zone;
        if (boundary != null) {
            return boundary;
        }
        Intrinsics.throwUninitializedPropertyAccessException("zone");
        throw null;
    }

    /**
     * Visibility is only written when it differs. INVISIBLE keeps the circle's layout space.
     */
    public final void hideCircle() {
        if (this.colorImage != null) {
            if (this.colorImage.getVisibility() != View.INVISIBLE) {
                this.colorImage.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("colorImage");
        throw null;
    }

    /**
     * Unlike the circle and status icon, the spinner is hidden with GONE, so it gives up its
     * layout space when hidden.
     */
    public final void hideProgress() {
        if (this.progress != null) {
            if (this.progress.getVisibility() != View.GONE) {
                this.progress.setVisibility(View.GONE);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("progress");
        throw null;
    }

    public final void hideStatusImage() {
        if (this.statusImage != null) {
            if (this.statusImage.getVisibility() != View.INVISIBLE) {
                this.statusImage.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("statusImage");
        throw null;
    }

    /**
     * Tints both the circle and the spinner's indeterminate drawable. SRC_IN keeps the drawable's
     * shape and alpha and replaces its colour. colorImage is checked before progress, so a missing
     * colorImage throws before anything is tinted.
     */
    public final void setColor(int color) {
        if (this.colorImage != null) {
            this.colorImage.setColorFilter(color);
            ProgressBar progressBar = this.progress;
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("colorImage");
        throw null;
    }

    public final void setName(String text) {
        // The label "name" only appears in the exception message when text is null.
        Intrinsics.checkParameterIsNotNull(text, "name");
        if (this.name != null) {
            this.name.setText(text);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("name");
            throw null;
        }
    }

    /**
     * Updates every part of the row, so a reused row can be given a different zone. position and
     * count control only line3. Example: with count 3, positions 0 and 1 show line3 and position 2
     * hides it.
     */
    public final void setZone(Boundary boundary, int position, int count) {
        Intrinsics.checkParameterIsNotNull(boundary, "zone");
        this.zone = boundary;
        setName(boundary.getName());
        setColor(ColorResolver.INSTANCE.resolve(boundary.getColor()));
        BoundaryState state = boundary.getState();
        // Mapping: SKIPPED shows the error icon, COMPLETED shows the checkmark, CURRENT shows only
        // the spinner, and PENDING and NONE show only the circle. Any other value hits default and
        // keeps the previous visibilities. A null state makes the enum switch throw
        // NullPointerException.
        switch (state) {
            case SKIPPED:
                hideProgress();
                hideCircle();
                showSkipped();
                break;
            case PENDING:
                hideProgress();
                showCircle();
                hideStatusImage();
                break;
            case CURRENT:
                showProgress();
                hideCircle();
                hideStatusImage();
                break;
            case COMPLETED:
                hideProgress();
                hideCircle();
                showCompleted();
                break;
            case NONE:
                hideProgress();
                showCircle();
                hideStatusImage();
                break;
            default:
                break;
        }
        // The last item in the list has no connecting line below it.
        if (position == count - 1) {
            // Reached only when position equals count minus one, for example position 2 of 3.
            hideLine3();
        } else {
            showLine3();
        }
    }

    public final void showCircle() {
        if (this.colorImage != null) {
            if (this.colorImage.getVisibility() != View.VISIBLE) {
                this.colorImage.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("colorImage");
        throw null;
    }

    /**
     * The image is set on every call, even when the icon is already visible, because the same view
     * also shows the skipped icon.
     */
    public final void showCompleted() {
        if (this.statusImage != null) {
            if (this.statusImage.getVisibility() != View.VISIBLE) {
                this.statusImage.setVisibility(View.VISIBLE);
            }
            this.statusImage.setImageResource(R.drawable.icn_checkmark_check);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("statusImage");
        throw null;
    }

    /**
     * Visibility is only written when it differs. CURRENT is the only state that shows the
     * spinner.
     */
    public final void showProgress() {
        if (this.progress != null) {
            if (this.progress.getVisibility() != View.VISIBLE) {
                this.progress.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("progress");
        throw null;
    }

    /**
     * Shares statusImage with showCompleted; only the drawable differs.
     */
    public final void showSkipped() {
        if (this.statusImage != null) {
            if (this.statusImage.getVisibility() != View.VISIBLE) {
                this.statusImage.setVisibility(View.VISIBLE);
            }
            this.statusImage.setImageResource(R.drawable.icn_error);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("statusImage");
        throw null;
    }

    /**
     * This form rejects a null AttributeSet; the three-argument form does not check it.
     */
    public ZoneItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attributeSet, "attrs");
        init(context);
    }

    public ZoneItemView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        init(context);
    }

    public ZoneItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        init(context);
    }
}
