/*
 * Shows the player profile screen and wires it to the logic in FragmentProfile. onCreate installs
 * this instance's view notifier, registers the fragment on it and loads two resource arrays.
 * onCreateView supplies the root view, and onViewCreated fires the notifier, which runs
 * onViewChanged. That method binds every view field, attaches the click handlers and finally calls
 * initFragment. getData runs on a background thread, onGetData is posted back to the UI thread,
 * and the viewDestroyed_ flag tells that UI task whether the views still exist.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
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
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public final class FragmentProfile_
    extends FragmentProfile
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, and in
     * those windows internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Notifier for this instance only. onCreate makes it current so that init_ registers this
     * fragment on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by putBean, keyed by class. getBean returns null for a class that was never
     * stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * True whenever no view exists. It is volatile because the UI-thread task queued by onGetData
     * reads it to decide whether to touch the views.
     */
    private volatile boolean viewDestroyed_;

    public FragmentProfile_()
    {
        // Starts as destroyed, so a result posted before onCreateView is ignored.
        viewDestroyed_ = true;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Makes this fragment's notifier current so the registration inside init_ lands on it. The
        // previous notifier is put back after super.onCreate, so other instances keep their own.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so menu_array and colors are already filled when the
        // parent's onCreate runs.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        // Lookups made before the view exists or after it is torn down yield null rather than
        // throwing.
        if (contentView_ == null)
        {
            return null;
        } else
        {
            return (T)contentView_.findViewById(i);
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // A view returned by the parent takes priority. The profile layout is inflated only when
        // the parent returns null.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (contentView_ == null)
        {
            contentView_ = layoutinflater.inflate(R.layout.fragment_profile, viewgroup, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Every bound view is dropped here. Parent code must therefore expect these fields to be
        // null between onDestroyView and the next onViewChanged.
        contentView_ = null;
        all_count = null;
        victory_la = null;
        falls_la = null;
        middle_exp_la = null;
        middle_time_la = null;
        exp_questions_la = null;
        victory_percent = null;
        falls_percent = null;
        themes_level = null;
        meddle_exp_text = null;
        middle_time = null;
        exp_questions = null;
        country = null;
        name = null;
        profile_image = null;
        bg = null;
        first_legend_view = null;
        first_level = null;
        first_legend = null;
        second_legend_view = null;
        second_level = null;
        second_legend = null;
        my_friends = null;
        third_legend_view = null;
        third_level = null;
        third_legend = null;
        four_legend_view = null;
        four_level = null;
        four_legend = null;
        favorite_themes = null;
        five_legend_view = null;
        five_level = null;
        five_legend = null;
        no_data_legend_view = null;
        headerView = null;
        see_all_first = null;
        pager = null;
        titles = null;
        pager_cont = null;
        // Set last, so UI tasks queued by onGetData skip the parent's handler from here on.
        viewDestroyed_ = true;
    }

    private void init_(Bundle bundle)
    {
        // Calls getActivity(), so the fragment must already be attached when onCreate runs.
        android.content.res.Resources resources = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        menu_array = resources.getStringArray(R.array.menu_array);
        colors = resources.getIntArray(R.array.colors);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged with this fragment as the view source, now that contentView_ is
        // set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> class1)
    {
        return (T)beans_.get(class1);
    }

    @Override
    public <T> void putBean(Class<T> class1, T obj)
    {
        beans_.put(class1, obj);
    }

    @Override
    public void onViewChanged(HasViews hasviews)
    {
        // Each lookup yields null if the id is absent from the layout. The click wiring below
        // checks for null before attaching a listener.
        all_count = (LinearLayout)hasviews.internalFindViewById(R.id.all_count);
        victory_la = (LinearLayout)hasviews.internalFindViewById(R.id.victory_la);
        falls_la = (LinearLayout)hasviews.internalFindViewById(R.id.falls_la);
        middle_exp_la = (LinearLayout)hasviews.internalFindViewById(R.id.middle_exp_la);
        middle_time_la = (LinearLayout)hasviews.internalFindViewById(R.id.middle_time_la);
        exp_questions_la = (LinearLayout)hasviews.internalFindViewById(R.id.exp_questions_la);
        victory_percent = (TextView)hasviews.internalFindViewById(R.id.victory_percent);
        falls_percent = (TextView)hasviews.internalFindViewById(R.id.falls_percent);
        themes_level = (TextView)hasviews.internalFindViewById(R.id.themes_level);
        meddle_exp_text = (TextView)hasviews.internalFindViewById(R.id.meddle_exp_text);
        middle_time = (TextView)hasviews.internalFindViewById(R.id.middle_time);
        exp_questions = (TextView)hasviews.internalFindViewById(R.id.exp_questions);
        country = (TextView)hasviews.internalFindViewById(R.id.country);
        name = (TextView)hasviews.internalFindViewById(R.id.name);
        profile_image = (ImageView)hasviews.internalFindViewById(R.id.profile_image);
        bg = (ImageView)hasviews.internalFindViewById(R.id.bg);
        first_legend_view = (LinearLayout)hasviews.internalFindViewById(R.id.first_legend_view);
        first_level = (TextView)hasviews.internalFindViewById(R.id.first_level);
        first_legend = (TextView)hasviews.internalFindViewById(R.id.first_legend);
        second_legend_view = (LinearLayout)hasviews.internalFindViewById(R.id.second_legend_view);
        second_level = (TextView)hasviews.internalFindViewById(R.id.second_level);
        second_legend = (TextView)hasviews.internalFindViewById(R.id.second_legend);
        my_friends = (Button)hasviews.internalFindViewById(R.id.my_friends);
        third_legend_view = (LinearLayout)hasviews.internalFindViewById(R.id.third_legend_view);
        third_level = (TextView)hasviews.internalFindViewById(R.id.third_level);
        third_legend = (TextView)hasviews.internalFindViewById(R.id.third_legend);
        four_legend_view = (LinearLayout)hasviews.internalFindViewById(R.id.four_legend_view);
        four_level = (TextView)hasviews.internalFindViewById(R.id.four_level);
        four_legend = (TextView)hasviews.internalFindViewById(R.id.four_legend);
        favorite_themes = (TextView)hasviews.internalFindViewById(R.id.favorite_themes);
        five_legend_view = (LinearLayout)hasviews.internalFindViewById(R.id.five_legend_view);
        five_level = (TextView)hasviews.internalFindViewById(R.id.five_level);
        five_legend = (TextView)hasviews.internalFindViewById(R.id.five_legend);
        no_data_legend_view = (LinearLayout)hasviews.internalFindViewById(R.id.no_data_legend_view);
        // This field is bound to the main_la id.
        headerView = (LinearLayout)hasviews.internalFindViewById(R.id.main_la);
        see_all_first = (Button)hasviews.internalFindViewById(R.id.see_all_first);
        pager = (ViewPager)hasviews.internalFindViewById(R.id.pager);
        titles = (CirclePageIndicator)hasviews.internalFindViewById(R.id.titles);
        pager_cont = hasviews.internalFindViewById(R.id.pager_cont);
        // This view is kept only as a local, just long enough to attach its handler, which calls
        // onMyThemesClick.
        View myQuestions = hasviews.internalFindViewById(R.id.my_questions);
        if (see_all_first != null)
        {
            see_all_first.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onSeeAllClick();
                }

            }
);
        }
        if (my_friends != null)
        {
            my_friends.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onMyFriendsClick();
                }

            }
);
        }
        if (myQuestions != null)
        {
            myQuestions.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onMyThemesClick();
                }

            }
);
        }
        // Called last, so initFragment sees every field bound and every click handler set.
        initFragment();
    }

    @Override
    void getData(final String id, final String auth)
    {
        // Hands the parent's getData to a background thread and returns at once. The parent's work
        // is expected to end in onGetData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    FragmentProfile_.super.getData(id, auth);
                    return;
                }
                catch (Throwable throwable1)
                {
                    // Any failure is passed to the default uncaught-exception handler of the
                    // process.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable1);
                }
            }

        }
);
    }

    @Override
    void onGetData(final ThemesResponse themes, final AccountResponse accout, final ArrayList<Achievement> achievements)
    {
        // Posts the result to the UI thread. If the view has been destroyed by the time the task
        // runs, the data is dropped and the parent's onGetData is never called.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if (!viewDestroyed_)
                {
                    FragmentProfile_.super.onGetData(themes, accout, achievements);
                }
            }

        }, 0L);
    }


    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentProfile>
    {

        @Override
        public FragmentProfile build()
        {
            // Builds this subclass, so the threading and view binding above apply, and sets the
            // builder's arguments as the fragment arguments.
            FragmentProfile fragmentprofile = new FragmentProfile_();
            fragmentprofile.setArguments(args);
            return fragmentprofile;
        }
    }

}
