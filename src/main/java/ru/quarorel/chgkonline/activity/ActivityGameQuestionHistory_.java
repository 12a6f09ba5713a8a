/*
 * Extends ActivityGameQuestionHistory with the AndroidAnnotations setup the base activity relies
 * on. It reads the is_pro extra from the launching Intent into the inherited is_pro field, binds
 * the inherited view fields from the activity_game_question_history layout, wires the back button
 * to onBackClick, and then calls initViews. Binding is driven by an OnViewChangedNotifier: the
 * activity registers itself as a listener during onCreate, and every setContentView call fires the
 * notifier, which runs onViewChanged. The nested IntentBuilder_ builds the Intent for this
 * activity and starts it from a Context or from either kind of Fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class ActivityGameQuestionHistory_
    extends ActivityGameQuestionHistory
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by injectExtras_ and IntentBuilder_.is_pro, so the value the builder
     * writes is the one read back here.
     */
    public final static String IS_PRO_EXTRA = "is_pro";
    /**
     * Notifier owned by this instance; each setContentView overload fires it, which runs
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance store behind BeanHolder, holding one object per class key; a second putBean for
     * the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current only while init_ and super.onCreate run, so the
        // registerOnViewChangedListener call in init_ attaches to it. The previous notifier is
        // restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
            .replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so is_pro is already filled from the Intent when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the view fields are still null inside the
        // base onCreate. They are assigned only when this call fires the notifier and
        // onViewChanged runs.
        setContentView(R.layout.activity_game_question_history);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface; returns null for an id
        // that is absent from the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView overload notifies after the layout is installed. Any later call
     * therefore rebinds every view field, re-attaches the back listener and runs initViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityGameQuestionHistory_.IntentBuilder_ intent(Context context) {
        return new ActivityGameQuestionHistory_.IntentBuilder_(context);
    }

    public static ActivityGameQuestionHistory_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityGameQuestionHistory_.IntentBuilder_(fragment);
    }

    public static ActivityGameQuestionHistory_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityGameQuestionHistory_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null when nothing was stored under clazz.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for a missing id, so a field stays null if the layout lacks
        // that id. A cast fails only if the id names a view of another type.
        my_name = ((TextView) hasViews.internalFindViewById(R.id.my_name));
        opponent_name = ((TextView) hasViews.internalFindViewById(R.id.opponent_name));
        round = ((TextView) hasViews.internalFindViewById(R.id.round));
        my_score = ((TextView) hasViews.internalFindViewById(R.id.my_score));
        opponent_score = ((TextView) hasViews.internalFindViewById(R.id.opponent_score));
        text_question = ((TextView) hasViews.internalFindViewById(R.id.text_question));
        my_avatar = ((ImageView) hasViews.internalFindViewById(R.id.my_avatar));
        opponent_avatar = ((ImageView) hasViews.internalFindViewById(R.id.opponent_avatar));
        answer_la = ((LinearLayout) hasViews.internalFindViewById(R.id.answer_la));
        answer_text = ((TextView) hasViews.internalFindViewById(R.id.answer_text));
        answer_status = ((TextView) hasViews.internalFindViewById(R.id.answer_status));
        label_answer = ((TextView) hasViews.internalFindViewById(R.id.label_answer));
        title_answer = ((TextView) hasViews.internalFindViewById(R.id.title_answer));
        text_answer = ((TextView) hasViews.internalFindViewById(R.id.text_answer));
        point = ((TextView) hasViews.internalFindViewById(R.id.point));
        point_la = ((View) hasViews.internalFindViewById(R.id.point_la));
        answer_status_la = ((View) hasViews.internalFindViewById(R.id.answer_status_la));
        main_view = ((View) hasViews.internalFindViewById(R.id.main_view));
        scroll = ((ScrollView) hasViews.internalFindViewById(R.id.scroll));
        variants_answer = ((LinearLayout) hasViews.internalFindViewById(R.id.variants_answer));
        image_container = ((LinearLayout) hasViews.internalFindViewById(R.id.image_container));
        image_container_answer = ((LinearLayout) hasViews.internalFindViewById(R.id.image_container_answer));
        {
            // The back view has no field; it is looked up only to attach the click listener, and
            // that step is skipped if the layout has no such view.
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityGameQuestionHistory_.this.onBackClick();
                    }

                }
                );
            }
        }
        // Runs last, after every field above is assigned, so initViews sees the bound views.
        initViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the Intent carries no extras. In that case is_pro keeps its
        // current value, and the same holds when the key is absent.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_PRO_EXTRA)) {
                is_pro = ((boolean) extras_.getBoolean(IS_PRO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras keeps is_pro in line with the replacement Intent; without this,
        // is_pro would still reflect the Intent the activity was created with.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityGameQuestionHistory_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, by the matching constructor;
         * startForResult checks them to decide which component launches.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivityGameQuestionHistory_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity serves as the context for the Intent.
            super(fragment.getActivity(), ActivityGameQuestionHistory_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityGameQuestionHistory_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context,
            // so the result returns to the fragment when one was given. A plain Context cannot
            // receive a result, so the last branch starts the activity without the request code.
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

        /**
         * Stores is_pro under IS_PRO_EXTRA and returns this builder for chaining. For example,
         * intent(ctx).is_pro(true).start() leads injectExtras_ in the new activity to set is_pro
         * to true.
         */
        public ActivityGameQuestionHistory_.IntentBuilder_ is_pro(boolean is_pro) {
            return ((ActivityGameQuestionHistory_.IntentBuilder_) super.extra(IS_PRO_EXTRA, is_pro));
        }

    }

}
