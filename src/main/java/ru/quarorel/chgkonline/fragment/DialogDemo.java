/*
 * Offers a choice between two game modes as a pair of tabs, then starts the chosen one. initDialog
 * switches Settings into demo mode, sets the initial tab highlight and attaches the tab listeners.
 * isNewTab is the only state: it drives the highlighting, which tab clicks are ignored, and which
 * theme play passes to checkGame.
 */
package ru.quarorel.chgkonline.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogDemo extends DialogFragment {
	
	
	ThemesResponse.ItemTheme theme_cap;
	
	ThemesResponse.ItemTheme theme_mas;
	
	TextView game_type, game_type_descr;
	
	View new_themes, popular;
	
	
	// ======================================
	// Внутренние поля
	// ======================================
	boolean isNewTab = true;
	// ======================================
	
	
	// ======================================
	// Обработка событий
	// ======================================
	View.OnClickListener onNewThemesClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Clicking the already highlighted new_themes tab (isNewTab false) does nothing.
			// Otherwise it switches to that tab and shows the captain texts.
			if (!isNewTab)
				return;
			
			initFirstTabs();
			game_type.setText(R.string.dialog_demo_captain);
			game_type_descr.setText(R.string.dialog_demo_captain_descr);
		}
	};
	
	View.OnClickListener onPopularClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Ignored while popular is already highlighted (isNewTab true). Otherwise it switches
			// and shows the master texts.
			if (isNewTab)
				return;
			
			initFirstTabs();
			game_type.setText(R.string.dialog_demo_master);
			game_type_descr.setText(R.string.dialog_demo_master_descr);
		}
	};
	// ======================================
	
	
	
	void initDialog() {
		Settings.getInstance(getActivity())
			.setIsDemo(true);
		initFirstTabs();
		
		popular.setOnClickListener(onPopularClick);
		new_themes.setOnClickListener(onNewThemesClick);
	}
	
	void initFirstTabs() {
		// Every call flips the flag and swaps the highlight. Starting from true, the call in
		// initDialog sets it to false and selects new_themes.
		if (isNewTab) {
			isNewTab = false;
			new_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
			popular.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
		} else {
			isNewTab = true;
			new_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
			popular.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
		}
	}
	
	void play() {
		// true means popular is highlighted, so the master theme is played. false plays the
		// captain theme that goes with new_themes.
		if (isNewTab)
			((ActivityMain_)getActivity()).checkGame(theme_mas);
		else
			((ActivityMain_)getActivity()).checkGame(theme_cap);
		// The dialog is dismissed right after checkGame has been called.
		getDialog().dismiss();
	}
	
	void close() {		
		Utils.hideKeyboard(getActivity());
		getDialog().dismiss();;
	}
}
