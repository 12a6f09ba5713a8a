/*
 * Runs the promo-code flow. enter() checks the typed code, and onCheckPromo asks the user to
 * confirm. On confirmation activatePromo sends the code, onActivatePromo reports success, and then
 * getAccount reloads the account before onGetAccount returns to the main fragment. Each request is
 * paired with a result handler: progress is shown before the request and hidden at the start of
 * the handler. A null response means a network error; an unsuccessful response or one with no
 * result means an invalid code.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.PromoResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class FragmentPromo extends Fragment
{

    /**
     * Bound in FragmentPromo_.onViewChanged and set to null in its onDestroyView.
     */
    EditText edit;

    public FragmentPromo()
    {
    }

    void activatePromo(String s)
    {
        // Passes the response, which may be null, straight to onActivatePromo.
        onActivatePromo(RequestManager.getInstance().activatePromo(s));
    }

    void checkPromo(String s)
    {
        onCheckPromo(RequestManager.getInstance().checkPromo(s));
    }

    void enter()
    {
        // An empty field does nothing: no progress indicator and no request.
        if (!TextUtils.isEmpty(edit.getText()))
        {
            Utils.showProgress(getActivity());
            checkPromo(edit.getText().toString());
        }
    }

    void getAccount()
    {
        // Uses the stored user id and auth info from Settings.
        onGetAccount(RequestManager.getInstance().getAccount(Settings.getInstance().getUserId(), Settings.getInstance().getAutoInfo()));
    }

    /**
     * Casts the host to ActivityMain_; any other host activity throws ClassCastException here.
     */
    void init()
    {
        ((ActivityMain_)getActivity()).setTitle(getString(R.string.promo_code));
    }

    void onActivatePromo(PromoResponse promoresponse)
    {
        Utils.hideProgress();
        // Branch order: a null response gives a network error, a failed response or one with no
        // result gives the invalid-code alert, and only a success with a result reaches the
        // confirmation.
        if (promoresponse != null)
        {
            if (promoresponse.success && promoresponse.result != null)
            {
                Utils.showAlert(getActivity(), R.string.promo_activate_title, getString(R.string.promo_activate_message, new Object[] {
                    promoresponse.result.name
                }), R.string.back_to_game, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int i)
                    {
                        // -1 is DialogInterface.BUTTON_POSITIVE. Only that button reloads the
                        // account.
                        if (i == -1)
                        {
                            Utils.showProgress(getActivity());
                            getAccount();
                        }
                    }

                });
                return;
            } else
            {
                Utils.showAlert(getActivity(), R.string.promo_error_title, R.string.promo_error_message);
                return;
            }
        } else
        {
            Utils.showNetworkError(getActivity());
            return;
        }
    }

    void onCheckPromo(PromoResponse promoresponse)
    {
        Utils.hideProgress();
        if (promoresponse != null)
        {
            if (promoresponse.success && promoresponse.result != null)
            {
                Utils.showTwoBT(getActivity(), getString(R.string.promo_title), getString(R.string.promo_message, new Object[] {
                    promoresponse.result.name
                }), getString(R.string.activate), getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int i)
                    {
                        // Positive button only. The code is read from the field again at this
                        // moment and passed to activatePromo.
                        if (i == -1)
                        {
                            Utils.showProgress(getActivity());
                            activatePromo(edit.getText().toString());
                        }
                    }

                });
                return;
            } else
            {
                Utils.showAlert(getActivity(), R.string.promo_error_title, R.string.promo_error_message);
                return;
            }
        } else
        {
            Utils.showNetworkError(getActivity());
            return;
        }
    }

    void onGetAccount(AccountResponse accountresponse)
    {
        Utils.hideProgress();
        if (accountresponse != null)
        {
            // Account info is saved before switching to the main fragment.
            accountresponse.saveAccountInfo(getActivity());
            ((ActivityMain_)getActivity()).switchContent(FragmentMain_.builder().build());
            return;
        } else
        {
            // On failure the retry button calls getAccount again.
            Utils.showNetworkErrorRetry(getActivity(), new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialoginterface, int i)
                {
                    getAccount();
                }

            });
            return;
        }
    }
}
