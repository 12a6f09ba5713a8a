/*
 * Subclass of ActivityMagistrQuestionPreview that supplies what the parent's annotations declare.
 * It reads the MyQuestion extra, binds the preview's text and image views and the back button once
 * the layout is set, and then calls initViews. IntentBuilder_ builds the starting intent, with
 * question_obj() storing the question under the same key that injectExtras_ reads. It can start
 * the screen from a context or from either kind of fragment.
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
import ru.quarorel.chgkonline.model.MyQuestion;

public final class ActivityMagistrQuestionPreview_
    extends ActivityMagistrQuestionPreview
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared by injectExtras_ and the builder's question_obj(), so the writer and the reader
     * always use the same key.
     */
    public final static String QUESTION_OBJ_EXTRA = "question_obj";
    /**
     * Holds this activity once init_ registers it, and fires onViewChanged each time content is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance class-to-object map behind BeanHolder; getBean returns null for classes never
     * put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in init_ attaches to it
        // rather than to another screen's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so question_obj is already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored here, yet setContentView below still reaches
        // onViewChanged, because it notifies through the field.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content fires onViewChanged, which binds views, wires the back button and
        // calls initViews.
        setContentView(R.layout.activity_magistr_question_preview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a T that does not match the view's class fails at the caller with a
        // ClassCastException.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting content a second time rebinds every field and reruns
        // initViews.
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

    public static ActivityMagistrQuestionPreview_.IntentBuilder_ intent(Context context) {
        return new ActivityMagistrQuestionPreview_.IntentBuilder_(context);
    }

    /**
     * This overload takes the platform android.app.Fragment, imported here as Fragment; the
     * androidx fragment goes to the next overload.
     */
    public static ActivityMagistrQuestionPreview_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityMagistrQuestionPreview_.IntentBuilder_(supportFragment);
    }

    public static ActivityMagistrQuestionPreview_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityMagistrQuestionPreview_.IntentBuilder_(fragment);
    }

    @Override
    public< T >
    T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public< T >
    void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Nine view fields are bound by id; any id missing from the layout leaves its field null.
        text_question = ((TextView) hasViews.internalFindViewById(R.id.text_question));
        answer_text = ((TextView) hasViews.internalFindViewById(R.id.answer_text));
        text_comments = ((TextView) hasViews.internalFindViewById(R.id.text_comments));
        my_name = ((TextView) hasViews.internalFindViewById(R.id.my_name));
        my_name_double = ((TextView) hasViews.internalFindViewById(R.id.my_name_double));
        image_answer = ((ImageView) hasViews.internalFindViewById(R.id.image_answer));
        image_question = ((ImageView) hasViews.internalFindViewById(R.id.image_question));
        my_avatar = ((ImageView) hasViews.internalFindViewById(R.id.my_avatar));
        opponent_avatar = ((ImageView) hasViews.internalFindViewById(R.id.opponent_avatar));
        {
            View view = hasViews.internalFindViewById(R.id.back);
            // The back listener is attached only when the layout contains that view, and it
            // delegates to the parent's onBackClick.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityMagistrQuestionPreview_.this.onBackClick();
                    }

                }
                );
            }
        }
        // initViews runs last, so every view field above is bound before it uses them.
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // question_obj changes only when the key is present; otherwise it keeps its previous
            // value, which is null on first creation.
            if (extras_.containsKey(QUESTION_OBJ_EXTRA)) {
                question_obj = ((MyQuestion) extras_.getSerializable(QUESTION_OBJ_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces question_obj, but views that are already bound keep showing the
        // old question until initViews runs again.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMagistrQuestionPreview_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the constructor used, and startForResult uses it to
         * choose who starts the activity.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMagistrQuestionPreview_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityMagistrQuestionPreview_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMagistrQuestionPreview_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the platform fragment with options, then an
            // Activity context. A plain context only starts the activity and the request code is
            // lost.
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
            // The returned starter wraps the builder's context, which for the fragment
            // constructors is fragment.getActivity().
            return new PostActivityStarter(context);
        }

        public ActivityMagistrQuestionPreview_.IntentBuilder_ question_obj(MyQuestion questionObj) {
            // Stores the question as a Serializable under QUESTION_OBJ_EXTRA and returns the
            // builder so calls can chain.
            return super.extra(ActivityMagistrQuestionPreview_.QUESTION_OBJ_EXTRA, questionObj);
        }

    }

}
