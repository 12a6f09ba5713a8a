/*
 * Adds view binding, a builder and threading to DialogName through the AndroidAnnotations runtime.
 * onCreate registers the fragment with its own OnViewChangedNotifier. After the view is created,
 * onViewChanged binds name and label, routes save and close clicks, and calls initDialog. The two
 * overrides at the end split an update across threads: updateName runs the base request on
 * BackgroundExecutor, and onUpdated posts the base result handling to the UI thread, where it runs
 * only while viewDestroyed_ shows the view is alive.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import ru.quarorel.chgkonline.server.model.response.AccountResponse;

public final class DialogName_
    extends DialogName
    implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public <T> T getBean(Class<T> beanClass_) {
        return ((T) beans_.get(beanClass_));
    }

    @Override
    public <T> void putBean(Class<T> beanClass_, T bean) {
        beans_.put(beanClass_, bean);
    }

    private View contentView_;
    /**
     * Starts as true so a response that arrives before onCreateView is ignored; it is volatile so
     * that a write on one thread is seen by a read on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Makes this fragment's notifier current while init_ registers with it, then restores the
        // previous notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return (null);
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_name, container, false);
        }
        // Cleared only once a view exists, which lets onUpdated deliver results again to a
        // recreated view.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        name = null;
        label = null;
        // From here on onUpdated drops results, so the base handler never runs against the nulled
        // name and label fields.
        viewDestroyed_ = true;
    }

    @SuppressWarnings("unused")
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        name = (EditText) hasViews.internalFindViewById(R.id.name);
        label = (TextView) hasViews.internalFindViewById(R.id.label);
        View save_ = hasViews.internalFindViewById(R.id.save);
        View close_ = hasViews.internalFindViewById(R.id.close);
        // Absent buttons are skipped, while initDialog below runs regardless.
        if (save_!= null) {
            save_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save();
                }
            });
        }
        if (close_!= null) {
            close_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
        initDialog();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogName> {

        @Override
        public DialogName build() {
            DialogName_ fragment_ = new DialogName_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    void onUpdated(final AccountResponse response) {
        // Hops back to the UI thread because onUpdated touches views and dialogs; the 0 delay runs
        // it as soon as possible, and a reply that comes after the dialog's view is gone is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    DialogName_.super.onUpdated(response);
                }
            }
        }, 0L);
    }

    @Override
    void updateName(final String name) {
        // Moves the base request off the calling thread, which is the UI thread when the call
        // comes from a click, because the base updateName performs the server request directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DialogName_.super.updateName(name);
                } catch (Throwable e) {
                    // A failure in the request is passed to the default uncaught-exception handler
                    // instead of being lost in the executor; onUpdated is not reached in that
                    // case.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
