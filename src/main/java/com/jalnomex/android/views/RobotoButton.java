/*
 * A Button whose font is a Roboto asset picked by an integer attribute. The two XML constructors
 * read the first RobotoView styleable entry and pass it to setTypeFace. The code-only constructor
 * passes 0. Values 0, 1 and 2 map to the regular, light and bold name strings, and any other value
 * keeps the default typeface.
 */
package com.jalnomex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalnomex.android.AttrIds;
import com.jalnomex.android.R;

public class RobotoButton extends Button {

	public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The styled attributes are recycled in finally, so they are released even if loading the
		// font throws.
		TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.Styleables.RobotoView, 0, 0);

		try {
			// When the attribute is absent the value is -1, which hits the default branch and sets
			// no font.
			int typefaceValue = attributeArray.getInt(0, -1);
			setTypeFace(context, typefaceValue);
		} finally {
			attributeArray.recycle();
		}
	}

	public RobotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.Styleables.RobotoView, 0, 0);

		try {
			int typefaceValue = attributeArray.getInt(0, -1);
			setTypeFace(context, typefaceValue);
		} finally {
			attributeArray.recycle();
		}
	}

	public RobotoButton(Context context) {
		super(context);
		setTypeFace(context, 0);
	}

	private void setTypeFace(Context context, int typefaceValue) {

		// Skipped in the layout editor, where the font assets are not loaded.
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
			// The string resource holds only the file name, so the folder and the .ttf extension
			// are added here.
			Typeface tface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath + ".ttf");
			setTypeface(tface);
		}
	}

}
