/*
 * Takes a new name from the user, sends it as an account update and, on success, stores the
 * returned account and refreshes the name shown by ActivityMain_. save validates the input, and
 * updateName sends the request and passes the response it gets back to onUpdated. onUpdated either
 * closes the dialog or offers a retry.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateNameRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogName extends DialogFragment
{
    EditText name;

    TextView label;

    void initDialog()
    {
        // Sets the isName flag in Settings as soon as the dialog is set up, whether or not a name
        // is saved later.
        Settings.getInstance(getActivity()).setIsName(true);
        label.setText(getString(R.string.dialog_name_descr, Settings.getInstance(getActivity()).getUserName()));
    }

    void save()
    {
        // The input is trimmed first, so a field holding only spaces counts as empty and shows the
        // empty-name alert instead of sending a request.
        if (!name.getText().toString().trim().isEmpty())
        {
            Utils.showProgress(getActivity());
            updateName(name.getText().toString().trim());
        }
        else
            Utils.showAlert(getActivity(), R.string.error, R.string.empty_name);

    }

    void updateName(String name)
    {
        AccountUpdateNameRequest request = new AccountUpdateNameRequest();
        request.username = name;
        // Sends the user id and the getAutoInfo() value from Settings; a null response is treated
        // by onUpdated as a failure.
        AccountResponse response = RequestManager.getInstance().updateAccount(Settings.getInstance(getActivity()).getUserId(), request, Settings.getInstance(getActivity()).getAutoInfo());
        onUpdated(response);
    }

    void onUpdated(AccountResponse response)
    {
        Utils.hideProgress();
        if (response != null && response.success)
        {
            Utils.onSetNewName();
            // The account is saved before initName is called on the host, which must be an
            // ActivityMain_ for the cast on the next line.
            response.saveAccountInfo(getActivity());
            ((ActivityMain_) getActivity()).initName();
            close();
        }
        else
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    Utils.showProgress(getActivity());
                    // Here name is the EditText field, not the parameter of updateName, so the
                    // retry sends whatever the field holds now, trimmed.
                    updateName(name.getText().toString().trim());
                }
            });
    }

    void close()
    {
        Utils.hideKeyboard(getActivity());
        getDialog().dismiss();
    }
}
