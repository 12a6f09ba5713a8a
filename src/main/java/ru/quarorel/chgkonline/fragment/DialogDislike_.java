/*
 * Extends DialogDislike: inflates dialog_dislike, binds the title, text, buttons and reason
 * container, attaches the ok, close and cancel handlers, and reads the GetDislikeReason argument.
 * onCreate registers this instance with its own notifier and injects the arguments, and
 * onViewCreated then drives onViewChanged. onViewChanged ends by calling initDialog, so the reason
 * rows are built only after both container and extra are set. builder() creates instances with the
 * reason list in the argument bundle.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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

public final class DialogDislike_
    extends DialogDislike
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key under which the builder stores the reason list and injectFragmentArguments_ reads it
     * back.
     */
    public final static String EXTRA_ARG = "extra";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap keeps the registration in init_ pointed at this instance's notifier; the
        // earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed, which would leave
        // every bound field null.
        return ((T)(contentView_ == null?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback used when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.dialog_dislike, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        title_text = null;
        text = null;
        ok = null;
        close = null;
        // With container dropped, initDialog cannot run until a new view is bound.
        container = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the views and builds the rows each time a view is created, for example after the
        // dialog is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogDislike_.FragmentBuilder_ builder() {
        return new DialogDislike_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T>T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T>void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        title_text = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        ok = ((Button) hasViews.internalFindViewById(R.id.ok));
        // Kept as a plain View, because close() only needs something to click.
        close = hasViews.internalFindViewById(R.id.close);
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        // A separate cancel view; its handler calls cancel(), which reports BUTTON_NEGATIVE just
        // as close() does.
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDislike_.this.ok();
                }

            }
            );
        }
        if (close!= null) {
            close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDislike_.this.close();
                }

            }
            );
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDislike_.this.cancel();
                }

            }
            );
        }
        // Must come last. initDislikes uses container, assigned above, and extra, injected in
        // onCreate; if extra is missing it fails on extra.objects.
        initDialog();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(EXTRA_ARG)) {
                // Left unchanged when the key is missing.
                extra = ((GetDislikeReason) args_.getSerializable(EXTRA_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogDislike_.FragmentBuilder_, DialogDislike>
    {


        @Override
        public DialogDislike build() {
            DialogDislike_ fragment_ = new DialogDislike_();
            // The arguments are attached before the fragment is shown, so onCreate can read them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogDislike_.FragmentBuilder_ extra(GetDislikeReason extra) {
            // putSerializable requires GetDislikeReason to implement Serializable.
            args.putSerializable(EXTRA_ARG, extra);
            return this;
        }

    }

}
