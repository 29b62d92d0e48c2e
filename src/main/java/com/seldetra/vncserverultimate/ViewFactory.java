/*
 * Static builders for assembling screens in code. Each method creates one widget or layout,
 * applies fixed styling such as an opaque background, fill-parent width or weight 1, and returns
 * it without attaching it. createImageTextButton stacks an image button over a caption that share
 * one click listener. createNumberEditText attaches a PortRangeFilter. No fields are kept, so each
 * call yields a new, independent view.
 */
package com.seldetra.vncserverultimate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

// This factory only adds some utility methods for easier view creation
public final class ViewFactory {

    // Drawable showing presssrc while pressed and enabledsrc otherwise
    public static StateListDrawable createPressableDrawable(Drawable enabledsrc, Drawable presssrc) {
        StateListDrawable bg = new StateListDrawable();
        // A negative state id means that state must be off, so the second entry applies whenever
        // the view is not pressed.
        bg.addState(new int[] {android.R.attr.state_pressed}, presssrc);
        bg.addState(new int[] { -android.R.attr.state_pressed }, enabledsrc);
        return bg;
    }
    
    public static CheckBox createCheckBox(Context context, String text, boolean checked) {
    	CheckBox checkbox = new CheckBox(context);
    	checkbox.setText(text);
    	checkbox.setChecked(checked);
    	return checkbox;
        
    }
    
    public static EditText createNumberEditText(Context context, int value, int minvalue) {
    	EditText editText = new EditText(context);
    	editText.setText(value + "");
    	editText.setSingleLine();
    	editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// Alpha 255 makes the default background fully opaque.
    	editText.getBackground().setAlpha(255);
        // The filter is set after the text, so the starting value is not checked; later edits keep
        // only integers from minvalue to 999999.
        editText.setFilters(new InputFilter[]{new PortRangeFilter(minvalue)});
        return editText;
    }

    public static LinearLayout createVerticalLayout(Context context) {
    	LinearLayout layout = new LinearLayout(context);  // main view (vertical)
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }
    
    public static LinearLayout createImageTextButton(Context context, String title, int notClickedImageRid, int clickImageRid, View.OnClickListener onClickListener) {

    	LinearLayout myButtonView;
        // The params object is shared, so the zero margins set below still apply after
        // setLayoutParams.
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	myButtonView = new LinearLayout(context);
    	myButtonView.setOrientation(LinearLayout.VERTICAL);
    	myButtonView.setLayoutParams(params);
        params.setMargins(0, 0, 0, 0);
    	myButtonView.setPadding(0,0,0,0);

    	ImageButton ib = new ImageButton(context);
		// Fixed id 101, the same one createButton uses.
		ib.setId(101);
		// Fills the column's width, and weight 1 gives the image any spare height in the vertical
		// layout.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        lp1.setMargins(0, 0, 0, 0);
        lp1.gravity=Gravity.CENTER_VERTICAL;
		ib.setLayoutParams(lp1);
		ib.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ib.getBackground().setAlpha(0); // transparent button background

		// Same pressed and not-pressed selection as createPressableDrawable, set as the image, so
		// the picture swaps on press while the background stays invisible.
		StateListDrawable bg = new StateListDrawable();
		Drawable pressed = context.getResources().getDrawable(clickImageRid);
		bg.addState(new int[] {android.R.attr.state_pressed}, pressed);
		bg.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(notClickedImageRid));
		ib.setImageDrawable(bg);
    	ib.setPadding(0,0,0,0);
		ib.setOnClickListener(onClickListener);

		TextView tv = new TextView(context);
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		// The caption gets the same listener, so a tap on the text acts like a tap on the image.
		tv.setOnClickListener(onClickListener);
		tv.setPadding(0, 0, 0, 0);

    	myButtonView.addView(ib);
    	myButtonView.addView(tv);

    	return myButtonView;
    }
     
    public static Spinner createSpinner(Context context, String[] items) {
    	Spinner spinner = new Spinner(context);

        // The platform's simple item layouts draw the closed spinner and its drop-down rows, and
        // the items array is the only data.
        ArrayAdapter adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    public static TextView createTextView(Context context, String text) {
    	TextView tv = new TextView(context);
    	tv.setText(text);
        return tv;
    }


    public static LinearLayout createHorizontalLayout(Context context) {
         LinearLayout layout = new LinearLayout(context);
         LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
 				LinearLayout.LayoutParams.FILL_PARENT,
 				LinearLayout.LayoutParams.WRAP_CONTENT);
 		layout.setLayoutParams(lp1);
         layout.setOrientation(LinearLayout.HORIZONTAL);

          return layout;
    }
    
    public static TextView createTitleTextView(Context context, String text) {
        TextView tv = new TextView(context);
        // getTextSize returns pixels, so the new size is set in pixels too: a default of 28 px
        // becomes 32 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize()+4);
        tv.setText(text);
        return tv;
    }
    
    public static EditText createEditText(Context context, String text) {
    	EditText editText = new EditText(context);
    	// Concatenating with an empty string turns a null text into the word "null".
    	editText.setText(text + "");
    	editText.setSingleLine();
    	editText.getBackground().setAlpha(255);
        return editText;
    }

    public static LinearLayout createBackgroundLayout(Context context) {
    	LinearLayout longButtonBgView = new LinearLayout(context);
        // A 1-pixel base width plus weight 1 lets this black block share leftover space with the
        // other weighted children of a horizontal row.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				1, LinearLayout.LayoutParams.FILL_PARENT, 1f);
        lp2.setMargins(0, 0, 0, 0);
        longButtonBgView.setLayoutParams(lp2);
    	longButtonBgView.setBackgroundColor(Color.BLACK);
        return longButtonBgView;
    }
    
    public static Button createHiddenButton(Context context) {
        Button b = new Button(context);
        b.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // INVISIBLE keeps the button's space in the layout, so with weight 1 it takes a slot like
        // a real button without being seen.
        b.setText("temp");
        b.getBackground().setAlpha(255);
        b.setVisibility(View.INVISIBLE);
        return b;
  }
    
    public static Button createButton(Context context) {
        Button b = new Button(context);
        // Full width with weight 1 lets several such buttons in one row split its width equally.
        b.setId(101);
        b.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        b.getBackground().setAlpha(255);
        return b;
    }
    
    public static ScrollView createScrollView(Context context) {
    	ScrollView scrollview = new ScrollView(context);
    	return scrollview;
    }
  
}
