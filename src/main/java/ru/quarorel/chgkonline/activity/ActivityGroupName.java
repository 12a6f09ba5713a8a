/*
 * Builds the team form from the extras in initViews, checks it in saveClick, and sends up to two
 * server requests from saveGroup off the UI thread. Both outcomes come back to onSaveGroup on the
 * UI thread as one response. A null response from either request counts as failure: the progress
 * indicator is hidden and the screen stays open with a network error.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.SocketListener;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateGroupNameRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateGroupRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GetGroups;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

/**
 * The team for a team tourney: its name and about it, and, when the player came through
 * ActivitySelectGroup_, the chosen group ("id"), which is added to the account's tourney_groups.
 * After saving, the tourney socket connects (DialogWaitingTourney waits for it) and the screen
 * closes with RESULT_OK.
 */
@EActivity(R.layout.activity_group_name)
public class ActivityGroupName extends FragmentActivity {

    /**
     * Read only in onSaveGroup, where it is handed to the socket connect; it stays null if the
     * extra was not supplied.
     */
    @Extra
    Tourney tourney;
    /**
     * Supplies the initial form text and the existing tourney_groups list; a null account is
     * handled both when the form is filled and when the group request is built.
     */
    @Extra
    AccountResponse account;
    /**
     * Non-null only when a group was picked; it decides both whether group_title is shown and
     * whether saveGroup sends the group request before the name request.
     */
    @Extra("id")
    GetGroups.GroupId group;

    @ViewById
    TextView group_title;
    @ViewById
    EditText command_name, command_descr;

    @AfterViews
    void initViews() {
        // The action bar can be absent, so the up arrow and title are set only when it exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(R.string.group_name_title);
        }
        // Without a group, group_title keeps the visibility it has in the layout.
        if (group != null) {
            group_title.setText(group.title);
            group_title.setVisibility(View.VISIBLE);
        }
        if (account != null) {
            command_name.setText(account.team_name);
            command_descr.setText(account.team_detail);
        }
    }

    @Click(R.id.save)
    void saveClick() {
        // Both fields are trimmed, so a name made only of spaces counts as empty and is rejected
        // before any request is sent.
        String name = command_name.getText().toString().trim();
        String detail = command_descr.getText().toString().trim();
        if (name.isEmpty()) {
            Utils.showAlert(this, R.string.group_name_empty);
            return;
        }
        // This progress indicator is hidden only in onSaveGroup, on both the success and failure
        // paths.
        Utils.showProgress(this);
        Settings settings = Settings.getInstance(getApplicationContext());
        // An empty description is sent as null rather than "". The user id and auth are read here
        // on the UI thread and passed in, so the background method does not read Settings itself.
        saveGroup(name, TextUtils.isEmpty(detail) ? null : detail, settings.getUserId(), settings.getAutoInfo());
    }

    /**
     * The group goes first; the name request then reloads and stores the account (with the group).
     */
    @Background
    void saveGroup(String name, String detail, String userId, String auth) {
        if (group != null) {
            AccountUpdateGroupRequest request = new AccountUpdateGroupRequest();
            // The request carries the whole list: a copy of the account's groups, or a new empty
            // list when the account or its list is null. For example, existing [a, b] plus group c
            // gives [a, b, c].
            request.tourney_groups = account != null && account.tourney_groups != null
                    ? new ArrayList<>(account.tourney_groups) : new ArrayList<String>();
            // Skips duplicates, so an account already in the group resends the same list, e.g. [a,
            // c] with group c stays [a, c].
            if (!request.tourney_groups.contains(group.resource_uri)) {
                request.tourney_groups.add(group.resource_uri);
            }
            // A null reply ends the save here, so the name request is never sent after a failed
            // group update.
            if (RequestManager.getInstance().updateAccountGroup(userId, request, auth) == null) {
                onSaveGroup(null);
                return;
            }
        }
        AccountUpdateGroupNameRequest request = new AccountUpdateGroupNameRequest();
        request.team_name = name;
        request.team_detail = detail;
        // When no group was chosen, this reply alone decides success or failure.
        onSaveGroup(RequestManager.getInstance().updateAccountGroupName(userId, request, auth));
    }

    @UiThread
    void onSaveGroup(BaseResponse response) {
        Utils.hideProgress();
        if (response != null) {
            // Static flag on Settings, set only after a successful save.
            Settings.groupAdd = true;
            // The socket connects with the tourney extra before the result is set and the screen
            // finishes.
            SocketListener.getInstance().connect(tourney);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Utils.showNetworkError(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and the event is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that its inflation interception applies to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
