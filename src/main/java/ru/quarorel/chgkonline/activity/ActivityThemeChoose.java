/*
 * ActivityThemeChoose keeps the full theme list from one server fetch in themes and never filters
 * it in place. onChange rebuilds the shown list from themes each time it runs, by applying the two
 * toggles and then the search text. The toggles keep their state only as the views' selected flag,
 * which onChange reads directly. On a failed fetch, a retry dialog repeats the request until it
 * succeeds or is dismissed.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import ru.quarorel.chgkonline.adapter.AdapterThemeChoose;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

/**
 * "Write a question": pick the theme. The list of all themes is filtered by the search text and
 * by the "new" and "popular" toggles; a tap (AdapterThemeChoose) opens the question editor.
 */
public class ActivityThemeChoose extends FragmentActivity {

    /**
     * Declared without any binding code; each must be assigned before initList runs, since
     * initList and onChange dereference them.
     */
    RecyclerView list;
    EditText edit;
    View new_themes_choose;
    View popular_choose;

    AdapterThemeChoose adapter;
    /**
     * Starts empty, so onChange before the fetch shows no rows instead of failing.
     */
    ArrayList<ThemesResponse.ItemTheme> themes = new ArrayList<>();

    void initList() {
        adapter = new AdapterThemeChoose(this, new ArrayList<ThemesResponse.ItemTheme>());
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Each toggle narrows the list on its own; both on shows themes that are new and popular.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state is the filter flag itself; a second tap clears it.
                view.setSelected(!view.isSelected());
                onChange();
            }
        };
        new_themes_choose.setOnClickListener(toggle);
        popular_choose.setOnClickListener(toggle);
        Utils.showProgress(this);
        // Auth is read fresh for this request.
        getThemes(Settings.getInstance(getApplicationContext()).getAutoInfo());
    }

    void getThemes(String auth) {
        onGetThemes(RequestManager.getInstance().getAllThemes(auth));
    }

    void onGetThemes(ThemesResponse response) {
        Utils.hideProgress();
        if (response != null) {
            // The whole list is replaced, and onChange applies the current filters to it at once.
            themes = response.objects;
            onChange();
        } else {
            // A retry shows progress again and refetches with newly read auth. Its answer comes
            // back through onGetThemes, so a failure offers another retry.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(ActivityThemeChoose.this);
                    getThemes(Settings.getInstance(getApplicationContext()).getAutoInfo());
                }
            });
        }
    }

    /**
     * Case-insensitive match of the search text anywhere in the theme name.
     */
    void onChange() {
        // An empty search matches every name because contains("") is true. Lowercasing uses the
        // default locale: "Film" becomes "film" and matches "Old films".
        String search = edit.getText().toString().trim().toLowerCase();
        ArrayList<ThemesResponse.ItemTheme> result = new ArrayList<>();
        for (ThemesResponse.ItemTheme theme : themes) {
            // The toggles are checked before the text, so with "new" on a theme that is not new is
            // skipped whatever its name.
            if (new_themes_choose.isSelected() && !theme.is_new) continue;
            if (popular_choose.isSelected() && !theme.is_popular) continue;
            // A theme with a null name is never shown, even when the search is empty.
            if (theme.name != null && theme.name.toLowerCase().contains(search)) result.add(theme);
        }
        // The adapter gets a new list each call, so themes itself is never changed by filtering.
        adapter.update(result);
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
