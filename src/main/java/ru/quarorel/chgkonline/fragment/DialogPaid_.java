/*
 * Connects DialogPaid to the fragment lifecycle. onCreate reads the serialized invite from the
 * arguments into item before the parent's onCreate runs. The layout comes from dialog_paid unless
 * the parent supplies a view. onViewCreated triggers onViewChanged, which binds title, price,
 * deposit and ok, attaches the ok, cancel and close handlers, and calls initDialog last.
 * onDestroyView clears the bound fields.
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
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;

/**
 * Final subclass holding the view and argument plumbing; callers get it through builder() and see
 * it as DialogPaid.
 */
public final class DialogPaid_
    extends DialogPaid
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the invite; whatever is stored there must be an ItemTourneyInvite, because it
     * is cast when read.
     */
    public static final String ITEM_ARG = "item";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lets init_ register this fragment with its own notifier only; the previous
        // notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after it is destroyed, lookups yield null and the bound fields stay
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent's onCreateView returns null; it is not attached here
            // because the fragment manager adds it.
            contentView_ = inflater.inflate(R.layout.dialog_paid, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent tears the view down so that no view outlives it; onViewChanged
        // binds them again for the next view.
        contentView_ = null;
        title = null;
        price = null;
        deposit = null;
        ok = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogPaid_.FragmentBuilder_ builder() {
        return new DialogPaid_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        price = ((TextView) hasViews.internalFindViewById(R.id.price));
        deposit = ((TextView) hasViews.internalFindViewById(R.id.deposit));
        ok = ((Button) hasViews.internalFindViewById(R.id.ok));
        // cancel and close are looked up only to attach listeners and are not kept in fields, so
        // onDestroyView has nothing to clear for them.
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogPaid_.this.ok();
                }

            }
            );
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogPaid_.this.cancel();
                }

            }
            );
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogPaid_.this.close();
                }

            }
            );
        }
        // initDialog uses title, price, deposit, ok and item at once, so it runs only after they
        // are bound, and the layout must contain all four ids.
        initDialog();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or without the key, item stays null.
        if (args_!= null) {
            if (args_.containsKey(ITEM_ARG)) {
                item = ((GetTourneyInvasionsResponse.ItemTourneyInvite) args_.getSerializable(ITEM_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogPaid_.FragmentBuilder_, DialogPaid>
    {


        @Override
        public DialogPaid build() {
            DialogPaid_ fragment_ = new DialogPaid_();
            // The arguments gathered by the inherited builder calls go on the new fragment before
            // it is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
