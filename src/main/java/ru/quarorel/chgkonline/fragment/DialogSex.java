/*
 * Shows a number picker of sex labels and hands the chosen index back on OK; day_picker and
 * sex_array must both be set before initViews fills the picker, and onOkClick reads its current
 * value.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;

import ru.quarorel.chgkonline.activity.ActivityChangeProfile_;
import ru.quarorel.chgkonline.widget.ExtendedNumberPicker;

/**
 * Picker dialog whose OK choice is passed as the selected index to initSex of the target FragmentSettings
 * (inside ActivityMain_), else of ActivityChangeProfile_.
 */
public class DialogSex extends DialogFragment {		

	ExtendedNumberPicker day_picker;
	
	String[] sex_array;
			
	void onOkClick() {		
		// The target fragment takes priority; otherwise the host activity is cast to
		// ActivityChangeProfile_, which throws ClassCastException under any other activity.
		if (getTargetFragment() instanceof FragmentSettings) ((FragmentSettings) getTargetFragment()).initSex(day_picker.getValue());
		else ((ActivityChangeProfile_)getActivity()).initSex(day_picker.getValue());
		dismiss();
	}
	
	// Recolours the picker's selection divider through its private field
	private void setDividerColor(NumberPicker picker, int color) {
	    // Looks the field up by name; if mSelectionDivider is absent on the running platform, the
	    // loop ends and the divider keeps its colour.
	    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
	    for (Field pf : pickerFields) {
	        if (pf.getName().equals("mSelectionDivider")) {
	            pf.setAccessible(true);
	            try {
	                pf.set(picker, new ColorDrawable(color));
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            } catch (Resources.NotFoundException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            }
	            break;
	        }
	    }
	}
	
	void initViews() {
		setDividerColor(day_picker,Color.parseColor("#e51e43"));
		
		// Displayed values map index to label, so initSex receives an index into sex_array, for
		// example 1 when the second label is chosen.
		day_picker.setDisplayedValues(sex_array);
		day_picker.setValue(0);
		day_picker.setMaxValue(sex_array.length-1);
	}	
}
