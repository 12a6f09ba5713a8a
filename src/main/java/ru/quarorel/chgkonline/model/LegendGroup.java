/*
 * Binds three views, a container, a level label and a name label, so a theme's legend row can be
 * shown or hidden in one call. initLegend fills the stored labels from a theme's account level and
 * name. initLegendLast fills a separately passed view with an "others" entry and a given rating.
 */
package ru.quarorel.chgkonline.model;

import android.view.View;
import android.widget.TextView;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public class LegendGroup {

    private View mainView;
    private TextView level;
    private TextView legendName;

    public LegendGroup(View mainView, TextView level, TextView legendName) {
        this.mainView = mainView;
        this.level = level;
        this.legendName = legendName;
    }

    public View getMainView() {
        return mainView;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public TextView getLevel() {
        return level;
    }

    public void setLevel(TextView level) {
        this.level = level;
    }

    public TextView getLegendName() {
        return legendName;
    }

    public void setLegendName(TextView legendName) {
        this.legendName = legendName;
    }

    /**
     * Shows the row only when the theme, its account and a non-zero account rating all exist;
     * anything else hides it. Example: a rating of 0 hides the row even when a level is present.
     */
    public void initLegend(ThemesResponse.ItemTheme theme) {
        try {
            if (theme != null && theme.account != null && theme.account.rating != 0) {
                mainView.setVisibility(View.VISIBLE);
                level.setText(theme.account.level.name);
                legendName.setText(theme.name);
            } else {
                mainView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (mainView != null) mainView.setVisibility(View.GONE);
        }
    }

    /**
     * Works on the passed view, not the stored ones. That view must contain no_data_level and
     * no_data_legend, or findViewById returns null and the setText calls throw.
     */
    public void initLegendLast(View view, String rating) {
        view.setVisibility(View.VISIBLE);
        TextView level = (TextView) view.findViewById(R.id.no_data_level);
        TextView legend = (TextView) view.findViewById(R.id.no_data_legend);
        legend.setText(R.string.others);
        level.setText(rating);
        level.setBackground(view.getResources().getDrawable(R.drawable.circle_five));
    }
}
