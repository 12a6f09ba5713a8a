/*
 * Each change to the search box, and one empty query at start, runs search on a serial background
 * queue. search calls one of two RequestManager.getGroups overloads, depending on whether the
 * query is empty. It hands the answer to onSearch on the UI thread, which hides the progress
 * dialog and either refills the adapter or shows a network error. The one progress dialog is shown
 * before the first query, and each answer hides it. A result on request code 1 is the only thing
 * that closes the screen from inside.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.adapter.AdapterGroupSelect;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.GetGroups;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

/**
 * The groups of a team tourney (tourney.group_id), searchable by title. A tap on a row
 * (AdapterGroupSelect) opens ActivityGroupName_ with the group for result 1; when that one saves,
 * this screen closes too. AdapterGroupSelect reads tourney and account from here.
 */
@EActivity(R.layout.activity_select_group)
public class ActivitySelectGroup extends FragmentActivity {

    /**
     * Must be set before the first search, since every query reads tourney.group_id.
     */
    @Extra
    public Tourney tourney;
    @Extra
    public AccountResponse account;
    /** The tourney invite, as DialogWaitingTourney passes it. */
    @Extra
    String id;

    @ViewById
    EditText edit;
    @ViewById
    RecyclerView list;

    AdapterGroupSelect adapter;

    @AfterViews
    void initActivity() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(R.string.group_select_title);
        }
        // The adapter starts empty so the list is bound before the first answer arrives; later
        // answers replace its rows through update.
        adapter = new AdapterGroupSelect(this, new ArrayList<GetGroups.GroupId>());
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Progress is shown only here, but onSearch hides it on every answer, so the queries typed
        // later run without a dialog.
        Utils.showProgress(this);
        // The empty query takes the path that fetches every group of the tourney.
        search("");
    }

    @TextChange(R.id.edit)
    void onSearchChange() {
        // Because of trim, text of only spaces searches as empty and lists every group again.
        search(edit.getText().toString().trim());
    }

    /**
     * Serial, so the answers come back in the order the queries were typed and the last one wins.
     * An empty query lists all the groups of the tourney.
     */
    @Background(serial = "search")
    void search(String query) {
        // The auth value is read anew on each query, on the background thread.
        String auth = Settings.getInstance(getApplicationContext()).getAutoInfo();
        GetGroups groups;
        if (query.isEmpty()) {
            groups = RequestManager.getInstance().getGroups(tourney.group_id, auth);
        } else {
            // The search path takes the text as it is, so it is escaped here.
            try {
                // Form encoding turns "a b" into "a+b" and escapes other reserved characters. If
                // encoding fails, the raw text is sent unchanged.
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            groups = RequestManager.getInstance().getGroups(tourney.group_id, query, auth);
        }
        onSearch(groups);
    }

    @UiThread
    void onSearch(GetGroups groups) {
        Utils.hideProgress();
        // A null answer means the request failed; the list keeps whatever rows it showed before.
        if (groups != null) {
            adapter.update(groups.objects);
        } else {
            Utils.showNetworkError(this);
        }
    }

    /** ActivityGroupName_ saved the team with the chosen group. */
    @OnActivityResult(1)
    void onGroupName(int resultCode) {
        // Any other result code, such as a cancel, leaves this screen open so another group can be
        // picked.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts exactly like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this screen's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
