/*
 * Nothing is fetched when the screen opens; the list stays empty until the first change to the
 * search box. Each change queues one serial background search, either searchCity with the country
 * id or searchCountry. The answer is posted to onSearch on the UI thread. A failed request is
 * dropped without any message, and the previous rows stay.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.adapter.AdapterLocalitySelect;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.SearchLocalityResponse;

/**
 * Search for a country (isCity false) or for a city of the country whose id came in "id". A tap on
 * a result (AdapterLocalitySelect) returns "name", "code" (resource_uri) and, for a country, "id".
 */
@EActivity(R.layout.activity_select_locality)
public class ActivitySelectLocality extends FragmentActivity {

    /**
     * Defaults to false when the extra is absent, which selects the country search.
     */
    @Extra
    boolean isCity;
    /**
     * Used only for the city search, as the country the cities belong to.
     */
    @Extra
    String id;

    @ViewById
    EditText edit;
    @ViewById
    RecyclerView list;

    AdapterLocalitySelect adapter;

    @AfterViews
    void initActivity() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // The title follows the same flag that later chooses the request.
            getActionBar().setTitle(isCity ? R.string.city_select : R.string.locality_country_select);
        }
        adapter = new AdapterLocalitySelect(this, new ArrayList<SearchLocalityResponse.LocalityItem>());
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @TextChange(R.id.edit)
    void onSearchChange() {
        // After trim, an emptied box still sends a search with the empty string.
        search(edit.getText().toString().trim());
    }

    /**
     * Serial, so the answers come back in the order the queries were typed and the last one wins.
     */
    @Background(serial = "search")
    void search(String query) {
        // Unlike the group search, the text is passed on without URL encoding.
        SearchLocalityResponse response = isCity ? RequestManager.getInstance().searchCity(query, id)
                : RequestManager.getInstance().searchCountry(query);
        onSearch(response);
    }

    @UiThread
    void onSearch(SearchLocalityResponse response) {
        // A null answer means the request failed; nothing is shown and the current rows remain.
        if (response != null)
            adapter.update(response.objects);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
