/*
 * Connects DialogAchievement to the dialog_achivements layout. It looks up the views the base
 * class uses, attaches the share and close click handlers, then calls initDialog. The ordering
 * rests on OnViewChangedNotifier: onCreate registers this fragment as a listener, and
 * onViewCreated triggers onViewChanged once the content view exists. Instances come from the
 * nested builder, which places the collected arguments on a new fragment.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class DialogAchievement_ extends DialogAchievement implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_, so registerOnViewChangedListener
        // attaches this fragment to its own notifier. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // null-checks the click targets.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes priority. The layout is inflated only when super
        // returns null, and it is not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_achivements, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be collected while the fragment
        // instance lives on. The next onViewChanged assigns them again.
        contentView_ = null;
        pager = null;
        content_to_share = null;
        for_android_4 = null;
        titles = null;
        pager_cont = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the content view returned from onCreateView is already in place for
        // the lookups in onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(final Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(final Class<T> beanClass, final T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and initDialog dereferences pager,
        // titles and for_android_4, so those three must exist.
        pager = hasViews.internalFindViewById(R.id.pager);
        content_to_share = hasViews.internalFindViewById(R.id.content_to_share);
        for_android_4 = hasViews.internalFindViewById(R.id.for_android_4);
        titles = hasViews.internalFindViewById(R.id.titles);
        pager_cont = hasViews.internalFindViewById(R.id.pager_cont);
        View view_shareClick = hasViews.internalFindViewById(R.id.shareClick);
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (view_shareClick != null) {
            view_shareClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogAchievement_.this.shareClick();
                }
            });
        }
        if (view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogAchievement_.this.close();
                }
            });
        }
        // Called last because initDialog reads the view fields assigned just above.
        initDialog();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DialogAchievement> {

        @Override
        public DialogAchievement build() {
            DialogAchievement_ fragment_ = new DialogAchievement_();
            // args is the Bundle filled by the builder. Callers must add the "point" Game before
            // build, because initDialog reads it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
