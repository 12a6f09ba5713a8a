/*
 * Extends DialogDislikeFeedback: inflates dialog_dislike_feedback, binds its views and click
 * handlers, and reads the reason passed in as a fragment argument. onCreate registers this
 * instance with its own OnViewChangedNotifier and injects the arguments. Once the view exists,
 * onViewCreated notifies that notifier, which calls onViewChanged to look up views in contentView_
 * and attach the ok, close and cancel handlers. onDestroyView clears the view fields so none point
 * at a destroyed layout. builder() creates instances and stores the reason in the argument bundle.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.response.GetDislikeReason;

public final class DialogDislikeFeedback_
    extends DialogDislikeFeedback
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's extra setter and injectFragmentArguments_.
     */
    public final static String EXTRA_ARG = "extra";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier while init_ registers the listener, then puts back
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is null
        // at those times.
        return ((T)(contentView_ == null?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes precedence; the layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_dislike_feedback, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once these are cleared, onViewChanged must run again before ok() can read feedback.
        contentView_ = null;
        title_text = null;
        text = null;
        ok = null;
        close = null;
        feedback = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed in onCreate, so onViewChanged runs when
        // onViewCreated notifies it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which finds the views inside the contentView_ that onCreateView
        // set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogDislikeFeedback_.FragmentBuilder_ builder() {
        return new DialogDislikeFeedback_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T>T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored through putBean.
        return ((T) beans_.get(beanClass));
    }

    public <T>void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        title_text = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        ok = ((Button) hasViews.internalFindViewById(R.id.ok));
        // A view missing from the layout comes back null and simply gets no click handler below.
        close = hasViews.internalFindViewById(R.id.close);
        feedback = ((EditText) hasViews.internalFindViewById(R.id.feedback));
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDislikeFeedback_.this.ok();
                }

            }
            );
        }
        if (close!= null) {
            close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDislikeFeedback_.this.close();
                }

            }
            );
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDislikeFeedback_.this.cancel();
                }

            }
            );
        }
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(EXTRA_ARG)) {
                // When the key is absent, extra keeps its current value, null on a fresh instance,
                // and ok() would then fail when it reads extra.id.
                extra = ((GetDislikeReason.DislikeReason) args_.getSerializable(EXTRA_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogDislikeFeedback_.FragmentBuilder_, DialogDislikeFeedback>
    {


        @Override
        public DialogDislikeFeedback build() {
            DialogDislikeFeedback_ fragment_ = new DialogDislikeFeedback_();
            // The builder's bundle becomes the fragment's arguments, which onCreate reads back.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogDislikeFeedback_.FragmentBuilder_ extra(GetDislikeReason.DislikeReason extra) {
            // putSerializable requires DislikeReason to implement Serializable.
            args.putSerializable(EXTRA_ARG, extra);
            return this;
        }

    }

}
