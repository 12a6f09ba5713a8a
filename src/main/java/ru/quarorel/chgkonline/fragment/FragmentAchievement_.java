/*
 * Extends the achievement fragment with argument injection, resource loading and view binding. A
 * builder packs an Achievement and a no_image flag into the fragment's arguments bundle, and
 * onCreate reads them back and loads the place string array while registering this object on its
 * own view-changed notifier. Once the view exists, onViewCreated fires that notifier, which binds
 * the widget fields by id and then calls initFragment; onDestroyView clears them again.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Achievement;

public final class FragmentAchievement_
    extends FragmentAchievement
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The builder and injectFragmentArguments_ use these same strings as literals, so a key
     * changed here must also be changed there.
     */
    public final static String ACHIEVEMENT_ARG = "achievement";
    public final static String NO_IMAGE_ARG = "no_image";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call in
        // init_ attach to it; restoring the previous notifier after super.onCreate leaves the
        // global one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup returns
        // null and the bound fields would all be null.
        if (contentView_ == null) {
            return null;
        }
        return (T)(contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The item_achivment layout is used only when the superclass returns no view; passing
            // false leaves attaching it to the container to the fragment manager.
            contentView_ = inflater.inflate(R.layout.item_achivment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references once the view is destroyed keeps the fragment instance from
        // holding the old view hierarchy while it lives on without a view.
        contentView_ = null;
        main_frame = null;
        place_type = null;
        theme_name = null;
        date = null;
        type_bottom = null;
        theme_image = null;
        image = null;
        imageView = null;
        theme_la = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Requires an attached activity; onCreate is the only caller, so the fragment is attached
        // here.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        achievement_place_array = resources_.getStringArray(R.array.achievement_place_array);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated returns, so the superclass still sees the
        // view fields unset at that point.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanHint) {
        return ((T) beans_.get(beanHint));
    }

    @Override
    public <T> void putBean(Class<T> beanHint, T bean) {
        beans_.put(beanHint, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        main_frame = ((View) hasViews.internalFindViewById(R.id.main_frame));
        place_type = ((TextView) hasViews.internalFindViewById(R.id.place_type));
        theme_name = ((TextView) hasViews.internalFindViewById(R.id.theme_name));
        date = ((TextView) hasViews.internalFindViewById(R.id.date));
        type_bottom = ((TextView) hasViews.internalFindViewById(R.id.type_bottom));
        theme_image = ((ImageView) hasViews.internalFindViewById(R.id.theme_image));
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        theme_la = hasViews.internalFindViewById(R.id.theme_la);
        // Runs last, so initFragment sees all nine fields already assigned, though any id missing
        // from the layout leaves its field null.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Both keys are optional; when one is absent, its field keeps its existing value, so
            // no_image stays false if never set.
            if (args_.containsKey("achievement")) {
                achievement = (Achievement) args_.getSerializable("achievement");
            }
            if (args_.containsKey("no_image")) {
                no_image = args_.getBoolean("no_image");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentAchievement>
    {


        @Override
        public FragmentAchievement build() {
            FragmentAchievement_ fragment_ = new FragmentAchievement_();
                fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Calls may be chained in any order before build(); calling one twice overwrites the
         * earlier value stored under the same key.
         */
        public FragmentBuilder_ achievement(Achievement achievement) {
            args.putSerializable("achievement", achievement);
            return this;
        }

        public FragmentBuilder_ no_image(boolean no_image) {
            args.putBoolean("no_image", no_image);
            return this;
        }

    }

}
