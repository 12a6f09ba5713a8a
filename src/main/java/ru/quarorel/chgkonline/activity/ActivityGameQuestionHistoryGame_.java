/*
 * Concrete subclass of ActivityGameQuestionHistoryGame that wires it to the platform. In onCreate
 * it registers itself for view-change callbacks and copies the is_pro extra into the field, then
 * sets the layout. Setting the layout triggers onViewChanged, which binds every @ViewById field
 * and the back-button click, then calls initViews. Extras are therefore injected before initViews
 * reads is_pro. IntentBuilder_ builds the launching intent and starts the activity from a Context,
 * platform Fragment or support Fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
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

public final class ActivityGameQuestionHistoryGame_
        extends ActivityGameQuestionHistoryGame
        implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String IS_PRO_EXTRA = "is_pro";
    /**
     * Per-instance notifier; it only dispatches to listeners registered while it is the current
     * notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean instances keyed by class, backing getBean/putBean; a class not yet stored yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ land here, and
        // restoring the previous one afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last so that the notifyViewChanged it triggers finds the listener registered and
        // is_pro already injected.
        setContentView(R.layout.activity_game_question_history);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller asking for the wrong view type fails only when the result is
        // used as that type.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners, so replacing the layout re-binds fields
        // and runs initViews again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds every view field by id, then calls initViews last so all fields are set before it
     * reads them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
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
        point_la = hasViews.internalFindViewById(R.id.point_la);
        answer_status_la = hasViews.internalFindViewById(R.id.answer_status_la);
        main_view = hasViews.internalFindViewById(R.id.main_view);
        scroll = ((ScrollView) hasViews.internalFindViewById(R.id.scroll));
        variants_answer = ((LinearLayout) hasViews.internalFindViewById(R.id.variants_answer));
        image_container = ((LinearLayout) hasViews.internalFindViewById(R.id.image_container));
        image_container_answer = ((LinearLayout) hasViews.internalFindViewById(R.id.image_container_answer));
        View view_back = hasViews.internalFindViewById(R.id.back);
        // The back handler is attached only if the layout actually contains a view with that id.
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityGameQuestionHistoryGame_.this.onBackClick();
                }
            });
        }
        initViews();
    }

    private void injectExtras_() {
        // With no extras bundle, or no is_pro key, is_pro keeps its current value (false on a new
        // instance).
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_PRO_EXTRA)) {
                is_pro = extras_.getBoolean(IS_PRO_EXTRA);
            }
        }
    }

    /**
     * A new intent refreshes is_pro, but initViews is not rerun, so the displayed question does
     * not change.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityGameQuestionHistoryGame_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityGameQuestionHistoryGame_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityGameQuestionHistoryGame_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in order: support fragment, platform fragment, Activity via
         * ActivityCompat, else plain startActivity on a non-Activity context, where no result is
         * delivered.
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
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under "is_pro", which injectExtras_ reads back on creation.
         */
        public IntentBuilder_ is_pro(boolean is_pro) {
            return super.extra("is_pro", is_pro);
        }

    }

}
