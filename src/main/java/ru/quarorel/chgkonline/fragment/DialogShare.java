/*
 * Shows a score from the point argument with share and close actions; the image to share is read
 * from the static Settings.mShareLa, which is cleared when the dialog is dismissed.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogShare extends DialogFragment{
	
	TextView point;
	
	View content_to_share;
	
	View for_android_4;

	void initDialog(){
		point.setText(this.getArguments().getString("point"));
		// Above SDK 18 the for_android_4 view is hidden; on 18 and below it stays as laid out.
		if(Build.VERSION.SDK_INT > 18){
			for_android_4.setVisibility(View.GONE);
		}
	}
	
	void close(){
		Utils.hideKeyboard(getActivity());
		getDialog().dismiss();
	}

	
	void shareClick(){
		Bitmap bitmap_for_share = Settings.mShareLa;
		Utils.shareVD(getActivity(), bitmap_for_share);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cleared before super.onDismiss so the shared bitmap is not held after the dialog goes; a
		// shareClick after this would pass null.
		Settings.mShareLa = null;
		super.onDismiss(dialog);
	}
	
}
