/*
 * Binds DialogDemo to the dialog_demo layout and to its two theme arguments. init_ copies
 * theme_cap and theme_mas from the arguments before the base onCreate. After the view is created,
 * onViewChanged looks up the tab and text views, wires play and close, and calls initDialog. The
 * nested builder stores both themes in a Bundle that is set as the new fragment's arguments.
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
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public final class DialogDemo_ extends DialogDemo implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String THEME_CAP_ARG = "theme_cap";
    public static final String THEME_MAS_ARG = "theme_mas";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only while init_ registers the listener, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Null outside the view lifecycle, which is why the play and close lookups are
        // null-checked.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the superclass supplies no view, and it is not
            // attached to the container.
            contentView_ = inflater.inflate(R.layout.dialog_demo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed hierarchy can be collected. The themes and
        // isNewTab are kept.
        contentView_ = null;
        new_themes = null;
        popular = null;
        game_type = null;
        game_type_descr = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Themes are read in onCreate, before any view exists. A missing key leaves that theme
        // null, and play would pass that null to checkGame.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the content view is available to onViewChanged.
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
        // initDialog and the tab listeners dereference new_themes, popular, game_type and
        // game_type_descr, so these ids must exist in the layout.
        new_themes = hasViews.internalFindViewById(R.id.new_themes);
        popular = hasViews.internalFindViewById(R.id.popular);
        game_type = hasViews.internalFindViewById(R.id.game_type);
        game_type_descr = hasViews.internalFindViewById(R.id.game_type_descr);
        View view_play = hasViews.internalFindViewById(R.id.play);
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (view_play != null) {
            view_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogDemo_.this.play();
                }
            });
        }
        if (view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogDemo_.this.close();
                }
            });
        }
        // Called last because initDialog and the listeners it attaches use the fields assigned
        // above.
        initDialog();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // These keys must match THEME_CAP_ARG, THEME_MAS_ARG and the builder setters below.
            if (args_.containsKey("theme_cap")) {
                theme_cap = ((ThemesResponse.ItemTheme) args_.getSerializable("theme_cap"));
            }
            if (args_.containsKey("theme_mas")) {
                theme_mas = ((ThemesResponse.ItemTheme) args_.getSerializable("theme_mas"));
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DialogDemo> {

        @Override
        public DialogDemo build() {
            DialogDemo_ fragment_ = new DialogDemo_();
            // args holds whatever the theme setters stored. Unset themes are simply absent.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ theme_cap(ThemesResponse.ItemTheme theme_cap) {
            // Stored as Serializable and cast back to ItemTheme in injectFragmentArguments_.
            args.putSerializable("theme_cap", theme_cap);
            return this;
        }

        public FragmentBuilder_ theme_mas(ThemesResponse.ItemTheme theme_mas) {
            // The master theme, played when play runs while the popular tab is highlighted.
            args.putSerializable("theme_mas", theme_mas);
            return this;
        }

    }

}
