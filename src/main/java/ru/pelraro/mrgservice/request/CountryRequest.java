/*
 * Fetches the user's country from the GEO host on a background thread and reports it to a listener
 * on the UI thread. execute skips the request when reachability is not positive. A non-200 status,
 * an empty body, unparsable JSON or any thrown error leaves the country null. Either way, each
 * execute ends with one callback carrying a Country or null, provided a listener was given.
 */
package ru.pelraro.mrgservice.request;

import android.text.TextUtils;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.data.Country;

public class CountryRequest {

    private ResponseListener listener;

    public CountryRequest( ResponseListener listener) {
        this.listener = listener;
    }

    public void execute() {

        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {

                Country country = null;

                final boolean device = MRGSDevice.instance().getReachability() > 0;

                if (device) {
                    MRGSRestClient client = new MRGSRestClient(MRGService.getMRGSHost().getGEO());

                    // Both timeouts are set to 5000 so that the background task does not wait
                    // indefinitely on a slow GEO host.
                    client.setConnectionTimeout(5000);
                    client.setSocketTimeout(5000);

                    try {
                        client.Execute(MRGSRestClient.RequestMethod.GET);

                        if (client.getResponseCode() == 200) {
                            String response = client.getResponse();

                            if (!TextUtils.isEmpty(response)) {
                                MRGSMap map = MRGSJson.mapWithString(response);
                                if (map != null) {
                                    country = Country.fromMap(map);
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        MRGSLog.error("Fail to check user tickets in Example support");
                    }
                }

                onCountryReceived(country);
            }
        });
    }

    private void onCountryReceived(final Country country) {
        // Posting to the UI thread lets the listener touch views, and the null check allows a
        // request without a listener.
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onCountryRequest(country);
                }
            }
        });
    }

    public interface ResponseListener {
        void onCountryRequest(Country country);
    }

}
