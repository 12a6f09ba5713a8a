/*
 * Binds each finished game (a GameQuestionList) to an expandable row. The header shows the theme
 * name, a time or date, the score and the theme icon, and the content holds the ranking, question,
 * play and tournament buttons. Rows are inflated once and recycled through a ViewHolder kept in
 * the view tag. The adapter keeps its own list in values and overrides getCount, so rows come from
 * that list and not from ArrayAdapter's storage; update appends to it and clear drops it. The
 * layout listener and the play and tournament handlers cast the context to ActivityMain_, so the
 * adapter depends on that activity.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestionCapitan_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestion_;
import ru.quarorel.chgkonline.activity.ActivityRaiting_;
import ru.quarorel.chgkonline.model.GameQuestionList;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;

public class AdapterHistoryGames extends ArrayAdapter<GameQuestionList> {
    final LayoutInflater mInflater;
    /**
     * The constructor stores the caller's list by reference, so update appends to that same list.
     * The field is null after clear, which getCount reads as zero rows.
     */
    ArrayList<GameQuestionList> values = new ArrayList<>();

    public AdapterHistoryGames(Context context, ArrayList<GameQuestionList> values) {
        // Resource id 0 is never inflated, since getView inflates item_history itself.
        super(context, 0);
        this.values = values;
        mInflater = LayoutInflater.from(getContext());

    }

    @Override
    public int getCount() {
        return values == null ? 0 : values.size();
    }


    /**
     * Caches the header and content views of one row, so a recycled row skips the findViewById
     * calls.
     */
    static class ViewHolder {
        public ExpandableLayoutItem expandableLayoutItem;

        public TextView captain;
        public TextView text;
        public TextView desr;
        public TextView point;
        public Button make_question;
        public Button play;
        public Button make_tourney;
        public Button ranking;
        public ImageView image;

        public View rowView;

        public View main_la;

        public boolean layoutListenerAdded;

    }


    /**
     * Appends rather than replaces, so passing the next page grows the list. After clear it starts
     * a fresh list first.
     */
    public void update(ArrayList<GameQuestionList> values) {
        if (this.values == null) {
            this.values = new ArrayList<>();
        }
        this.values.addAll(values);
        notifyDataSetChanged();
    }


    @Override
    public void clear() {
        // Drops the reference instead of emptying the list, so a list shared with a caller keeps
        // its items. getCount then reports zero until update runs.
        values = null;
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before the row is built, so position must be below getCount().
        final GameQuestionList item = values.get(position);

        final ViewHolder rowHolder;

        if (convertView == null) {
            rowHolder = new ViewHolder();
            final View view = mInflater.inflate(R.layout.item_history, null, true);


            rowHolder.rowView = view;


            rowHolder.expandableLayoutItem = (ExpandableLayoutItem) view.findViewById(R.id.expandableLayout);
            // Header views are looked up in getHeaderLayout and buttons in getContentLayout, so
            // each id is searched inside the part of ExpandableLayoutItem that holds it.
            rowHolder.main_la = rowHolder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.main_la);
            rowHolder.captain = (TextView) rowHolder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.captain);

            rowHolder.text = (TextView) rowHolder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.text);
            rowHolder.desr = (TextView) rowHolder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.descr);
            rowHolder.point = (TextView) rowHolder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.point);
            rowHolder.image = (ImageView) rowHolder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.image);

            rowHolder.ranking = (Button) rowHolder.expandableLayoutItem.getContentLayout().findViewById(R.id.ranking);
            rowHolder.make_question = (Button) rowHolder.expandableLayoutItem.getContentLayout().findViewById(R.id.make_question);
            rowHolder.play = (Button) rowHolder.expandableLayoutItem.getContentLayout().findViewById(R.id.play);
            rowHolder.make_tourney = (Button) rowHolder.expandableLayoutItem.getContentLayout().findViewById(R.id.make_tourney);


            convertView = view;
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is added once per row view, so a reused row runs the border update once
        // per layout. Casting the context fails outside ActivityMain_; the catch only prints that.
        if (!rowHolder.layoutListenerAdded) {
            rowHolder.layoutListenerAdded = true;
            rowHolder.expandableLayoutItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        ((ActivityMain_) getContext()).removeBorder(rowHolder.rowView);
                        ((ActivityMain_) getContext()).addBorder(rowHolder.expandableLayoutItem, rowHolder.rowView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The refresh flag lives on the item, so this background reset runs once per item object,
        // on its first bind, and not each time the row is recycled.
        if (!item.refresh) {
            item.refresh = true;
            rowHolder.rowView.setBackgroundResource(R.drawable.expanded_bg);
            rowHolder.rowView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }

        // Pro themes get the dark background and a white title; the others get the light
        // background and the captain colour.
        if (item.theme.is_pro) {
            rowHolder.captain.setText(R.string.magistr);
            rowHolder.captain.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            rowHolder.text.setTextColor(getContext().getResources().getColor(android.R.color.white));
            rowHolder.desr.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            rowHolder.main_la.setBackgroundResource(R.drawable.bg_expanded_black);

        } else {
            rowHolder.captain.setText(R.string.captain);
            rowHolder.captain.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            rowHolder.text.setTextColor(getContext().getResources().getColor(R.color.new_captain_text));
            rowHolder.desr.setTextColor(getContext().getResources().getColor(R.color.new_master_text));

            rowHolder.main_la.setBackgroundResource(R.drawable.bg_expanded_white);


        }
        // Listeners are set on every bind and replace the previous ones, so a recycled row always
        // acts on the item it now shows.
        rowHolder.ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent inp = new Intent(getContext(), ActivityRaiting_.class);
                inp.putExtra("category", item.theme);
                getContext().startActivity(inp);
            }
        });
        // The question and play buttons are both enabled only when the theme's status is 1.
        rowHolder.make_question.setEnabled(item.theme.status == 1);
        rowHolder.make_question.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pro themes go to ActivityMakeQuestion_ and the others to
                // ActivityMakeQuestionCapitan_. Both receive the theme as the category extra.
                if (item.theme.is_pro) {
                    Intent inp = new Intent(getContext(), ActivityMakeQuestion_.class);
                    inp.putExtra("category", item.theme);
                    getContext().startActivity(inp);
                } else {
                    Intent inp = new Intent(getContext(), ActivityMakeQuestionCapitan_.class);
                    inp.putExtra("category", item.theme);
                    getContext().startActivity(inp);
                }
            }
        });
        rowHolder.play.setEnabled(item.theme.status == 1);
        rowHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored game is cleared in Settings and in RequestManager before checkGame,
                // so the check starts from an empty game state.
                Settings.getInstance(getContext()).clearGame();
                RequestManager.getInstance().clearGame();
                ((ActivityMain_) getContext()).checkGame(item.theme);
            }
        });
        rowHolder.make_tourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator is shown before the request. getGame gets the game id and
                // the stored auth info.
                Utils.showProgress(getContext());
                ((ActivityMain_) getContext()).getGame(item.id, Settings.getInstance(getContext()).getAutoInfo());
            }
        });

        rowHolder.text.setText(item.theme.name);

        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd MMMM yyyy");
        DateTimeFormatter timeOut = DateTimeFormat.forPattern("HH:mm");

        // Compares the day-of-year of the server time with that of the creation time. Equal values
        // show only the time, such as 14:05; otherwise the day, month name and year are shown.
        // Both are shifted by the server time offset from Settings.
        if (Settings.getInstance(getContext()).getDateTimeServer().getDayOfYear() == new DateTime(item.created_at).getDayOfYear()) {
            rowHolder.desr.setText(timeOut.print((new DateTime(item.created_at)).plus(Settings.getInstance(getContext()).getServerTime())));
        } else {
            rowHolder.desr.setText(dtfOut.print((new DateTime(item.created_at)).plus(Settings.getInstance(getContext()).getServerTime())));
        }
        // The score reads user:author. The green background shows only when the user scored
        // strictly more, so both 3:3 and 2:4 get red.
        rowHolder.point.setText(item.user_score + ":" + item.author_score);
        rowHolder.point.setBackgroundDrawable(getContext().getResources().getDrawable(item.user_score > item.author_score ? R.drawable.bg_green_bt : R.drawable.bg_red_bt));


        try {
            // The theme colour is a hex string without the '#'. A value parseColor rejects, such
            // as a null that becomes "#null", falls back to black.
            rowHolder.image.setBackgroundColor(Color.parseColor("#" + item.theme.color));

        } catch (Exception e) {
            rowHolder.image.setBackgroundColor(Color.BLACK);
        }
        // The icon path is appended to a fixed base address, and the icon is drawn over the
        // background colour set above.
        Picasso.with(getContext()).load("https://app.quizgame.example" + item.theme.icon).into(rowHolder.image);

        return convertView;
    }
}
