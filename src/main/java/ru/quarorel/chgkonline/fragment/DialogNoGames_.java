/*
 * Binds DialogNoGames to its dialog_no_games layout through the AndroidAnnotations runtime. During
 * onCreate the fragment registers with its own OnViewChangedNotifier and copies the title, descr
 * and button arguments into the base fields. After the view is created, onViewChanged looks up six
 * views, wires the ok, close and second clicks, and calls initDialog, which reads those fields and
 * views. FragmentBuilder_ writes the same three argument keys that the injection step reads.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class DialogNoGames_
    extends DialogNoGames
    implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * One stored object per class; getBean gives null for a class never put.
     */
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers with it; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no cached view every lookup returns null, so onViewChanged would bind nothing.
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
            // Inflated without attaching because the fragment manager attaches the returned view;
            // a view supplied by the superclass takes precedence.
            contentView_ = inflater.inflate(R.layout.dialog_no_games, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All six bound views are cleared along with the cached view, so the fragment itself no
        // longer holds the old hierarchy; onViewChanged binds them again for a new view.
        contentView_ = null;
        title_text = null;
        text = null;
        title_time = null;
        text2 = null;
        ok = null;
        second = null;
    }

    @SuppressWarnings("unused")
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in onCreate before super.onCreate and before any view exists, so initDialog later
        // sees the argument values.
        injectFragmentArguments_();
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
        title_text = (TextView) hasViews.internalFindViewById(R.id.title_text);
        text = (TextView) hasViews.internalFindViewById(R.id.text);
        title_time = (TextView) hasViews.internalFindViewById(R.id.title_time);
        text2 = (TextView) hasViews.internalFindViewById(R.id.text2);
        ok = (Button) hasViews.internalFindViewById(R.id.ok);
        second = (Button) hasViews.internalFindViewById(R.id.second);
        View close_ = hasViews.internalFindViewById(R.id.close);
        // Listeners go only on views that were found; initDialog at the end runs in any case.
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ok();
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
        if (second!= null) {
            second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    second();
                }
            });
        }
        initDialog();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is read only if present, so a missing key leaves its field null:
            // builder().title("T").build() sets title to "T" and leaves descr and button null,
            // which makes initDialog use the platform OK label unless the capped branch replaces
            // it.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(DESCR_ARG)) {
                descr = args_.getString(DESCR_ARG);
            }
            if (args_.containsKey(BUTTON_ARG)) {
                button = args_.getString(BUTTON_ARG);
            }
        }
    }

    /**
     * These Bundle keys are shared by the builder methods and injectFragmentArguments_; changing
     * one side alone breaks argument passing.
     */
    public static final String TITLE_ARG = "title";
    public static final String DESCR_ARG = "descr";
    public static final String BUTTON_ARG = "button";

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogNoGames> {

        @Override
        public DialogNoGames build() {
            DialogNoGames_ fragment_ = new DialogNoGames_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores its value under its key and returns the builder for chaining; calling
         * it twice keeps the last value.
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ descr(String descr) {
            args.putString(DESCR_ARG, descr);
            return this;
        }

        public FragmentBuilder_ button(String button) {
            args.putString(BUTTON_ARG, button);
            return this;
        }
    }
}
