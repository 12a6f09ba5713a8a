/*
 * Lists events page by page. initActivity attaches AdapterEvents and a scroll listener, then loads
 * offset 0. getEvents fetches one page with the saved auth token, and onGetEvents appends that
 * page or shows a network error. A shown progress indicator is hidden by the next onGetEvents.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.adapter.AdapterEvents;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.GetEventsResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.EndlessScrollListener;

/**
 * The whole events feed that FragmentMain shows the first five of; pages of 20, the next one
 * asked for when the list nears its end. A row opens that player's profile (AdapterEvents).
 */
@EActivity(R.layout.activity_events)
public class ActivityEvents extends FragmentActivity {

    @ViewById
    ListView list;
    @ViewById
    TextView empty;

    AdapterEvents adapter;

    @AfterViews
    void initActivity() {
        // getActionBar is null under a theme without an action bar; the screen then gets no Up
        // arrow and no title.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(R.string.events_all_title);
        }
        adapter = new AdapterEvents(this);
        list.setAdapter(adapter);
        list.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Only a full last page of 20 means more may follow.
                if (totalItemsCount % 20 == 0) {
                    // For example, 40 rows give 40 % 20 == 0 and a new request, while 45 rows
                    // leave 5 and loading stops. A feed of exactly 40 still asks once more and
                    // gets an empty page.
                    Utils.showProgress(ActivityEvents.this);
                    getEvents(Settings.getInstance(getApplicationContext()).getAutoInfo(), page * 20);
                    return true;
                }
                return false;
            }
        });
        Utils.showProgress(this);
        // The first page starts at offset 0, behind a progress indicator that onGetEvents hides.
        getEvents(Settings.getInstance(getApplicationContext()).getAutoInfo(), 0);
    }

    @Background
    void getEvents(String auth, int offset) {
        // The response goes straight to onGetEvents, which treats null as a network failure.
        onGetEvents(RequestManager.getInstance().getEvents(auth, offset));
    }

    @UiThread
    void onGetEvents(GetEventsResponse response) {
        // The progress indicator is hidden on both success and failure.
        Utils.hideProgress();
        if (response != null) {
            adapter.addAll(response.objects);
        } else {
            Utils.showNetworkError(this);
        }
        // The empty view is set only after a result, so the empty text can appear only once
        // loading has finished, not during it.
        list.setEmptyView(empty);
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
