/*
 * An edit text for passwords with an eye icon at its end. Tapping the icon flips visible, and
 * setup then switches between plain and masked text, picks the icon and keeps the cursor at the
 * end. init reads the strike-through option from XML attributes, prepares the two icons and saves
 * the hint before the first setup call. Because visible starts false, the field starts masked.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.R;
import com.jalnomex.android.StyleableAttrs;
import com.jalnomex.android.utils.StringUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Edit text view to show toggle view of password between plain text and star.
 */
public final class PasswordView extends AppCompatEditText {

    public static final Companion Companion;

    private Drawable eye;

    private Drawable eyeWithStrike;

    private Typeface myTypeface;

    private boolean visible;

    private boolean useStrikeThrough;

    /**
     * The static block leaves both this and VISIBLITY_DISABLED at 255, which is full opacity.
     */
    private static int VISIBILITY_ENABLED = 255;

    private static int VISIBLITY_DISABLED = 255;

    private CharSequence hintText;

    public PasswordView(Context context) {
        super(context);
        init(null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.PasswordView, 0, 0);

            try {
                // Index 0 of the styled attribute array is read as the strike-through flag.
                // recycle is in finally so the array is returned even if the read throws.
                useStrikeThrough = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }

        Context context = getContext();
        Drawable drawable = context.getResources().getDrawable(com.jalnomex.android.R.drawable.icn_conceal);
        // mutate gives this view its own drawable state, so the alpha changes below do not affect
        // other uses of the same icon resource.
        eye = drawable.mutate();
        eyeWithStrike = context.getResources().getDrawable(com.jalnomex.android.R.drawable.icn_reveal).mutate();
        eyeWithStrike.setAlpha(VISIBILITY_ENABLED);
        // The hint is saved here, before setup adds the text watcher that switches between this
        // hint and an empty one.
        hintText = getHint();
        setup();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent != null && getCompoundDrawables() != null && getCompoundDrawables().length >= 3) {
            // Only ACTION_UP counts, so the toggle fires once when the finger is lifted.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // getLeft plus the touch x is compared with getRight minus the end icon's width,
                // so only a strip at the right edge toggles: with left 40, right 440 and an icon
                // 48 wide the limit is 392, and a touch at x 360 gives 400, which toggles.
                float touchX = getLeft() + motionEvent.getX();
                int right = getRight();
                Drawable drawable = getCompoundDrawables()[2];
                if (touchX >= right - drawable.getBounds().width()) {
                    visible = !visible;
                    setup();
                    invalidate();
                }
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void setInputType(int type) {
        // super.setInputType can replace the typeface, for example with monospace for password
        // types, so the typeface is saved before the call and set again after it.
        myTypeface = getTypeface();
        super.setInputType(type);
        setTypeface(myTypeface);
    }

    public final void setUseStrikeThrough(boolean useStrikeThrough) {
        // The new value takes effect the next time setup runs, such as on the next toggle.
        this.useStrikeThrough = useStrikeThrough;
    }

    protected final void setup() {
        if (visible) {
            setTransformationMethod(new SingleLineTransformationMethod());
            Editable text = getText();
            setSelection(text.length());
        } else {
            setTransformationMethod(new PasswordTransformationMethod());
            Editable text = getText();
            setSelection(text.length());
        }
        // The struck icon shows only when strike-through is on and the text is masked; in every
        // other case the plain eye shows.
        Drawable drawable = useStrikeThrough && !visible ? eyeWithStrike : eye;
        Drawable[] compoundDrawables = getCompoundDrawables();
        // The start, top and bottom drawables are kept. Only the end drawable (index 2) is
        // replaced, and onTouchEvent hit-tests that one.
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3]);
        eye.setAlpha((!visible || useStrikeThrough) ? VISIBLITY_DISABLED : VISIBILITY_ENABLED);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Sets the saved hint while the text is non-empty, and an empty hint when the text
                // is empty.
                setHint(StringUtils.INSTANCE.isNotEmpty(editable.toString()) ? hintText : "");
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }

    public static final class Companion {
        /* synthetic */ public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    static {
        VISIBILITY_ENABLED = (int) 255.0f;
        VISIBLITY_DISABLED = (int) 255.0f;
        Companion = new Companion(null);
        // The two alpha values end equal, so the eye's alpha is 255 in both branches of setup.
        VISIBLITY_DISABLED = VISIBILITY_ENABLED;
    }
}
