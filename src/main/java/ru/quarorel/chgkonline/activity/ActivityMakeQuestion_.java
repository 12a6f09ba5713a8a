/*
 * Fills ActivityMakeQuestion's view fields, click handlers and extras before the parent's own code
 * uses them, and decides which thread each of its request steps runs on. onCreate installs this
 * instance's notifier around init_ and the parent's onCreate, then sets the layout. Setting the
 * layout notifies onViewChanged, which binds every field, attaches the clicks and only then calls
 * initViews. prepareDate, createQuestionReq and uploadFiles are handed to BackgroundExecutor.
 * onCreateResp and onUploadFiles are posted through UiThreadExecutor, so the parent's bodies of
 * these methods run on the thread each needs. IntentBuilder_ builds the launching intent, with
 * typed setters for the two injected extras.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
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

/**
 * Subclass of ActivityMakeQuestion that binds its views and buttons, injects the question and
 * mItem extras and runs the saving and uploading off the UI thread. Callers pass the theme as the
 * plain extra "category" (and "prew" to go straight to the preview), which the parent reads from
 * the intent itself.
 */
public final class ActivityMakeQuestion_
    extends ActivityMakeQuestion
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys read by injectExtras_ and written by IntentBuilder_.question and mItem; both
     * values travel as Serializable objects.
     */
    public final static String QUESTION_EXTRA = "question";
    public final static String M_ITEM_EXTRA = "mItem";
    /**
     * Holds the listener that init_ registers (this activity) and is notified by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for the BeanHolder methods, keyed by class, so there is at most one bean per
     * class; a later putBean for the same class replaces the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and the parent's onCreate, so the
        // registration in init_ attaches to onViewChangedNotifier_; the previous notifier is
        // restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so question and mItem already hold their
        // values when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content fires onViewChanged, which binds the views and calls initViews.
        setContentView(R.layout.activity_qestion);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a mismatched view type surfaces as a ClassCastException
        // only where the result is cast in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the parent has inflated the layout, so onViewChanged can
        // find the new views; each call rebinds all fields and runs initViews again.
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

    /**
     * Callers start this class rather than the parent, so that the binding, extras and threading
     * here are in place.
     */
    public static ActivityMakeQuestion_.IntentBuilder_ intent(Context context) {
        return new ActivityMakeQuestion_.IntentBuilder_(context);
    }

    public static ActivityMakeQuestion_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityMakeQuestion_.IntentBuilder_(fragment);
    }

    public static ActivityMakeQuestion_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityMakeQuestion_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class that was never put.
     */
    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up by id in the current content; an id missing from the layout leaves
        // its field null.
        qv_text = ((EditText) hasViews.internalFindViewById(R.id.qv_text));
        qv_answer = ((EditText) hasViews.internalFindViewById(R.id.qv_answer));
        answer_comments = ((EditText) hasViews.internalFindViewById(R.id.answer_comments));
        answer_sources = ((EditText) hasViews.internalFindViewById(R.id.answer_sources));
        add_photo_qv = ((Button) hasViews.internalFindViewById(R.id.add_photo_qv));
        add_video_qv = ((Button) hasViews.internalFindViewById(R.id.add_video_qv));
        add_photo_answer = ((Button) hasViews.internalFindViewById(R.id.add_photo_answer));
        add_video_answer = ((Button) hasViews.internalFindViewById(R.id.add_video_answer));
        preview = ((Button) hasViews.internalFindViewById(R.id.preview));
        // draft and moderation get no field of their own; they are looked up only to attach their
        // clicks.
        View view_draft = hasViews.internalFindViewById(R.id.draft);
        View view_moderation = hasViews.internalFindViewById(R.id.moderation);
        // Each listener is attached only when its view exists, so a button missing from the layout
        // is skipped instead of throwing.
        if (view_draft!= null) {
            view_draft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestion_.this.draftClick();
                }

            }
            );
        }
        if (preview!= null) {
            preview.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestion_.this.previewClick();
                }

            }
            );
        }
        if (view_moderation!= null) {
            view_moderation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestion_.this.moderationClick();
                }

            }
            );
        }
        if (add_photo_qv!= null) {
            add_photo_qv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestion_.this.imageQvClick();
                }

            }
            );
        }
        if (add_video_qv!= null) {
            add_video_qv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestion_.this.videoQvClick();
                }

            }
            );
        }
        if (add_photo_answer!= null) {
            add_photo_answer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestion_.this.imageAnClick();
                }

            }
            );
        }
        if (add_video_answer!= null) {
            add_video_answer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMakeQuestion_.this.videoAnClick();
                }

            }
            );
        }
        // initViews runs last, after every field and click handler is bound.
        initViews();
    }

    private void injectExtras_() {
        // With no extras bundle nothing changes; only keys that are present are copied, so a key
        // absent from a new intent does not clear the field.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(QUESTION_EXTRA)) {
                // The stored object must be a MyQuestion, or the cast throws ClassCastException.
                question = ((MyQuestion) extras_.getSerializable(QUESTION_EXTRA));
            }
            if (extras_.containsKey(M_ITEM_EXTRA)) {
                mItem = ((ThemesResponse.ItemTheme) extras_.getSerializable(M_ITEM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras into the fields; views that already show the
        // old values are not redrawn here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onCreateResp(final QuestionUpdateResponse resp) {
        // Hands the parent's onCreateResp to the main thread with no delay, so the background
        // request methods below can report back and the parent's body can touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMakeQuestion_.super.onCreateResp(resp);
            }
        }
        , 0);
    }

    @Override
    void onUploadFiles(final BaseResponse response) {
        // The same main-thread hand-off, for the upload result.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMakeQuestion_.super.onUploadFiles(response);
            }
        }
        , 0);
    }

    @Override
    void prepareDate(final int status) {
        // The parent's prepareDate runs on BackgroundExecutor's pool and this call returns at
        // once; the caller receives nothing back from it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityMakeQuestion_.super.prepareDate(status);
                } catch (Throwable e) {
                    // Any throwable from the parent's body is passed to the process-wide default
                    // handler, as an uncaught exception on this thread would be, instead of
                    // stopping inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void createQuestionReq(final QuestionCreateRequest request, final String token) {
        // request and token are captured by the task and read later on another thread, so the
        // request object should not be changed after this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityMakeQuestion_.super.createQuestionReq(request, token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void uploadFiles(final String id, final String token) {
        // The same pattern for uploadFiles: id and token are captured, and the parent's body runs
        // off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityMakeQuestion_.super.uploadFiles(id, token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Remembers the fragment it was built from, so that startForResult delivers the result to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMakeQuestion_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMakeQuestion_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityMakeQuestion_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMakeQuestion_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order decides the result target: a support fragment first, then a platform
            // fragment, then an Activity context. Any other context starts the activity without a
            // result, so requestCode is dropped. The support-fragment call passes no lastOptions.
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
         * Stores the question under QUESTION_EXTRA and returns this builder for chaining.
         */
        public ActivityMakeQuestion_.IntentBuilder_ question(MyQuestion question) {
            return super.extra(QUESTION_EXTRA, question);
        }

        /**
         * Stores the theme under M_ITEM_EXTRA, where injectExtras_ casts it back to
         * ThemesResponse.ItemTheme.
         */
        public ActivityMakeQuestion_.IntentBuilder_ mItem(ThemesResponse.ItemTheme mItem) {
            return super.extra(M_ITEM_EXTRA, mItem);
        }

    }

}
