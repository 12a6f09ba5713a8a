/*
 * Binds Tourney items to history rows, each showing a theme-styled title, a time or date followed
 * by the sponsor or organizer, and an icon. Unlike the games adapter, it keeps its items in
 * ArrayAdapter's own list, which is filled through the inherited add methods and read with
 * getItem. Rows are inflated once and recycled through a ViewHolder stored in the view tag.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.utils.Settings;

public class AdapterHistoryTourney extends ArrayAdapter<Tourney> {

    final LayoutInflater mInflater;


    public AdapterHistoryTourney(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Caches the views of a row, so recycled rows skip findViewById.
     */
    static class ViewHolder {

        public TextView captain;
        public TextView text;
        public TextView desr;
        public ImageView image;

        public View rowView;

        public View main_la;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            final View view = mInflater.inflate(R.layout.history_header_tourney, null, true);

            holder.rowView = view;


            holder.main_la = view.findViewById(R.id.main_la);

            holder.captain = (TextView) view.findViewById(R.id.captain);

            holder.text = (TextView) view.findViewById(R.id.text);
            holder.desr = (TextView) view.findViewById(R.id.descr);
            holder.image = (ImageView) view.findViewById(R.id.image);

            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Tourney item = getItem(position);
        // Pro themes use the dark background and a white title; the others use the light
        // background and the captain colour.
        if (item.theme.is_pro) {
            holder.captain.setText(R.string.magistr);
            holder.captain.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.text.setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.desr.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.main_la.setBackgroundResource(R.drawable.bg_expanded_black);

        } else {
            holder.captain.setText(R.string.captain);
            holder.captain.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.text.setTextColor(getContext().getResources().getColor(R.color.new_captain_text));
            holder.desr.setTextColor(getContext().getResources().getColor(R.color.new_master_text));

            holder.main_la.setBackgroundResource(R.drawable.bg_expanded_white);


        }


        // A tournament without its own name falls back to the theme name.
        holder.text.setText(item.name);
        if (TextUtils.isEmpty(item.name)) {
            holder.text.setText(item.theme.name);
        }

        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd.MM.yyyy");
        DateTimeFormatter timeOut = DateTimeFormat.forPattern("HH:mm");
        // If the day-of-year matches the server time, only HH:mm is shown; otherwise dd.MM.yyyy.
        // Both are shifted by the server time offset before printing.
        if (Settings.getInstance(getContext()).getDateTimeServer().getDayOfYear() == new DateTime(item.created_at).getDayOfYear()) {
            holder.desr.setText(timeOut.print((new DateTime(item.created_at)).plus(Settings.getInstance(getContext()).getServerTime())));
        } else {
            holder.desr.setText(dtfOut.print((new DateTime(item.created_at)).plus(Settings.getInstance(getContext()).getServerTime())));
        }


        String autor = "";


        // A non-empty sponsor replaces the organizer text. Otherwise the organizer label is joined
        // to the account's username.
        if (!TextUtils.isEmpty(item.sponsor)) {
            autor = item.sponsor;
        } else {
            autor = getContext().getString(R.string.organizer) + " " + item.account.username;
        }


        // Appends to the time or date set above, so it must run after that step, giving for
        // example "14:05, " followed by the author text.
        holder.desr.setText(holder.desr.getText().toString() + ", " + autor);


        try {
            // A theme colour that parseColor rejects falls back to black.
            holder.image.setBackgroundColor(Color.parseColor("#" + item.theme.color));

        } catch (Exception e) {
            holder.image.setBackgroundColor(Color.BLACK);
        }
        // Server or public tournaments show the theme icon; the others show the creator's avatar.
        if (item.is_server || item.is_public) {
            Picasso.with(getContext()).load("https://app.quizgame.example" + item.theme.icon).into(holder.image);
        } else {
            Picasso.with(getContext()).load("https://app.quizgame.example" + item.account.avatar).into(holder.image);
        }
        return convertView;
    }

    /**
     * Builds the same author text as getView but uses the tourney_creator label instead of the
     * organizer label. A non-empty sponsor takes priority in both.
     */
    public String getAutorText(Tourney tourney) {
        String autor = "";
        if (!TextUtils.isEmpty(tourney.sponsor)) {
            autor = tourney.sponsor;
        } else {
            autor = getContext().getString(R.string.tourney_creator) + " " + tourney.account.username;
        }
        return autor;
    }


}
