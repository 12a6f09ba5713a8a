/*
 * Subclass that carries out the annotations of ActivityMakeQuestionCapitan at run time. onCreate
 * injects the intent extras. setContentView then triggers onViewChanged, which looks up the fields
 * by id, attaches the click listeners and finally calls initViews, so extras and views are in
 * place before the base class uses them. The two network methods are overridden to run on
 * BackgroundExecutor, and the two result handlers are posted back to the main thread through
 * UiThreadExecutor. IntentBuilder_ builds the launching Intent from a Context or either kind of
 * Fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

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
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.server.model.request.QuestionCreateRequest;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.QuestionUpdateResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public final class ActivityMakeQuestionCapitan_
    extends ActivityMakeQuestionCapitan
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys. They must match the names callers use when putting extras, including "category"
     * for mItem.
     */
    public final static String QUESTION_EXTRA = "question";
    public final static String M_ITEM_EXTRA = "category";
    public final static String PREW_EXTRA = "prew";
    /**
     * Collects this instance's view-changed listeners. It is the current static notifier only
     * while super.onCreate runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity bean store behind BeanHolder; it is filled only through putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes listeners registered during init_ attach to this
        // activity. Restoring it afterwards leaves other components unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate and before any layout is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the fields and runs initViews.
        setContentView(R.layout.activity_qestion_capitan);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched T fails with ClassCastException at the caller's assignment,
        // not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant notifies the listeners, so the fields are re-bound to the
        // new views.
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

    public static ActivityMakeQuestionCapitan_.IntentBuilder_ intent(Context context) {
        // Returns a builder whose Intent targets this class.
        return new ActivityMakeQuestionCapitan_.IntentBuilder_(context);
    }

    public static ActivityMakeQuestionCapitan_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityMakeQuestionCapitan_.IntentBuilder_(fragment);
    }

    public static ActivityMakeQuestionCapitan_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityMakeQuestionCapitan_.IntentBuilder_(supportFragment);
    }

    @Override
    public< T >
    T getBean(Class<T> clazz) {
        // Returns null when no bean of that class has been put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public< T >
    void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        qv_text = ((EditText) hasViews.internalFindViewById(R.id.qv_text));
        qv_answer = ((EditText) hasViews.internalFindViewById(R.id.qv_answer));
        variant_1 = ((EditText) hasViews.internalFindViewById(R.id.variant_1));
        variant_2 = ((EditText) hasViews.internalFindViewById(R.id.variant_2));
        variant_3 = ((EditText) hasViews.internalFindViewById(R.id.variant_3));
        answer_comments = ((EditText) hasViews.internalFindViewById(R.id.answer_comments));
        add_photo_qv = ((Button) hasViews.internalFindViewById(R.id.add_photo_qv));
        add_photo_answer = ((Button) hasViews.internalFindViewById(R.id.add_photo_answer));
        // These three views are looked up only to attach listeners and are not kept in fields.
        View view_preview = hasViews.internalFindViewById(R.id.preview);
        View view_draft = hasViews.internalFindViewById(R.id.draft);
        View view_moderation = hasViews.internalFindViewById(R.id.moderation);
        // Each listener is attached only if its view exists in the layout.
        if (view_preview!= null) {
            view_preview.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestionCapitan_.this.previewClick();
                }

            }
            );
        }
        if (view_draft!= null) {
            view_draft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestionCapitan_.this.draftClick();
                }

            }
            );
        }
        if (view_moderation!= null) {
            view_moderation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestionCapitan_.this.moderationClick();
                }

            }
            );
        }
        if (add_photo_qv!= null) {
            add_photo_qv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestionCapitan_.this.imageQvClick();
                }

            }
            );
        }
        if (add_photo_answer!= null) {
            add_photo_answer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestionCapitan_.this.imageAnClick();
                }

            }
            );
        }
        // initViews runs last, after every field is bound and every listener is set.
        initViews();
    }

    private void injectExtras_() {
        // Without extras, all three fields keep their defaults: null, null and false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(QUESTION_EXTRA)) {
                // An absent key keeps the field's current value rather than resetting it.
                question = ((MyQuestion) extras_.getSerializable(QUESTION_EXTRA));
            }
            if (extras_.containsKey(M_ITEM_EXTRA)) {
                mItem = ((ThemesResponse.ItemTheme) extras_.getSerializable(M_ITEM_EXTRA));
            }
            if (extras_.containsKey(PREW_EXTRA)) {
                prew = extras_.getBoolean(PREW_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extras into the fields; views that are already filled are not
        // refreshed by this.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onCreateResp(final QuestionUpdateResponse resp) {
        // Posted to the main thread with no delay, so the base method's UI work never runs on the
        // background thread that called it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMakeQuestionCapitan_.super.onCreateResp(resp);
            }
        }, 0L);
    }

    @Override
    void onUploadFiles(final BaseResponse response) {
        // Same hand-off to the main thread for the upload result.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMakeQuestionCapitan_.super.onUploadFiles(response);
            }
        }, 0L);
    }

    @Override
    void createQuestionReq(final QuestionCreateRequest request, final String token) {
        // Queues the base network call on BackgroundExecutor with no delay and returns immediately
        // to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityMakeQuestionCapitan_.super.createQuestionReq(request, token);
                } catch (Throwable e) {
                    // Any exception is handed to the default uncaught-exception handler, and the
                    // result method is then not reached.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void uploadFiles(final String id, final String token) {
        // Same pattern as above for the picture uploads.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityMakeQuestionCapitan_.super.uploadFiles(id, token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the Intent that opens this screen and starts it from the right host.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMakeQuestionCapitan_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMakeQuestionCapitan_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context is taken from the fragment's activity at construction, so the fragment
            // should already be attached.
            super(fragment.getActivity(), ActivityMakeQuestionCapitan_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMakeQuestionCapitan_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A result request goes through the fragment when one was given, so the reply reaches
            // that fragment's onActivityResult. A plain Context that is not an Activity cannot
            // receive a result and only starts the screen.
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
