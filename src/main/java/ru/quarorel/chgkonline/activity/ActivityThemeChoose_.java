/*
 * Subclasses ActivityThemeChoose to bind its views and to move its work onto the right threads.
 * During creation it installs its own view-change notifier around super.onCreate, and then sets
 * the layout. Each setContentView overload fires that notifier, which calls onViewChanged.
 * onViewChanged looks up the list, the edit field and the two choice views, wires text changes to
 * onChange, and then runs initList. getThemes runs the parent's request on a background executor,
 * and onGetThemes hands the parent's handler to the UI thread. IntentBuilder_ starts this screen
 * from a context, a platform fragment or a support fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public final class ActivityThemeChoose_ extends ActivityThemeChoose
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * Collects the listeners registered during onCreate and is notified after every
     * setContentView, so view lookups only happen once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance store for getBean and putBean, keyed by class; looking up a class that was
     * never put returns null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The previous static notifier is saved here and restored after super.onCreate, so the
        // registration in init_ lands on this activity's notifier rather than on whichever
        // notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the overridden setContentView, so the
        // parent's view fields are filled only now, after super.onCreate has returned.
        setContentView(R.layout.activity_theme_choose);
    }

    /**
     * The cast is unchecked and T comes from the caller, so a wrong expected type fails with
     * ClassCastException where the result is used.
     */
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        super.setContentView(view, lp);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks one of these ids, the lookup returns null and the field stays null.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        edit = ((EditText) hasViews.internalFindViewById(R.id.edit));
        new_themes_choose = hasViews.internalFindViewById(R.id.new_themes_choose);
        popular_choose = hasViews.internalFindViewById(R.id.popular_choose);
        // The edit view is fetched again as a TextView to attach the watcher; when it is absent,
        // no watcher is added.
        TextView view_edit = ((TextView) hasViews.internalFindViewById(R.id.edit));
        if (view_edit!= null) {
            view_edit.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only afterTextChanged reacts, so onChange runs once per edit, after the text
                    // has already changed.
                    ActivityThemeChoose_.this.onChange();
                }
            });
        }
        // Runs last, so it can rely on every field assigned above.
        initList();
    }

    void onGetThemes(final ThemesResponse response) {
        // Posts with an empty id and zero delay, so the parent's handler runs on the main thread
        // even when the response arrives from the background request.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityThemeChoose_.super.onGetThemes(response);
            }
        }
        , 0);
    }

    void getThemes(final String auth) {
        // With an empty id, zero delay and an empty serial, the parent's getThemes runs off the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityThemeChoose_.super.getThemes(auth);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler rather than
                    // disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The fragment fields record where the start came from, so startForResult can return the
     * result to the fragment that asked.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityThemeChoose_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;


        public IntentBuilder_(Context context) {
            super(context, ActivityThemeChoose_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityThemeChoose_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityThemeChoose_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries a support fragment first, then a platform fragment, then an activity context. A
         * context that is not an Activity cannot receive a result, so it falls back to a plain
         * startActivity and the request code is not used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
