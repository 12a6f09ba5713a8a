/*
 * Checks the typed address, then sends a recovery request and reports the outcome. A network
 * error, a sent notice that also closes the dialog, or the server's error message, which leaves
 * the dialog open for another try.
 */
package ru.quarorel.chgkonline.fragment;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.RecoveryRequest;
import ru.quarorel.chgkonline.server.model.response.RecoveryResponse;
import ru.quarorel.chgkonline.utils.Utils;

/**
 * "Forgot your password?": asks the server to send a reset link to the entered e-mail.
 */
public class DialogRemember extends DialogFragment {

    EditText email;

    void send() {
        // Trimmed, so stray spaces around the address do not fail validation.
        String address = email.getText().toString().trim();
        // An invalid address marks the field and sends nothing.
        if (!Utils.isEmailValid(address)) {
            email.setError(getString(R.string.error_field));
            return;
        }
        Utils.hideKeyboard(getActivity());
        Utils.showProgress(getActivity());
        recoverEmail(address);
    }

    void close() {
        Utils.hideKeyboard(getActivity());
        dismiss();
    }

    void recoverEmail(String email) {
        RecoveryRequest request = new RecoveryRequest();
        request.email = email;
        onRecoverResponse(RequestManager.getInstance().recoveryPass(request));
    }

    void onRecoverResponse(RecoveryResponse response) {
        // Progress is closed first so it goes away whichever branch follows.
        Utils.hideProgress();
        if (response == null) {
            Utils.showNetworkError(getActivity());
        } else if (response.success) {
            Utils.showAlert(getActivity(), R.string.restore_sent);
            dismiss();
        } else {
            Utils.showAlert(getActivity(), R.string.restore_error, response.error_message);
        }
    }
}
