/*
 * Subclass of FragmentMyQuestions that binds its views and moves its server calls off the UI
 * thread, using the AndroidAnnotations runtime. onCreate loads the menu titles and registers with
 * a notifier; onCreateView inflates the layout, and onViewCreated triggers onViewChanged, which
 * looks up the views, attaches the button and text listeners and finally calls initFragment. Both
 * loadQuestions overloads run the parent's request on a background executor, and onLoadQuestions
 * posts the parent's handling back to the UI thread, dropping it once the view is destroyed.
 * Request code 1 from onActivityResult triggers a reload.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.Intent;
import android.content.res.Resources;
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
import ru.quarorel.chgkonline.server.model.response.UserQuestionsResponse;
import ru.quarorel.chgkonline.widget.CustomRecyclerView;

public final class FragmentMyQuestions_
    extends FragmentMyQuestions
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Collects listeners registered during onCreate so onViewCreated can notify them; only this
     * fragment registers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed object store for getBean and putBean; nothing in this class fills it.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
    /**
     * True before onCreateView and after onDestroyView; results that arrive then are dropped.
     * volatile makes a write visible to any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    /**
     * Swaps in this fragment's notifier so init_ registers with it, then restores the previous one
     * so objects created later do not register here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView instead of searching.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    /**
     * A non-null view from the parent is kept; otherwise fragment_my_questions is inflated without
     * attaching, as the fragment manager adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_questions, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    /**
     * Drops the view references so the old views can be collected; the next onCreateView and
     * onViewCreated bind new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        back = null;
        next = null;
        name = null;
        list = null;
        edit = null;
        viewDestroyed_ = true;
    }

    /**
     * Reads menu_array here, before any view exists, because initFragment needs it for the title.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        menu_array = resources_.getStringArray(R.array.menu_array);
    }

    /**
     * Runs after onCreateView, so internalFindViewById can find the views when onViewChanged calls
     * it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentMyQuestions_.FragmentBuilder_ builder() {
        return new FragmentMyQuestions_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T extends Object >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T extends Object >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds the fields first because initFragment, called last, uses them; each listener is
     * attached only if its view exists in the layout.
     */
    public void onViewChanged(HasViews hasViews) {
        back = ((TextView) hasViews.internalFindViewById(R.id.back));
        next = ((TextView) hasViews.internalFindViewById(R.id.next));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        list = ((CustomRecyclerView) hasViews.internalFindViewById(R.id.list));
        edit = ((EditText) hasViews.internalFindViewById(R.id.edit));
        {
            View view = hasViews.internalFindViewById(R.id.next);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        FragmentMyQuestions_.this.clickNext();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        FragmentMyQuestions_.this.clickBack();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.edit));
            if (view!= null) {
                // Only afterTextChanged does anything, so every edit refilters once the text has
                // changed.
                view.addTextChangedListener(new TextWatcher() {


                    public void afterTextChanged(Editable editable) {
                        FragmentMyQuestions_.this.edit();
                    }

                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                }
                );
            }
        }
        initFragment();
    }

    /**
     * Request code 1 reloads the list; other codes only reach the parent's handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onResult();
                break;
        }
    }

    /**
     * Posts to the UI thread so the parent can touch views and the adapter, and skips the parent
     * when the view is gone, since the bound fields are null then.
     */
    @Override
    void onLoadQuestions(final UserQuestionsResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMyQuestions_.super.onLoadQuestions(response);
                } else {
                    return;
                }
            }

        }
        , 0);
    }

    /**
     * Runs the blocking request on a background thread; any throwable is handed to the default
     * uncaught-exception handler instead of being swallowed by the executor.
     */
    @Override
    void loadQuestions(final String autoInfo, final String userId, final int... status) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @SuppressWarnings("unchecked")
            public void execute() {
                try {
                    FragmentMyQuestions_.super.loadQuestions(autoInfo, userId, status);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Paged variant with the same threading and error handling.
     */
    @Override
    void loadQuestions(final String autoInfo, final String userId, final int page, final int... status) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @SuppressWarnings("unchecked")
            public void execute() {
                try {
                    FragmentMyQuestions_.super.loadQuestions(autoInfo, userId, page, status);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * build() creates this subclass with the builder's arguments, so callers get the fragment with
     * its views and threading wired up.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentMyQuestions_.FragmentBuilder_, FragmentMyQuestions> {


        @Override
        public FragmentMyQuestions build() {
            FragmentMyQuestions_ fragment_ = new FragmentMyQuestions_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
