/*
 * Swaps the selection-divider drawable on the hour, minute and AM/PM spinners inside the platform
 * TimePicker. It does this through reflection on internal view ids and on NumberPicker's private
 * divider field. Each constructor runs the swap after super has built the picker's child views, so
 * the lookups can find them.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.fenvarex.appdetox.dinnertime.R;

import java.lang.reflect.Field;

public class CustomTimePicker extends TimePicker {
	
	
	public CustomTimePicker(Context context) {
		
		super(context);

		setSelectionDividerDrawable(R.drawable.numberpicker_selection_divider);
	}

    public CustomTimePicker(Context context, AttributeSet attrs) {
    	
        super(context, attrs);

        setSelectionDividerDrawable(R.drawable.numberpicker_selection_divider);
    }
    
    public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {

    	super(context, attrs, defStyle);

        setSelectionDividerDrawable(R.drawable.numberpicker_selection_divider);
    }
    
    
    /**
     * Every reflective step swallows its exceptions, including the NullPointerException of a step
     * whose input an earlier step could not find (a picker in clock mode has no hour, minute or
     * AM/PM spinner; newer Android hides mSelectionDivider). A step that fails leaves its variable
     * null, and the step after it runs anyway.
     */
    public void setSelectionDividerDrawable(int resId) {
    	
        Class<?> idClass = null, numberPickerClass = null;
        
        Field timeHour = null, timeMinute = null, timeAmPm = null, selectionDivider = null;
        NumberPicker hourPicker = null, minutePicker = null, amPmPicker = null;
        
        try {
        	
            // Internal platform view ids are public static int fields of this nested class; their
            // values are read below to find the child pickers by id.
            idClass = Class.forName("com.android.internal.R$id");
            
        } catch (ClassNotFoundException e) {}
        
        try {
        	
			timeHour = idClass.getField("hour");
			
		} catch (NoSuchFieldException | NullPointerException e) {}
        
        try {
        	
			// getInt(null) reads the static id field, and findViewById searches this picker's own
			// children for that id before the result is cast to NumberPicker.
			hourPicker = (NumberPicker) findViewById(timeHour.getInt(null));
			
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException | NullPointerException e) {}
        
        try {
        	
			timeMinute = idClass.getField("minute");
			
		} catch (NoSuchFieldException | NullPointerException e) {}
        
        try {
        	
			minutePicker = (NumberPicker) findViewById(timeMinute.getInt(null));
			
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException | NullPointerException e) {}
     
        try {
        	
            timeAmPm = idClass.getField("amPm");
            
        } catch (NoSuchFieldException | NullPointerException e) {}

        try {
        	
            amPmPicker = (NumberPicker) findViewById(timeAmPm.getInt(null));
        
        } catch (IllegalArgumentException e) {} catch (IllegalAccessException | NullPointerException e) {}
     
        try {
        	
            numberPickerClass = Class.forName("android.widget.NumberPicker");
            
        } catch (ClassNotFoundException e) {}
        
        try {
        	
			// getDeclaredField is used because the divider field is private, and getField only
			// finds public fields.
			selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
			
		} catch (NoSuchFieldException | NullPointerException e) {}
      
        try {

        	// Without setAccessible, the writes below would throw IllegalAccessException on the
        	// private field.
        	selectionDivider.setAccessible(true);
            // Each write calls getDrawable separately. All three writes share one try, so a null
            // picker makes Field.set throw NullPointerException and skips every write after it. A
            // null hourPicker therefore leaves all three spinners unchanged, while a null
            // amPmPicker still lets the hour and minute dividers change.
            selectionDivider.set(hourPicker, getResources().getDrawable(resId));
            selectionDivider.set(minutePicker, getResources().getDrawable(resId));
            selectionDivider.set(amPmPicker, getResources().getDrawable(resId));
            
		} catch (IllegalArgumentException e) {
		} catch (Resources.NotFoundException e) {
		} catch (IllegalAccessException | NullPointerException e) {}
    }
}
