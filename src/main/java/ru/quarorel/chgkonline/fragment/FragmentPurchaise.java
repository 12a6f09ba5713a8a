/*
 * Shows purchasable products in a pull-to-refresh list. onResume shows progress and calls
 * loadProducts, which passes the server's product response to refresh. refresh then decides what
 * to show, using the host activity's sorted product list and its load flag. A pull-to-refresh asks
 * the activity to reload rather than loading here. getProduct matches an item from the purchase
 * service to a product from the last response.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.adapter.AdapterPurchaise;
import ru.quarorel.chgkonline.model.Product;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.GetProductsResponse;
import ru.quarorel.chgkonline.utils.Utils;
import ru.pelraro.mrgservice.MRGSPurchaseItem;

public class FragmentPurchaise extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Created on the first successful refresh and reused afterwards, being cleared and refilled
     * each time.
     */
    AdapterPurchaise adapterPurchaise;
    ListView list;
    /**
     * Last response given to refresh; getProduct searches its objects.
     */
    GetProductsResponse mGetProductsResponse;
    SwipeRefreshLayout swiperefresh;

    public FragmentPurchaise()
    {
    }

    /**
     * Needs swiperefresh bound and the host to be ActivityMain_, or this call fails.
     */
    void initFragment()
    {
        ((ActivityMain_)getActivity()).setTitle(R.string.menu_purchase);
        swiperefresh.setOnRefreshListener(this);
        swiperefresh.setColorSchemeResources(new int[] {
            R.color.red
        });
    }

    public void loadProducts()
    {
        Log.i("DB", "loadProducts");
        refresh(RequestManager.getInstance().getProducts());
    }

    @Override
    public void onRefresh()
    {
        // Only turns the spinner on and delegates the reload to the activity. The spinner is
        // turned off in refresh.
        swiperefresh.setRefreshing(true);
        ((ActivityMain_)getActivity()).reloadProducts();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume reloads, showing progress that refresh later hides or keeps.
        Utils.showProgress(getActivity());
        loadProducts();
    }

    public void refresh(GetProductsResponse getproductsresponse)
    {
        mGetProductsResponse = getproductsresponse;
        // Stops the pull spinner on every path, including the one that keeps the progress dialog
        // up.
        swiperefresh.setRefreshing(false);
        if (mGetProductsResponse == null)
        {
            Utils.hideProgress();
            Utils.showNetworkErrorRetry(getActivity(), new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialoginterface, int i)
                {
                    Utils.showProgress(getActivity());
                    Log.i("DB", "refresh - fragment");
                    loadProducts();
                }

            });
        } else
        if (((ActivityMain_)getActivity()).getSortedProducts() == null)
        {
            // With no sorted list, the activity's load flag decides. If loading has finished, show
            // the error and return to the main fragment; if not, keep the progress shown and wait.
            if (((ActivityMain_)getActivity())._isProductsLoad)
            {
                Utils.hideProgress();
                Log.e("LOGGER", "refresh --- > ((ActivityMain_)getActivity())._productList == null");
                Utils.showPurchaiseListLoadError((ActivityMain_)getActivity());
                ((ActivityMain_)getActivity()).switchContent(FragmentMain_.builder().build());
                return;
            } else
            {
                Utils.showProgress(getActivity());
                return;
            }
        } else
        {
            Utils.hideProgress();
            if (adapterPurchaise == null)
            {
                adapterPurchaise = new AdapterPurchaise(getActivity());
            }
            adapterPurchaise.clear();
            adapterPurchaise.addAll(((ActivityMain_)getActivity()).getSortedProducts());
            list.setAdapter(adapterPurchaise);
            return;
        }
    }

    Product getProduct(MRGSPurchaseItem mrgspurchaseitem)
    {
        Product product = new Product();
        for (Product product1 : mGetProductsResponse.objects)
        {
            // Only Android products match, and only when the bundle after the replace equals the
            // sku; for example a.OneGameAndroid.b is compared as a.OneGame.b. The loop does not
            // stop early, so the last match wins and gets the item attached. With no match, a
            // fresh empty Product is returned.
            if (Product.ANDROID.equals(product1.platform) && product1.bundle.replace("OneGameAndroid", "OneGame").equals(mrgspurchaseitem.sku))
            {
                product1.mrgsPurchaseItem = mrgspurchaseitem;
                product = product1;
            }
        }
        return product;
    }
}
