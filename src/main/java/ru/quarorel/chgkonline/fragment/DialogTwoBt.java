/*
 * Two-button dialog whose title, description and labels come from fields, falling back to the
 * platform OK and Cancel labels when a label is empty. ok and close report BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to the optional listener before dismissing; cancel just calls close.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class DialogTwoBt extends DialogFragment {

	DialogInterface.OnClickListener mListener;
	
	public void setListener(
			DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	
	String title;
	
	String descr;
	
	String button;
	
	String buttonSecond;
	
	boolean no_buttons;
	
	
	TextView title_text;

	TextView text;

	Button ok;
	
	Button cancel;

	View close;
	
	void initDialog(){
		
		title_text.setText(title);
		// An empty or null title hides the title view rather than leaving a blank line.
		if(TextUtils.isEmpty(title))
			    title_text.setVisibility(View.GONE);
		
		text.setText(descr);
		if(TextUtils.isEmpty(button))					
			ok.setText(android.R.string.ok);
		else
			ok.setText(button);
		if(TextUtils.isEmpty(buttonSecond))					
			cancel.setText(android.R.string.cancel);
		else
			cancel.setText(buttonSecond);
		
		// no_buttons hides ok, cancel and close together, so none of the three controls is
		// visible.
		if(no_buttons){
			ok.setVisibility(View.GONE);
			close.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
		}
		
		
	}
	
	void ok(){
		if(mListener!=null){
			mListener.onClick(new DialogInterface(){

				@Override
				public void cancel() {
				}

				@Override
				public void dismiss() {
				}}, DialogInterface.BUTTON_POSITIVE );
		}	
		// If getDialog() returns null, the NullPointerException is caught and the method ends
		// quietly; the listener has already been told.
		try{
			getDialog().dismiss();
		}catch (NullPointerException e) {			
		}
		
	}
	
	/**
	 * cancel reports BUTTON_NEGATIVE exactly as close does.
	 */
	void cancel(){
		close();
	}
	

	void close(){		
		if(mListener!=null){
			mListener.onClick(new DialogInterface(){

				@Override
				public void cancel() {
				}

				@Override
				public void dismiss() {
				}}, DialogInterface.BUTTON_NEGATIVE );
		}
		try{
			getDialog().dismiss();
		}catch (NullPointerException e) {			
		}
	}
	
}
