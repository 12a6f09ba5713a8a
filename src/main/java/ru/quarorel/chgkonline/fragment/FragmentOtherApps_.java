/*
 * Subclass of FragmentOtherApps that inflates the fragment_purchaise layout, binds the list view
 * and its item clicks, then calls initFragment. The AndroidAnnotations notifier set up in onCreate
 * is what makes onViewCreated reach onViewChanged, so the binding happens after the view exists
 * and before initFragment reads the list.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class FragmentOtherApps_
    extends FragmentOtherApps
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    /**
     * Makes init_ register this fragment with its own notifier, then restores the previous
     * notifier so later objects do not register here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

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
     * Falls back to inflating fragment_purchaise when the parent returns no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_purchaise, container, false);
        }
        return contentView_;
    }

    /**
     * Clears the view references so a recreated view gets freshly bound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentOtherApps_.FragmentBuilder_ builder() {
        return new FragmentOtherApps_.FragmentBuilder_();
    }

    /**
     * Beans are stored by class; this class never calls putBean itself.
     */
    @SuppressWarnings("unchecked")
    public<T extends Object >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T extends Object >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Item taps pass only the position to list(); initFragment runs last so the list field is set
     * before the adapter is attached to it.
     */
    public void onViewChanged(HasViews hasViews) {
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        if (list!= null) {
            list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    FragmentOtherApps_.this.list(position);
                }

            }
            );
        }
        initFragment();
    }

    /**
     * build() returns this subclass carrying the builder's arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentOtherApps_.FragmentBuilder_, FragmentOtherApps> {


        @Override
        public FragmentOtherApps build() {
            FragmentOtherApps_ fragment_ = new FragmentOtherApps_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
