/*
 * Wires DialogOneBt into the fragment lifecycle. onCreate registers this instance with its own
 * notifier and copies the arguments into the parent's fields before the parent's onCreate runs.
 * onCreateView keeps the parent's view or inflates the layout. onViewCreated fires the notifier,
 * whose onViewChanged looks up the views, attaches the ok and close handlers and only then calls
 * initDialog. onDestroyView drops the view references. The builder is the way arguments reach the
 * fragment, and the bean map is a plain registry for each instance.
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

/**
 * Subclass of DialogOneBt that binds its views and click handlers and fills its fields from the
 * fragment arguments; create it through builder() so those arguments are set.
 */
public final class DialogOneBt_
    extends DialogOneBt
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; each must match the key written by the matching FragmentBuilder_ setter, or
     * the value is silently not injected.
     */
    public final static String DESCR_ARG = "descr";
    public final static String TITLE_ARG = "title";
    public final static String BUTTON_ARG = "button";
    public final static String NO_BUTTONS_ARG = "no_buttons";
    /**
     * One notifier per instance: it knows only the listeners registered while it is the installed
     * one, which here is just this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Registry keyed by class: getBean returns null for a class never put, and putBean replaces an
     * earlier bean of the same class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view from onCreateView; every view lookup goes through it, and it is null outside the
     * view's lifetime.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only while onCreate runs, so registration in init_
        // lands here; the previous notifier is restored afterwards so other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments are injected before super.onCreate, so the parent's onCreate already sees
        // title, descr and the button fields.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
        extends View >T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no layout, so every lookup yields
        // null and onViewChanged leaves the fields null.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast to whatever T the caller expects, so a mismatched id shows up as a
        // ClassCastException at the caller's assignment, not here.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's view wins if it returns one; only a null result falls back to inflating
        // dialog_one_bt.
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.dialog_one_bt, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View references are cleared after the view is torn down so the fragment holds no stale
        // views; onViewChanged rebinds them on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        title_text = null;
        text = null;
        ok = null;
        close = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is installed at that moment; when called from
        // onCreate, that is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the layout exists, which binds views and then runs initDialog.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the dialog: chain title, descr, button and no_buttons, then call
     * build().
     */
    public static DialogOneBt_.FragmentBuilder_ builder() {
        return new DialogOneBt_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout gives null here, and each cast must match the element type
        // declared in dialog_one_bt.
        title_text = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        ok = ((Button) hasViews.internalFindViewById(R.id.ok));
        close = ((View) hasViews.internalFindViewById(R.id.close));
        // Each listener is attached only if the layout contains that id, so a layout without a
        // button simply has no handler for it.
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogOneBt_.this.ok();
                }

            }
            );
        }
        if (close!= null) {
            close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogOneBt_.this.close();
                }

            }
            );
        }
        // Called last so initDialog can rely on all views and click handlers already being bound.
        initDialog();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments every field keeps its default; a key is only read when present, so an
        // absent key never overwrites an existing value with null or false.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(DESCR_ARG)) {
                descr = args_.getString(DESCR_ARG);
            }
            if (args_.containsKey(BUTTON_ARG)) {
                button = args_.getString(BUTTON_ARG);
            }
            if (args_.containsKey(NO_BUTTONS_ARG)) {
                no_buttons = args_.getBoolean(NO_BUTTONS_ARG);
            }
        }
    }

    /**
     * Collects arguments in the inherited args bundle; each setter returns the builder so calls
     * can be chained.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DialogOneBt_.FragmentBuilder_, DialogOneBt >
    {


        @Override
        public DialogOneBt build() {
            // Always builds a DialogOneBt_, typed as the parent, so the injection and binding
            // above run for every dialog made this way.
            DialogOneBt_ fragment_ = new DialogOneBt_();
            // Every setter below writes into the same args bundle, so the fragment receives
            // whatever was set before build().
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogOneBt_.FragmentBuilder_ title(String title) {
            // A null title is still stored under its key, so injection later sets title to null
            // rather than leaving the default; Utils.showOneBt passes null for button this way.
            args.putString(TITLE_ARG, title);
            return this;
        }

        public DialogOneBt_.FragmentBuilder_ descr(String descr) {
            args.putString(DESCR_ARG, descr);
            return this;
        }

        public DialogOneBt_.FragmentBuilder_ button(String button) {
            args.putString(BUTTON_ARG, button);
            return this;
        }

        public DialogOneBt_.FragmentBuilder_ no_buttons(boolean no_buttons) {
            // Stored as a boolean, so injection reads it with getBoolean under the same key.
            args.putBoolean(NO_BUTTONS_ARG, no_buttons);
            return this;
        }

    }

}
