/*
 * Builds the side navigation menu: it fills the header with the avatar, locality and name read
 * from Settings, pairs each menu title with an icon in a list, and turns list taps into fragment
 * switches on the host activity or into a logout flow. It also offers social sharing actions and
 * passes activity results to a Facebook CallbackManager so that login and share callbacks fire.
 * initView needs the views and menu_array bound before it runs. Logout then calls exit, which
 * clears local state, signs out of Facebook and VK and restarts at the login screen.
 */
package ru.quarorel.chgkonline.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;
import com.vk.api.sdk.VK;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityLogin_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.adapter.MenuAdapter;
import ru.quarorel.chgkonline.model.MenuItem;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class FragmentMenuList extends Fragment {
    ListView list;
    TextView name;
    TextView location;
    CircleImageView profile_image;
    View for_fucking_android_6;

    Settings settings;
    CallbackManager callbackManager;

    String[] menu_array;

    /**
     * Icons are matched to menu_array by index, so there must be at least as many icons as titles
     * or the loop in initView throws ArrayIndexOutOfBoundsException; the eight entries follow the
     * positions handled in the click switch, from home at 0 to logout at 7.
     */
    int[] menu_icons = {R.drawable.ic_home,
            R.drawable.ic_bookmark,
            R.drawable.ic_history,
            R.drawable.ic_friends,
            R.drawable.ic_question,
            R.drawable.ic_profile,
            R.drawable.ic_options,
            R.drawable.ic_logout};

    /**
     * An empty stored avatar loads the bundled raw image; otherwise the stored value is loaded
     * with a random placeholder shown in the meantime. Both paths shrink to fit 300x300 but never
     * enlarge smaller images. This needs settings to be set, which initView does first.
     */
    public void initAvatar(){
        String ava = settings.getAvatar();
        if (!ava.isEmpty()) {
            Picasso.with(getActivity()).
                    load(ava).
                    placeholder(Utils.getRandomAvatar()).
                    resize(300, 300).onlyScaleDown().
                    centerInside().
                    into(profile_image);
        }else{
            Picasso.with(getActivity()).
                    load(R.raw.ava1).
                    resize(300, 300).onlyScaleDown().
                    centerInside().
                    into(profile_image);
        }
    }

    void onTw(){
        // Opens the share page with whatever app handles ACTION_VIEW for this URI; if no app can
        // handle it, startActivity throws ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://twitter.com/share?text=Официальное приложение что где когда&url=https://play.google.com/store/apps/details?id=ru.quarorel.chgkonline&hashtags=что?где?когда?,ЧГК,like"));
        startActivity(i);
    }

    void onFB(){
        Utils.showAlert(getActivity(), R.string.share_done);
    }

    void shareFB(){
        // When the share dialog cannot show link content, nothing happens and no feedback is
        // given.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle("")
                    .setContentDescription("")
                    .setContentUrl(Uri.parse("http://quiz-app.example/"))
                    .build();

            ShareDialog shareDialog = new ShareDialog(getActivity());
            shareDialog.show(content);
            // The callback is registered on the same callbackManager that onActivityResult
            // forwards to, so the success alert depends on the share result reaching this
            // fragment.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("eeeeee", "eeeee");
                    Utils.showAlert(getActivity(), R.string.share_done);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("eeeeee", "eeeee");
                }
            });
        }
    }

    /**
     * A token counts as logged in only while it exists and has not expired.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    void onVK(){
        Utils.showAlert(getActivity(), R.string.share_done);
    }

    void sendPostToVK(){

    }

    /**
     * A successful Facebook login goes straight into shareFB. initView recreates callbackManager
     * just before calling this, so the registration always targets the current manager.
     */
    void facebookCallback(){
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        shareFB();
                    }

                    @Override
                    public void onCancel() {}

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }

    /**
     * Falls back to the no_data string when no location name is stored.
     */
    public void initLocality(){
        location.setText(settings.getLocationName().isEmpty()? getString(R.string.no_data) :
                settings.getLocationName());
    }

    public void initName(){
        name.setText(settings.getUserName());
    }

    void initView(){
        settings = Settings.getInstance(getActivity());

        initAvatar();
        initLocality();
        initName();

        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // Spacer view is shown only on API 23+ devices without a hardware back key
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasBackKey) {
                for_fucking_android_6.setVisibility(View.VISIBLE);
            }else{
                for_fucking_android_6.setVisibility(View.GONE);
            }
        }else{
            for_fucking_android_6.setVisibility(View.GONE);
        }

        // The manager must exist before facebookCallback registers on it, and onActivityResult
        // relies on it, so initView has to run before any result arrives.
        callbackManager = CallbackManager.Factory.create();
        facebookCallback();
        MenuAdapter menuAdapter = new MenuAdapter(getActivity());

        // Each title at index i gets icon menu_icons[i]; for example, the fourth title (index 3)
        // gets ic_friends.
        for(int i = 0; i<menu_array.length; i++){
            menuAdapter.add(new MenuItem(menu_array[i], menu_icons[i]));
        }
        list.setAdapter(menuAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the host is ActivityMain_; any other host makes this cast throw
                // ClassCastException. Positions outside 0–7 match no case and do nothing.
                ActivityMain_ activity = (ActivityMain_) getActivity();
                switch (position){
                    case 0:
                        activity.switchContent(new FragmentMain_());
                        break;
                    case 1:
                        activity.switchContent(new FragmentThemes_());
                        break;
                    case 2:
                        activity.switchContent(new FragmentHistory_());
                        break;
                    case 3:
                        activity.switchContent(new FragmentFriends_());
                        break;
                    case 4:
                        activity.switchContent(new FragmentMyQuestions_());
                        break;
                    case 5:
                        activity.switchContent(new FragmentProfile_());
                        break;
                    case 6:
                        activity.switchContent(new FragmentSettings_());
                        break;
                    case 7:
                        exitDialog();
                        break;
                }
            }
        });
    }

    /**
     * Cancel only dismisses the dialog. OK shows a progress indicator and starts logout with the
     * autoInfo value read from settings at the moment of the tap.
     */
    void exitDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.exit);
        builder.setMessage(R.string.exit_description);

        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.showProgress(getActivity());
                logout(settings.getAutoInfo());
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * The server logout call is made first, and exit follows once that call returns; in the
     * subclass this whole method runs on a background thread.
     */
    void logout(String autoInfo){
        RequestManager.getInstance().logout(autoInfo);
        exit();
    }

    /**
     * The order matters: it hides the progress shown by exitDialog, wipes stored settings, signs
     * out of Facebook and VK, then starts the login screen and finishes the host so that Back does
     * not return to the menu. It uses getActivity, so the fragment must still be attached; the
     * subclass checks this.
     */
    void exit(){
        Utils.hideProgress();
        settings.clearSettings();
        LoginManager.getInstance().logOut();
        VK.logout();
        startActivity(new Intent(getActivity(), ActivityLogin_.class));
        getActivity().finish();
    }

    /**
     * Passing results to callbackManager is what lets the Facebook login and share callbacks
     * registered above receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
