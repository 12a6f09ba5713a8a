/*
 * Counts down to a restore time while the dialog is resumed, redrawing the text every 500 ms. It
 * refreshes ActivityMain_ when the shown time reaches 0:00:00 or the timer finishes. onResume
 * starts the CountDownTimer and onPause cancels it, so ticks only arrive between them. OK and
 * close report BUTTON_POSITIVE or BUTTON_NEGATIVE to the optional listener, then dismiss the real
 * dialog.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogToNextGame extends DialogFragment {
	
	DialogInterface.OnClickListener mListener;
	
	public void setListener(
			DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	String title;
	
	String descr;
	
	String button;
	
	 CountDownTimer timer;

	 TextView title_text;

	 TextView text;

	 Button ok;
	
		void initDialog(){
			ok.setText(android.R.string.ok);
			
			title_text.setText(R.string.dialog_to_game_restore);
			
			text.setText(Utils.getTimeToRestore(Utils.getTimeToRestoreLong()));
		}
		
		@Override
		public void onResume() {
			super.onResume();
			long time=Utils.getTimeToRestoreLong();
			long currentTime = System.currentTimeMillis();
			
			// Each tick ignores millisUntilFinished and re-reads the restore time from Utils, so
			// the text follows Utils rather than this timer's own count.
			timer = new CountDownTimer(time+currentTime, 500) {
	            public void onTick(long millisUntilFinished) {	                
	                textUpdate();
	            }

	            // Casts the host to ActivityMain_, so this dialog must be shown from that
	            // activity.
	            public void onFinish() {
	                ((ActivityMain_)getActivity()).refresh();
	            }
	        }.start();
		}
		
		@Override
		public void onPause() {
			// timer is still null if onPause comes before any onResume has created it.
			if(timer!=null)
				timer.cancel();
			super.onPause();
		}
		
		void textUpdate() {
			text.setText(Utils.getTimeToRestore(Utils.getTimeToRestoreLong()));
			// Compares the formatted text, so the close path runs only when Utils formats zero as
			// exactly 0:00:00.
			if("0:00:00".equals(text.getText().toString())){
				timer.cancel();
				Utils.showProgress(getActivity());
				((ActivityMain_)getActivity()).refresh();
				getDialog().dismiss();
			}			
		}	

		
		void ok(){
			if(mListener!=null){
				// The listener gets a DialogInterface whose cancel and dismiss do nothing; the
				// real dialog is dismissed below.
				mListener.onClick(new DialogInterface(){

					@Override
					public void cancel() {
					}

					@Override
					public void dismiss() {
					}}, DialogInterface.BUTTON_POSITIVE );
			}
				
			getDialog().dismiss();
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
			getDialog().dismiss();
		}
	
}
