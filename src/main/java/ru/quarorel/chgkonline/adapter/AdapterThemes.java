/*
 * Binds theme items to expandable list rows. Each row's header shows the theme's name,
 * description, colour swatch, icon or lock, and the user's level progress. Its content part holds
 * the ranking, question-writing, play and tourney buttons. getView reuses rows through a
 * ViewHolder kept in the row tag, so each bind must set every view that varies by item. Button
 * handlers capture the bound item and either start other screens with it as an extra or call into
 * ActivityMain_, which the border and play calls expect as the adapter's context.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityCreateTourney_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestionCapitan_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestion_;
import ru.quarorel.chgkonline.activity.ActivityRaiting_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;

public class AdapterThemes extends ArrayAdapter<ThemesResponse.ItemTheme> {
    /**
     * Caches the views looked up once per inflated row so rebinding skips findViewById. Text,
     * image and level views come from the expandable header, and the four buttons come from the
     * content part.
     */
    static class ViewHolder {
        public View rowView;
        public TextView captain;
        public TextView text;
        public ImageView image;
        public ProgressBar progress;
        public TextView themes_level;
        public LinearLayout level_la;
        public View new_label;
        public TextView desr;
        public Button ranking;
        public Button make_question;
        public Button play;
        public Button make_tourney;
        public ExpandableLayoutItem expandableLayoutItem;
        public View main_la;
    }
    /**
     * Built from the adapter's context in the constructor and reused for every inflation. The
     * super call passes 0 as the resource because getView inflates its own layout.
     */
    final LayoutInflater mInflater;
    public AdapterThemes(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        // A null convertView means a fresh row: it is inflated, its holder is filled and stored as
        // the tag. Otherwise the tag set here is read back.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_theme, null, true);
            holder.rowView = rowView;

            holder.expandableLayoutItem = (ExpandableLayoutItem) rowView.findViewById(R.id.expandableLayout);
            holder.text = (TextView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.text);
            holder.main_la = holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.main_la);
            holder.desr = (TextView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.descr);
            holder.image = (ImageView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.image);
            holder.captain = (TextView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.captain);
            holder.ranking = (Button) holder.expandableLayoutItem.getContentLayout().findViewById(R.id.ranking);
            holder.make_question = (Button) holder.expandableLayoutItem.getContentLayout().findViewById(R.id.make_question);
            holder.play = (Button) holder.expandableLayoutItem.getContentLayout().findViewById(R.id.play);
            holder.make_tourney = (Button) holder.expandableLayoutItem.getContentLayout().findViewById(R.id.make_tourney);
            holder.themes_level = (TextView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.themes_level);
            holder.progress = (ProgressBar)  holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.progress);
            holder.level_la = (LinearLayout)  holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.level_la);
            holder.new_label = holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.new_label);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        final ThemesResponse.ItemTheme item = getItem(position);

        final ViewHolder finalHolder = holder;
        // The listener is added only when the row is first inflated, so a recycled row keeps a
        // single listener. It redraws the border for the row's holder.
        if (convertView == null) holder.expandableLayoutItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The casts throw ClassCastException when the context is not ActivityMain_. That
                // exception and any other are only printed, so layout passes go on without
                // borders.
                try {
                    ((ActivityMain_) getContext()).removeBorder(finalHolder.rowView);
                    ((ActivityMain_) getContext()).addBorder(finalHolder.expandableLayoutItem, finalHolder.rowView);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The flag lives on the item, not the view, so this background reset runs only on the
        // first bind of a given item. Later binds of the same item skip it.
        if (!item.refresh) {
            item.refresh = true;
            holder.rowView.setBackgroundResource(R.drawable.expanded_bg);
            holder.rowView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }

        // Without account data, a new theme shows the new label and keeps the level area INVISIBLE
        // so it still takes space; an old one hides both with GONE. With account data, the level
        // is shown only once rating is above zero. For example, a rating of 40 with a max_rating
        // of 100 fills the bar to 40%.
        if (item.account == null) {
            holder.new_label.setVisibility(Utils.isNew(item)? View.VISIBLE:View.GONE);
            holder.level_la.setVisibility(Utils.isNew(item)? View.INVISIBLE :View.GONE);
        }
        else {
            holder.new_label.setVisibility(View.GONE);
            holder.level_la.setVisibility(item.account.rating > 0 ? View.VISIBLE :View.INVISIBLE);
            holder.progress.setMax(item.account.level.max_rating);
            holder.progress.setProgress(item.account.rating);
            holder.themes_level.setText(item.account.level.name);
        }

        // Click listeners are set on every bind, not only at inflation, so a recycled row's
        // buttons act on the item now shown rather than the one it held before.
        holder.ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(getContext(), ActivityRaiting_.class);
                intent.putExtra("category", item);
                getContext().startActivity(intent);
            }
        });

        holder.make_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anonymous users get the registration dialog and no screen is opened. The tourney
                // button below has the same guard.
                if (Settings.getInstance(getContext()).getIsAnonymous()) {
                    Utils.noRegistrationDialog(getContext());
                    return;
                }

                // Pro themes open the plain question screen and all others the captain variant.
                // Both receive the whole item under "category".
                if (item.is_pro) {
                    Intent  intent = new Intent(getContext(), ActivityMakeQuestion_.class);
                    intent.putExtra("category", item);
                    getContext().startActivity(intent);
                }
                else {
                    Intent  intent = new Intent(getContext(), ActivityMakeQuestionCapitan_.class);
                    intent.putExtra("category", item);
                    getContext().startActivity(intent);
                }
            }
        });

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Game state is cleared in both Settings and RequestManager before the host
                // activity checks the chosen theme, so no earlier game carries over.
                Settings.getInstance(getContext()).clearGame();
                RequestManager.getInstance().clearGame();
                ((ActivityMain_) getContext()).checkGame(item);

            }
        });

        holder.make_tourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Settings.getInstance(getContext()).getIsAnonymous()) {
                    Utils.noRegistrationDialog(getContext());
                    return;
                }

                // The tourney screen receives the theme twice: its id under "theme" and the full
                // object under "theme_obj".
                ActivityCreateTourney_.intent(getContext()).extra("theme", item.id).extra("theme_obj", item).start();
            }
        });

        holder.text.setText(item.name);
        holder.desr.setText(item.description);

        // The colour is stored without '#', so a value like ff0000 becomes "#ff0000". A value
        // Color.parseColor rejects throws and falls back to black, as does a null or empty one.
        if (item.color != null && !item.color.isEmpty()) {
            try {
                holder.image.setBackgroundColor(Color.parseColor("#" + item.color));
            }
            catch (Exception e) {
                holder.image.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
            }
        }
        else {
            holder.image.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
        }

        // Both branches set the same four views so a recycled row never keeps the other style. Pro
        // themes get white title text on a dark background, others captain-coloured text on a
        // light one.
        if (item.is_pro) {
            holder.captain.setText(R.string.magistr);
            holder.captain.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.text.setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.desr.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.main_la.setBackgroundResource(R.drawable.bg_expanded_black);
        }
        else {
            holder.captain.setText(R.string.captain);
            holder.captain.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.text.setTextColor(getContext().getResources().getColor(R.color.new_captain_text));
            holder.desr.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.main_la.setBackgroundResource(R.drawable.bg_expanded_white);
        }

        // VIP themes show a lock image, chosen by whether the signed-in account is VIP, instead of
        // loading the icon. Other themes load their icon path, appended to the server base
        // address, through Picasso.
        if (item.is_vip) {
            holder.image.setImageResource(Settings.getInstance().getAccount().is_vip ? R.drawable.ic_lock_vip:R.drawable.ic_lock);
        }
        else {
            Picasso.with(getContext()).load("https://app.quiz-server.example"+item.icon).into(holder.image);
        }

        return rowView;
    }
}
