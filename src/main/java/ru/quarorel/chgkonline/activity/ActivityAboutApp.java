/*
 * Builds the actions of the about screen. openPage joins a page file name to PAGES_URL and starts
 * ActivityAboutAppWeb_ with it and a localized title. rate falls back from the store app to the
 * store's web page, and support hands over to the games service. initActivity fills the version
 * label, so version must be bound before it runs.
 */
package ru.quarorel.chgkonline.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.quarorel.chgkonline.R;

/**
 * "About the app": the version, the legal pages (shown in ActivityAboutAppWeb_), rating the app
 * in the store and the support screen of the games-service SDK.
 */
public class ActivityAboutApp extends FragmentActivity {

    /**
     * Each page name is appended to this base directly, so the base must end with the slash that
     * the names lack.
     */
    static final String PAGES_URL = "http://quizapp.example/";

    TextView version;

    void initActivity() {
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    void open_po() {
        openPage("privacy_policy.html", R.string.about_open_po);
    }

    void license_agreement() {
        openPage("license_agreement.html", R.string.about_license_agreement);
    }

    void marketing() {
        openPage("marketing.html", R.string.about_marketing);
    }

    void dp() {
        openPage("personal_data.html", R.string.about_dp);
    }

    void openPage(String page, int nameRes) {
        // For example, dp() opens PAGES_URL + "personal_data.html", titled with the about_dp
        // string.
        ActivityAboutAppWeb_.intent(this).url(PAGES_URL + page).name(getString(nameRes)).start();
    }

    /**
     * The store app when there is one, otherwise the store's web page.
     */
    void rate() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    void support() {
        MRGSMyComSupport.getMyComSupport().showSupport(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow acts like Back; the super call still runs after it.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here lets ViewPump apply the font set up in MainApplication to
        // every view this screen inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
