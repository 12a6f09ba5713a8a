/*
 * Adds argument injection, resource loading and view binding to FragmentAchievementLitle. The
 * builder writes achievement and no_image into the arguments bundle under the two key constants.
 * onCreate then loads the place-label array and copies those arguments into fields while this
 * fragment's notifier is current, so the view listener registers on it. After onCreateView
 * supplies the content view, onViewCreated triggers onViewChanged, which binds every view field
 * and calls initFragment; onDestroyView clears them again.
 */
package ru.quarorel.chgkonline.fragment;

import android.annotation.SuppressLint;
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

@SuppressLint("ValidFragment")
public final class FragmentAchievementLitle_ extends FragmentAchievementLitle implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Bundle keys for the two arguments; the builder setters and injectFragmentArguments_ both use
     * these same strings.
     */
    public static final String ACHIEVEMENT_ARG = "achievement";
    public static final String NO_IMAGE_ARG = "no_image";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    public static FragmentAchievementLitle_.FragmentBuilder_ builder() {
        return new FragmentAchievementLitle_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        this.beans_.put(beanClass, bean);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so registerOnViewChangedListener attaches to this
        // fragment's notifier, and the old notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Null until onCreateView and again after onDestroyView.
        return this.contentView_ == null?null:this.contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(this.contentView_ == null) {
            // Inflated without attaching; the container only supplies layout parameters.
            this.contentView_ = inflater.inflate(R.layout.item_achivment_litle, container, false);
        }

        return this.contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view tree but keeps the achievement and no_image fields, so a recreated
        // view redraws from the same data.
        this.contentView_ = null;
        this.main_frame = null;
        this.place_type = null;
        this.theme_name = null;
        this.date = null;
        this.type_bottom = null;
        this.theme_image = null;
        this.image = null;
        this.imageView = null;
        this.theme_la = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds during onCreate because the fragment is
        // already attached.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.achievement_place_array = resources_.getStringArray(R.array.achievement_place_array);
        // Arguments are copied in onCreate, before any view exists, so the fields are ready when
        // onViewChanged later calls initFragment.
        this.injectFragmentArguments_();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        this.main_frame = hasViews.internalFindViewById(R.id.main_frame);
        this.place_type = (TextView)hasViews.internalFindViewById(R.id.place_type);
        this.theme_name = (TextView)hasViews.internalFindViewById(R.id.theme_name);
        this.date = (TextView)hasViews.internalFindViewById(R.id.date);
        this.type_bottom = (TextView)hasViews.internalFindViewById(R.id.type_bottom);
        this.theme_image = (ImageView)hasViews.internalFindViewById(R.id.theme_image);
        this.image = (ImageView)hasViews.internalFindViewById(R.id.image);
        this.imageView = (ImageView)hasViews.internalFindViewById(R.id.imageView);
        this.theme_la = hasViews.internalFindViewById(R.id.theme_la);
        // Called only after all nine view fields are assigned; a missing id leaves its field null.
        this.initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        if(args_ != null) {
            // Each key is read only if present, so a missing key keeps the field default: null for
            // achievement, false for no_image.
            if(args_.containsKey("achievement")) {
                this.achievement = (Achievement)args_.getSerializable("achievement");
            }

            if(args_.containsKey("no_image")) {
                this.no_image = args_.getBoolean("no_image");
            }
        }

    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentAchievementLitle_.FragmentBuilder_, FragmentAchievementLitle> {
        public FragmentBuilder_() {
        }

        public FragmentAchievementLitle build() {
            FragmentAchievementLitle_ fragment_ = new FragmentAchievementLitle_();
            // The arguments are attached before the fragment is returned, so init_ can read them
            // in onCreate.
            fragment_.setArguments(this.args);
            return fragment_;
        }

        public FragmentAchievementLitle_.FragmentBuilder_ achievement(Achievement achievement) {
            // putSerializable requires Achievement to implement Serializable;
            // injectFragmentArguments_ reads it back with getSerializable.
            this.args.putSerializable("achievement", achievement);
            return this;
        }

        public FragmentAchievementLitle_.FragmentBuilder_ no_image(boolean no_image) {
            // Each setter returns the builder so calls chain, e.g.
            // builder().achievement(a).no_image(true).build().
            this.args.putBoolean("no_image", no_image);
            return this;
        }
    }
}
