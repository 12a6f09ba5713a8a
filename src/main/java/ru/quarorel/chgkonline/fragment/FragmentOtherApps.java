/*
 * Lists app banners taken from the main activity's mBanners and forwards a tapped banner to the
 * advertising service's click handling. initFragment must run after list is bound, and
 * list(position) relies on the adapter's items being NativeAppwallBanner objects.
 */
package ru.quarorel.chgkonline.fragment;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.adapter.AdapterOtherApps;
import ru.quarorel.chgkonline.utils.Utils;
import ru.pelraro.mrgservice.MRGSAdvertising;

public class FragmentOtherApps extends Fragment {


    ListView list;

    AdapterOtherApps adapterOtherApps;

    void initFragment(){

        Utils.logEvent("openScreenOtherApps");

        ((ActivityMain_)getActivity()).setTitle(R.string.other_apps);

        adapterOtherApps = new AdapterOtherApps(getActivity());
        adapterOtherApps.addAll(((ActivityMain_)getActivity()).mBanners);

        list.setAdapter(adapterOtherApps);

    }

    /**
     * position indexes the adapter, which holds the banners in mBanners order.
     */
    void list(int position){
        NativeAppwallBanner banner = (NativeAppwallBanner)adapterOtherApps.getItem(position);
        MRGSAdvertising.getLastInstance().handleBannerClick(banner);
    }

}
