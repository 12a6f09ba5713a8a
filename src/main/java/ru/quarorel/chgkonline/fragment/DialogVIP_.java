/*
 * Subclass of DialogVIP that binds its layout, views and clicks with the AndroidAnnotations
 * view-notification API. onCreate registers the fragment with its own notifier, and onCreateView
 * inflates dialog_vip unless the superclass supplies a view. onViewCreated then triggers
 * onViewChanged, which finds five views, attaches listeners that call ok, close and cancel, and
 * calls initDialog. onDestroyView releases the view references. Unlike DialogTwoBt_, it copies no
 * arguments into fields, because DialogVIP reads its bundle directly in initDialog.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class DialogVIP_
    extends DialogVIP
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; calling notifyViewChanged on it in onViewCreated invokes
     * onViewChanged here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily makes onViewChangedNotifier_ the current notifier, so the registration in
        // init_ attaches this fragment to it; the earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
        extends View >T internalFindViewById(int id) {
        // Null before the view exists and after onDestroyView; the click views in onViewChanged
        // are null-checked, but the five fields simply take whatever this returns.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view takes precedence; dialog_vip is inflated only on a null result, with
        // attachToRoot false so the fragment machinery attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_vip, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference, so the destroyed hierarchy is not retained; onViewChanged
        // reassigns them for the next view.
        contentView_ = null;
        for_4 = null;
        content = null;
        image_avatar = null;
        title = null;
        description = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogVIP_.FragmentBuilder_ builder() {
        return new DialogVIP_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        for_4 = ((View) hasViews.internalFindViewById(R.id.for_4));
        content = ((RippleBackground) hasViews.internalFindViewById(R.id.content));
        image_avatar = ((CircleImageView) hasViews.internalFindViewById(R.id.image_avatar));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        // The ok, close and cancel views are kept only as locals, since they are used just to
        // attach click listeners.
        View view_ok = hasViews.internalFindViewById(R.id.ok);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        if (view_ok!= null) {
            view_ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogVIP_.this.ok();
                }

            }
            );
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogVIP_.this.close();
                }

            }
            );
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogVIP_.this.cancel();
                }

            }
            );
        }
        // Runs after all five fields are assigned, because initDialog uses for_4, content and
        // image_avatar unconditionally, and title and description when arguments are present.
        initDialog();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogVIP_.FragmentBuilder_, DialogVIP >
    {


        @Override
        public DialogVIP build() {
            // The builder adds no setters of its own; whatever its args bundle holds is attached
            // as is, and initDialog looks only for the "title" and "description" keys.
            DialogVIP_ fragment_ = new DialogVIP_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
