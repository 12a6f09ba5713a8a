/*
 * Extends FragmentThemes: it reads the pro argument, binds the themes layout and runs the theme
 * fetch on a background thread. onCreate makes its own notifier current, registers itself and
 * copies the pro argument. onViewCreated then fires the notifier, so onViewChanged binds the list,
 * tab views and search box, hooks search to text edits and finally calls initFragment. getThemes
 * runs the superclass request in the background, and onGetThemes posts the result back to the UI
 * thread, dropping it if the view has since been destroyed.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.widget.ExpandableLayoutListView;

public final class FragmentThemes_
    extends FragmentThemes
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's pro method and injectFragmentArguments_.
     */
    public final static String PRO_ARG = "pro";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Cleared in onCreateView and set in onDestroyView; volatile since runnables posted to the UI
     * thread after a background fetch check it.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ current only while creating, so init_ registers this
        // fragment with its own notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplies no view; left unattached because the
            // fragment manager adds it to container.
            contentView_ = inflater.inflate(R.layout.fragment_themes, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        expandableLayout = null;
        new_themes = null;
        popular = null;
        edit = null;
        // From here on, pending onGetThemes runnables skip their work, since the fields they would
        // use are now null.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so pro is set before any view code reads it; without the
        // argument, pro keeps its default false.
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

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        expandableLayout = ((ExpandableLayoutListView) hasViews.internalFindViewById(R.id.expandableLayout));
        // new_themes and popular are bound as plain View, since only their background and click
        // listener are used.
        new_themes = hasViews.internalFindViewById(R.id.new_themes);
        popular = hasViews.internalFindViewById(R.id.popular);
        edit = ((EditText) hasViews.internalFindViewById(R.id.edit));
        // Same id as edit, looked up again as TextView just to attach the watcher; onSearch runs
        // after every change to the text.
        TextView view_edit = ((TextView) hasViews.internalFindViewById(R.id.edit));
        if (view_edit!= null) {
            view_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    onSearch();
                }
            });
        }
        // Last, because initFragment uses expandableLayout, popular and new_themes, which are only
        // set above; a view missing from the layout leaves its field null.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(PRO_ARG)) {
                pro = args.getBoolean(PRO_ARG);
            }
        }
    }

    /**
     * Reached from the background fetch; the superclass version, which touches the adapter, runs
     * only on the UI thread and only while the view exists.
     */
    void onGetThemes(final ThemesResponse resp, final int page) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    FragmentThemes_.super.onGetThemes(resp, page);
                }
            }

        }
        , 0);
    }

    /**
     * Returns at once; since the superclass getThemes calls onGetThemes directly, that call
     * arrives on the background thread and is redirected by the override above.
     */
    void getThemes(final int page, final boolean pro) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    FragmentThemes_.super.getThemes(page, pro);
                } catch (Throwable e) {
                    // Any failure goes to the default uncaught exception handler instead of being
                    // lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentThemes>
    {


        @Override
        public FragmentThemes build() {
            FragmentThemes_ fragment_ = new FragmentThemes_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores pro in the argument bundle under PRO_ARG; chain with build to create the
         * fragment.
         */
        public FragmentBuilder_ pro(boolean pro) {
            args.putBoolean(PRO_ARG, pro);
            return this;
        }

    }

}
