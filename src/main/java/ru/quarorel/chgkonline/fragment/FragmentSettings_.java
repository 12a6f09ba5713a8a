/*
 * Adds view binding, click wiring and thread switching to FragmentSettings using
 * AndroidAnnotations. During onCreate it makes its own notifier current, registers itself with it
 * and loads the sex and photo string arrays. After the view is created it fires that notifier,
 * which calls onViewChanged. onViewChanged looks up each view into the superclass fields and
 * connects clicks to superclass handlers. Request methods run the superclass version on a
 * background thread, and response methods post it to the UI thread, where it is dropped once
 * onDestroyView has set viewDestroyed_.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;

public final class FragmentSettings_
    extends FragmentSettings
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds this fragment's listeners; it is the current notifier only for the span of onCreate,
     * so the registration in init_ lands here and not in another component's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class, one per class: putBean with a class already present replaces the
     * old bean, and getBean on an absent class returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true, is cleared in onCreateView and set again in onDestroyView; volatile because the
     * runnables posted to the UI thread below read it to decide whether a response may still touch
     * views.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Root view searched by internalFindViewById; null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the current notifier and returns the old one, which is put back
        // after super.onCreate so that listeners registered during creation attach to this
        // fragment's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so sex_array and photo_array are already filled when
        // the superclass's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever there is no content view, such as before onCreateView or after
        // onDestroyView, so callers must expect null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; only when it returns null is
        // fragment_settings inflated, unattached, because the fragment manager adds the returned
        // view to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        // From here on, queued UI-thread responses are allowed to run again.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Every view field is nulled after the superclass has finished with them, so this fragment
        // does not keep the destroyed view tree alive; views held only as locals in onViewChanged
        // need no clearing.
        super.onDestroyView();
        contentView_ = null;
        bg_image = null;
        profile_image = null;
        profile = null;
        settings_bt = null;
        profile_la = null;
        app_settings_la = null;
        name = null;
        command_name = null;
        command_descr = null;
        bt_sex = null;
        bt_date = null;
        country = null;
        city = null;
        music = null;
        add_to_friends = null;
        tournament_push = null;
        facebook = null;
        vk = null;
        exit = null;
        // Set last, so responses that run after this point are skipped instead of writing to the
        // now-null fields.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which is the case during onCreate; both arrays are loaded
        // once per fragment instance, not once per view.
        Resources resources_ = this.getActivity().getResources();
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        sex_array = resources_.getStringArray(R.array.sex_array);
        photo_array = resources_.getStringArray(R.array.photo_array);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated; the notifier calls back onViewChanged with this fragment
        // as the source of views, so lookups go through internalFindViewById on contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates fragments through FragmentBuilder_, whose build returns this subclass, so the view
     * binding and thread switching are in place.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Any lookup may return null if the layout lacks that id, so each listener is attached only
     * behind a null check; save, edit_bg, about_app and edit_image are held only as locals, used
     * just to attach their listeners.
     */
    public void onViewChanged(HasViews hasViews) {
        bg_image = ((ImageView) hasViews.internalFindViewById(R.id.bg_image));
        profile_image = ((ImageView) hasViews.internalFindViewById(R.id.profile_image));
        profile = ((Button) hasViews.internalFindViewById(R.id.profile));
        settings_bt = ((Button) hasViews.internalFindViewById(R.id.settings_bt));
        profile_la = ((LinearLayout) hasViews.internalFindViewById(R.id.profile_la));
        app_settings_la = ((LinearLayout) hasViews.internalFindViewById(R.id.app_settings_la));
        name = ((EditText) hasViews.internalFindViewById(R.id.name));
        command_name = ((EditText) hasViews.internalFindViewById(R.id.command_name));
        command_descr = ((EditText) hasViews.internalFindViewById(R.id.command_descr));
        bt_sex = ((TextView) hasViews.internalFindViewById(R.id.bt_sex));
        bt_date = ((TextView) hasViews.internalFindViewById(R.id.bt_date));
        country = ((TextView) hasViews.internalFindViewById(R.id.country));
        city = ((TextView) hasViews.internalFindViewById(R.id.city));
        music = ((CheckBox) hasViews.internalFindViewById(R.id.music));
        add_to_friends = ((CheckBox) hasViews.internalFindViewById(R.id.add_to_friends));
        tournament_push = ((CheckBox) hasViews.internalFindViewById(R.id.tournament_push));
        facebook = ((CheckBox) hasViews.internalFindViewById(R.id.facebook));
        vk = ((CheckBox) hasViews.internalFindViewById(R.id.vk));
        exit = ((Button) hasViews.internalFindViewById(R.id.exit));
        View view_save = hasViews.internalFindViewById(R.id.save);
        View view_edit_bg = hasViews.internalFindViewById(R.id.edit_bg);
        View view_about_app = hasViews.internalFindViewById(R.id.about_app);
        View view_edit_image = hasViews.internalFindViewById(R.id.edit_image);
        if (music!= null) {
            // Each click listener forwards to the matching superclass handler and passes nothing
            // from the click on.
            music.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    onMusicChanged();
                }

            }
            );
        }
        if (add_to_friends!= null) {
            add_to_friends.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    onAddToFriendsChanged();
                }

            }
            );
        }
        if (facebook!= null) {
            facebook.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    facebook();
                }

            }
            );
        }
        if (vk!= null) {
            vk.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    vk();
                }

            }
            );
        }
        if (tournament_push!= null) {
            tournament_push.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    onTournamentChanged();
                }

            }
            );
        }
        if (bt_date!= null) {
            bt_date.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    dateChoose();
                }

            }
            );
        }
        if (view_save!= null) {
            view_save.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    saveProfileClick();
                }

            }
            );
        }
        if (bt_sex!= null) {
            bt_sex.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    sexClick();
                }

            }
            );
        }
        if (country!= null) {
            country.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    countryClick();
                }

            }
            );
        }
        if (city!= null) {
            city.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    cityClick();
                }

            }
            );
        }
        if (view_edit_bg!= null) {
            view_edit_bg.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    bgEditClick();
                }

            }
            );
        }
        if (profile!= null) {
            profile.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    profileClick();
                }

            }
            );
        }
        if (settings_bt!= null) {
            settings_bt.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    settingsClick();
                }

            }
            );
        }
        if (exit!= null) {
            exit.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    exitClick();
                }

            }
            );
        }
        if (view_about_app!= null) {
            view_about_app.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    about_app();
                }

            }
            );
        }
        if (view_edit_image!= null) {
            view_edit_image.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    imageEditClick();
                }

            }
            );
        }
        // Called only after every field above is bound and every listener attached.
        loadImages();
    }

    /**
     * Response methods like this one may be called from any thread; the call is posted to the UI
     * thread and the superclass version runs only if the view still exists, otherwise the response
     * is dropped without notice.
     */
    void onAddToFriendsResp(final BaseResponse resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    FragmentSettings_.super.onAddToFriendsResp(resp);
                }
            }

        }
        , 0);
    }

    void tourneuPushResp(final BaseResponse resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    FragmentSettings_.super.tourneuPushResp(resp);
                }
            }

        }
        , 0);
    }

    void onUploadPhoto(final UploadAvatarResponse resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    FragmentSettings_.super.onUploadPhoto(resp);
                }
            }

        }
        , 0);
    }

    void saveProfileResp(final BaseResponse resp) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    FragmentSettings_.super.saveProfileResp(resp);
                }
            }

        }
        , 0);
    }

    /**
     * exit is posted to the UI thread like the responses, so it is likewise skipped once the view
     * is gone.
     */
    void exit() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    FragmentSettings_.super.exit();
                }
            }

        }
        , 0);
    }

    void onGetAccountInfo(final AccountResponse accountResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    FragmentSettings_.super.onGetAccountInfo(accountResponse);
                }
            }

        }
        , 0);
    }

    /**
     * Request methods like this one return at once; the superclass version runs on a background
     * thread, where Android views must not be touched directly.
     */
    void addToFriendsReq(final String value, final boolean isChecked, final String authorization) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    FragmentSettings_.super.addToFriendsReq(value, isChecked, authorization);
                } catch (Throwable e) {
                    // Any failure, including an Error, is handed to the default uncaught exception
                    // handler so it is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    void tourneuPushReq(final String value, final boolean isChecked, final String authorization) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    FragmentSettings_.super.tourneuPushReq(value, isChecked, authorization);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    void saveProfileInfo(final AccountUpdateRequest body, final String team_name, final String team_detail) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    FragmentSettings_.super.saveProfileInfo(body, team_name, team_detail);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    void uploadPhoto(final String filename, final String authorization) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    FragmentSettings_.super.uploadPhoto(filename, authorization);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    void logout(final String authorization) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    FragmentSettings_.super.logout(authorization);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    void getAccountInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    FragmentSettings_.super.getAccountInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds FragmentSettings_ instances that carry the builder's argument bundle, returned typed
     * as FragmentSettings.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentSettings>
    {


        @Override
        public FragmentSettings build() {
            FragmentSettings_ fragment_ = new FragmentSettings_();
            // args is the bundle collected by FragmentBuilder; it is attached at construction,
            // before the fragment can be added anywhere.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
