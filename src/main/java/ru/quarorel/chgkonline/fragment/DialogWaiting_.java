/*
 * Adds view binding and lifecycle wiring to DialogWaiting. onCreate registers the fragment with
 * its own OnViewChangedNotifier, onCreateView keeps the superclass view or inflates
 * activity_waiting, and onViewCreated triggers onViewChanged, which binds image and
 * shimmer_view_container before calling initActivity; onDestroyView drops those references.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class DialogWaiting_ extends DialogWaiting implements BeanHolder, HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry keyed by class; a class never put yields null from getBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    public static DialogWaiting_.FragmentBuilder_ builder() {
        return new DialogWaiting_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        this.beans_.put(beanClass, bean);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must surround init_ so its listener registration goes to this
        // fragment's notifier; the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no content view is held, including after onDestroyView.
        return this.contentView_ == null?null:this.contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(this.contentView_ == null) {
            // Used only when the superclass supplies no view; not attached here, because the
            // fragment manager attaches it.
            this.contentView_ = inflater.inflate(R.layout.activity_waiting, container, false);
        }

        return this.contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the detached view tree be collected while the fragment object lives
        // on.
        this.contentView_ = null;
        this.image = null;
        this.shimmer_view_container = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        this.image = (ImageView)hasViews.internalFindViewById(R.id.image);
        this.shimmer_view_container = (ShimmerFrameLayout)hasViews.internalFindViewById(R.id.shimmer_view_container);
        // Runs only after both fields are bound; either is null if the layout lacks that id.
        this.initActivity();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<DialogWaiting_.FragmentBuilder_, DialogWaiting> {
        public FragmentBuilder_() {
        }

        public DialogWaiting build() {
            // Hands back the wired subclass with the builder's argument bundle.
            DialogWaiting_ fragment_ = new DialogWaiting_();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
