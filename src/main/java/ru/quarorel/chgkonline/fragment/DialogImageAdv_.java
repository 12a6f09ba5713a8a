/*
 * Extends DialogImageAdv: inflates dialog_image_adv, binds the image and close views, and fills
 * the sponsor, tourney, theme and start-flag fields from fragment arguments. onCreate registers
 * with a private notifier and injects the arguments before the superclass runs. onViewCreated
 * later triggers onViewChanged, which wires the click handlers and calls initImage. onDestroyView
 * drops the view references. builder() takes any subset of the six arguments, and each one left
 * out keeps its field default: null for objects and false for the flags.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Sponsor;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public final class DialogImageAdv_
    extends DialogImageAdv
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; each builder setter writes one, and injectFragmentArguments_ reads the same
     * key back.
     */
    public final static String SPONSOR_ARG = "sponsor";
    public final static String ITEM_ARG = "item";
    public final static String TOURNEY_ARG = "tourney";
    public final static String ITEM_THEME_ARG = "item_theme";
    public final static String NEED_START_ARG = "need_start";
    public final static String NEED_START_THEME_ARG = "need_start_theme";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the registration in init_ on this instance's notifier, then restores the notifier
        // that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return ((T)(contentView_ == null?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; otherwise the dialog_image_adv layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_image_adv, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // After this, initImage would fail on image until onViewChanged binds a new view.
        image = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, which needs the contentView_ set by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogImageAdv_.FragmentBuilder_ builder() {
        return new DialogImageAdv_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T>T getBean(Class<T> beanClass) {
        // Returns null for a class never stored through putBean.
        return ((T) beans_.get(beanClass));
    }

    public <T>void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        // The close view is held only locally. Its click runs close(), which may start a tourney
        // or a theme before dismissing.
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogImageAdv_.this.close();
                }

            }
            );
        }
        // Tapping the image opens the sponsor link through onImageClick.
        if (image!= null) {
            image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogImageAdv_.this.onImageClick();
                }

            }
            );
        }
        // Runs last so that image is already bound. It also needs sponsor and a live dialog, since
        // it sets the dialog's key listener.
        initImage();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(SPONSOR_ARG)) {
                sponsor = ((Sponsor) args_.getSerializable(SPONSOR_ARG));
            }
            if (args_.containsKey(ITEM_ARG)) {
                item = ((GetTourneyInvasionsResponse.ItemTourneyInvite) args_.getSerializable(ITEM_ARG));
            }
            if (args_.containsKey(TOURNEY_ARG)) {
                tourney = ((Tourney) args_.getSerializable(TOURNEY_ARG));
            }
            if (args_.containsKey(ITEM_THEME_ARG)) {
                item_theme = ((ThemesResponse.ItemTheme) args_.getSerializable(ITEM_THEME_ARG));
            }
            if (args_.containsKey(NEED_START_ARG)) {
                // Runs only when the key exists, and an absent flag stays false anyway.
                need_start = args_.getBoolean(NEED_START_ARG);
            }
            if (args_.containsKey(NEED_START_THEME_ARG)) {
                need_start_theme = args_.getBoolean(NEED_START_THEME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogImageAdv_.FragmentBuilder_, DialogImageAdv>
    {


        @Override
        public DialogImageAdv build() {
            DialogImageAdv_ fragment_ = new DialogImageAdv_();
            // The arguments are attached before the fragment is shown, so onCreate can inject
            // them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogImageAdv_.FragmentBuilder_ sponsor(Sponsor sponsor) {
            args.putSerializable(SPONSOR_ARG, sponsor);
            return this;
        }

        public DialogImageAdv_.FragmentBuilder_ item(GetTourneyInvasionsResponse.ItemTourneyInvite item) {
            args.putSerializable(ITEM_ARG, item);
            return this;
        }

        public DialogImageAdv_.FragmentBuilder_ tourney(Tourney tourney) {
            args.putSerializable(TOURNEY_ARG, tourney);
            return this;
        }

        public DialogImageAdv_.FragmentBuilder_ item_theme(ThemesResponse.ItemTheme item_theme) {
            args.putSerializable(ITEM_THEME_ARG, item_theme);
            return this;
        }

        /**
         * When true, close() starts the tourney, using item under ActivityMain or tourney under
         * ActivityAllTourneys.
         */
        public DialogImageAdv_.FragmentBuilder_ need_start(boolean need_start) {
            args.putBoolean(NEED_START_ARG, need_start);
            return this;
        }

        /**
         * When true, close() starts the theme game, using item_theme under ActivityMain or
         * startGame under ActivityADV.
         */
        public DialogImageAdv_.FragmentBuilder_ need_start_theme(boolean need_start_theme) {
            args.putBoolean(NEED_START_THEME_ARG, need_start_theme);
            return this;
        }

    }

}
