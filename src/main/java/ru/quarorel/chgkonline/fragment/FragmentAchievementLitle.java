/*
 * Renders a compact achievement item from the item_achivment_litle layout with the same content
 * rules as the full card: place label and locality, tourney or theme name, theme icon and color
 * swatch, award image and a month-and-year date. FragmentAchievementLitle_ reads the achievement
 * and no_image arguments and the place-label array in onCreate. It then binds the view fields in
 * onViewChanged and calls initFragment, which formats everything in one pass.
 */
package ru.quarorel.chgkonline.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.joda.time.DateTime;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.utils.Utils;

@SuppressLint("ValidFragment")
@EFragment(R.layout.item_achivment_litle)
public
class FragmentAchievementLitle extends Fragment {
    @FragmentArg
    Achievement achievement;
    @ViewById
    ImageView image;
    @ViewById
    ImageView imageView;
    @ViewById
    TextView place_type;
    @ViewById
    TextView theme_name;
    @ViewById
    TextView date;
    @ViewById
    TextView type_bottom;
    @ViewById
    ImageView theme_image;
    @FragmentArg
    boolean no_image;
    @ViewById
    View theme_la;
    @ViewById
    View main_frame;

    @StringArrayRes
    String[] achievement_place_array;

    @AfterViews
    void initFragment() {
        type_bottom.setText(getPlaceName()+" "+ Utils.getUserLocalityAchievement(achievement.country_obj, achievement.city_obj));
        // No theme: the name is cleared and the stub icon loaded, while place_type, image and
        // imageView keep whatever the layout sets.
        if (achievement.theme_obj==null) {
            theme_name.setText("");
            Picasso.with(getContext()).load(R.drawable.ic_stab_for_achieve).into(theme_image);
        } else {
            if (achievement.tourney!=null) {
                place_type.setText(R.string.in_tourney);
                // For a tourney whose name is null or zero-length, the theme name is shown
                // instead.
                theme_name.setText(TextUtils.isEmpty(achievement.tourney.name)?achievement.theme_obj.name:achievement.tourney.name);
            } else {
                place_type.setText(R.string.in_theme);
                theme_name.setText(achievement.theme_obj.name);
            }

            Picasso.with(getContext()).load("https://images.trivia-app.example"+achievement.theme_obj.icon).placeholder(android.R.color.transparent).resize(30, 30).onlyScaleDown().centerInside().into(theme_image);

            if (achievement.tourney!=null)
                image.setImageResource(R.drawable.ic_achive_tourney);
            else
                image.setImageResource(achievement.theme_obj.is_pro? R.drawable.ic_achive_magistr:R.drawable.ic_achive_capitan);

            if (achievement.theme_obj!=null&&achievement.theme_obj.color!=null&&!achievement.theme_obj.color.isEmpty()) {
                try {
                    // Prefixing '#' turns a stored hex such as e0762b into the #RRGGBB form
                    // parseColor expects; a bad value throws, and the catch paints the swatch
                    // black.
                    imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#" + achievement.theme_obj.color)));
                } catch (Exception e) {
                    imageView.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.black)));
                }
            } else {
                imageView.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.black)));
            }

            // The stub drawable serves as both the placeholder and the error image for the theme
            // icon.
            Picasso.with(getContext()).load("https://images.trivia-app.example"+ achievement.theme_obj.icon)
                    .error(R.drawable.ic_stab_for_achieve).placeholder(R.drawable.ic_stab_for_achieve)
                    .into(theme_image);
        }

        theme_la.setVisibility(no_image?View.GONE:View.VISIBLE);
        image.setVisibility(no_image?View.GONE:View.VISIBLE);

        DateTime dt = new DateTime(achievement.created_at);
        // getYear gives the full year number, appended after the month name and a space.
        date.setText(Utils.getMonthName(dt.getMillis()) + " " + dt.getYear());
    }

    private int getPlaceColor() {
        int color = Color.WHITE;
        switch (achievement.type) {
            case "AchievementType.TOP1":
                color = Color.parseColor("#f4da3c");
                break;
            case "AchievementType.TOP2":
                color = Color.parseColor("#ffffffff");
                break;
            case "AchievementType.TOP3":
                color = Color.parseColor("#e0762b");
                break;
            case "AchievementType.TOP10":
                color = Color.parseColor("#1f72cf");
                break;
        }
        return color;
    }

    private String getPlaceName() {
        String type="";
        // Maps the four known type strings to the array labels in order, e.g.
        // AchievementType.TOP10 to index 3; any other string returns empty, and a null type
        // throws.
        switch (achievement.type) {
            case "AchievementType.TOP1":
                type = achievement_place_array[0];
                break;
            case "AchievementType.TOP2":
                type = achievement_place_array[1];
                break;
            case "AchievementType.TOP3":
                type = achievement_place_array[2];
                break;
            case "AchievementType.TOP10":
                type = achievement_place_array[3];
                break;
        }
        return type;
    }
}
