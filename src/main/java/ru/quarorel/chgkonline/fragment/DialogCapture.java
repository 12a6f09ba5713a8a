/*
 * Shows an image loaded from url and collects the text typed for it. It then resubmits the stored
 * social login request with that text. save checks the entry and calls updateName, which picks the
 * anonymous or the regular login call from Settings and passes the result to onLoginResponse. url,
 * request and the views must be set before initDialog or save runs.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityLoginClub_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.SocialLoginRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.LoginResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogCapture extends DialogFragment {

	
	String url;
	
	SocialLoginRequest request;
	
	EditText name;
	
	TextView label;
	
	ImageView image;
	
	
	void initDialog() {
		Picasso.with(getActivity()).load(url).into(image);
	}
	
	void save() {
		// Whitespace-only input counts as empty and shows an alert instead of sending a request.
		// Only the trimmed text is sent.
		if (!name.getText().toString().trim().isEmpty()) {
			Utils.showProgress(getActivity());
			request.text = name.getText().toString().trim();
			updateName(request);
		} else
			Utils.showAlert(getActivity(), R.string.error, R.string.dialog_capcha_text);
	}
	
	void updateName(SocialLoginRequest request) {
		// The request call returns its response directly and blocks while it waits. DialogCapture_
		// runs this method on a background thread and posts onLoginResponse back to the UI thread.
		LoginResponse response = Settings.getInstance().getIsAnonymous() ?
				RequestManager.getInstance().loginSocialAnonimus(request) : 
					RequestManager.getInstance().loginSocial(request);
		onLoginResponse(response);
	}
	
	void onLoginResponse(LoginResponse response) {
		Utils.hideProgress();
		// A null response is treated as a network failure and offers a retry. A non-null
		// response is passed to the login activity, and a successful one closes the dialog.
		if (response != null) {
			((ActivityLoginClub_)getActivity()).onLoginResponse(response, "", request);
			// An unsuccessful response leaves the dialog open, so the user can type the text
			// again.
			if (response.success)
				close();
		} else {
			
			Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProgress(getActivity());
					// The retry resends the same request object, which still holds the last
					// trimmed text.
					updateName(request);
				}
			});
		}
	}
	
	void onUpdated(AccountResponse response) {
		Utils.hideProgress();
		
		// A null response and success false both lead to the network-error prompt, whose retry
		// resends request through updateName.
		if (response != null && response.success) {
			Utils.onSetNewName();
			response.saveAccountInfo(getActivity());
			
			((ActivityMain_)getActivity()).initName();
			close();
		} else
			Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProgress(getActivity());
					updateName(request);
				}
			});
	}
	
	void close() {		
		Utils.hideKeyboard(getActivity());
		getDialog().dismiss();;
	}
}
