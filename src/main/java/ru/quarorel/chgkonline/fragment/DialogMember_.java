/*
 * Binds DialogMember to its dialog_resoult layout through the AndroidAnnotations runtime. In
 * onCreate the fragment registers with its own OnViewChangedNotifier and copies the text argument
 * into the text field. When the view exists, onViewCreated fires the notifier, and onViewChanged
 * binds count and for_4, routes join_club and close clicks to the methods of the same names, and
 * finally calls initDialog, which needs text already set. FragmentBuilder_.text stores the value
 * that this injection step later reads.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class DialogMember_
    extends DialogMember
    implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean store keyed by class; a repeated putBean for a class overwrites the earlier object, and
     * an absent class reads as null.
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
        // Switches the current notifier to this fragment's own only for init_, then puts the
        // previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no cached view, as before onCreateView or after onDestroyView, every id resolves to
        // null.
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
            // Inflates without attaching, since the fragment manager places the returned view in
            // the container itself; a view from the superclass wins if there is one.
            contentView_ = inflater.inflate(R.layout.dialog_resoult, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cached view and bound fields stops the fragment from holding a dead view
        // hierarchy; a later onCreateView and onViewChanged bind them again.
        contentView_ = null;
        count = null;
        for_4 = null;
    }

    @SuppressWarnings("unused")
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs during onCreate, before any view is created, so text is in place when initDialog
        // reads it.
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
        count = (TextView) hasViews.internalFindViewById(R.id.count);
        for_4 = hasViews.internalFindViewById(R.id.for_4);
        View join_club_ = hasViews.internalFindViewById(R.id.join_club);
        View close_ = hasViews.internalFindViewById(R.id.close);
        // Missing buttons get no listener, but initDialog below still runs.
        if (join_club_!= null) {
            join_club_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    join_club();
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

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Only a present key overwrites text: builder().text("3").build() gives text "3",
            // while a builder without text() leaves it null.
            if (args_.containsKey(TEXT_ARG)) {
                text = args_.getString(TEXT_ARG);
            }
        }
    }

    public static final String TEXT_ARG = "text";



    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogMember> {

        @Override
        public DialogMember build() {
            DialogMember_ fragment_ = new DialogMember_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ text(String text) {
            args.putString(TEXT_ARG, text);
            return this;
        }
    }
}
