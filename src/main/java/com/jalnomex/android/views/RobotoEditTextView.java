/*
 * An EditText that loads a Roboto asset font picked by an integer attribute, in the same way as
 * the button and text view. Values 0, 1 and 2 select the regular, light and bold names, and the
 * code-only constructor uses 0. The loaded typeface is also stored in a field and applied again
 * each time the view is attached to a window.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalnomex.android.AttrIds;
import com.jalnomex.android.R;

public class RobotoEditTextView extends EditText{

    /**
     * Holds the loaded font. It stays null in edit mode or when the attribute value is not 0, 1 or
     * 2.
     */
    private Typeface typeface;

	public RobotoEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.Styleables.RobotoView, 0, 0);

		try {
			// An unset attribute gives -1, so no font is loaded and the field stays null.
			int typefaceValue = attributeArray.getInt(0, -1);
			setTypeFace(context, typefaceValue);
		} finally {
			attributeArray.recycle();
		}
	}

	public RobotoEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.Styleables.RobotoView, 0, 0);

		try {
			int typefaceValue = attributeArray.getInt(0, -1);
			setTypeFace(context, typefaceValue);
		} finally {
			attributeArray.recycle();
		}
	}

	public RobotoEditTextView(Context context) {
		super(context);
		setTypeFace(context, 0);
	}

	private void setTypeFace(Context context, int typefaceValue) {
		// Returning early in the layout editor leaves the typeface field null, so
		// onAttachedToWindow reapplies nothing.
		if (isInEditMode()) return;

		String fontPath = null;

		switch (typefaceValue) {
			case 0:
				fontPath = context.getResources().getString(R.string.font_roboto);
				break;

			case 1:
				fontPath = context.getResources().getString(R.string.font_roboto_light);
				break;

			case 2:
				fontPath = context.getResources().getString(R.string.font_roboto_bold);
				break;

			default:
				break;
		}

		if(fontPath!=null) {
			// Kept in the field rather than a local so the same Typeface object can be reapplied
			// later.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".ttf");
			setTypeface(typeface);
		}
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach applies the constructor's font again, replacing any typeface set on the view
        // since construction.
        if(typeface!=null)
            setTypeface(typeface);
    }
}
