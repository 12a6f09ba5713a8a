/*
 * Binds tourney game history entries to list rows. Each row shows a place number, the player's
 * avatar and name or team name, their locality, the game score, a win or loss marker and a rating
 * value. Rows are recycled through a ViewHolder stored in the tag. The signed-in user's own row is
 * highlighted by comparing the stored user id with the entry's account id.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.server.model.response.GameResponseHistory;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class AdapterTourneyGames extends ArrayAdapter<GameResponseHistory> {
    /**
     * Holds the row's views so rebinding avoids lookups. view is the row root and is used for the
     * highlight background.
     */
    static class ViewHolder {
        public CircleImageView image;
        public TextView name;
        public TextView number;
        public TextView points;
        public TextView location;
        public TextView point;
        public View is_win;
        public View divider_my;
        public View view;
    }
    LayoutInflater mInflater;

    public AdapterTourneyGames(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_tourney_history, null, true);
            holder.image = (CircleImageView) rowView.findViewById(R.id.image);
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.number = (TextView) rowView.findViewById(R.id.number);
            holder.location = (TextView) rowView.findViewById(R.id.location);
            holder.points = (TextView) rowView.findViewById(R.id.points);
            holder.point = (TextView) rowView.findViewById(R.id.point);
            holder.is_win = rowView.findViewById(R.id.is_win);
            holder.divider_my = rowView.findViewById(R.id.divider_my);
            holder.view = rowView;

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        Account account_obj;

        // The position-based number is set before the null check, so a null entry still shows its
        // index. For example, position 0 shows 1.
        holder.number.setText(String.valueOf(position + 1));

        // A null entry returns the row without resetting any other view, so a recycled row keeps
        // whatever the previous entry left in them.
        if (getItem(position) == null) {
            return rowView;
        }

        account_obj = getItem(position).account_obj;

        // A place of -1 keeps the position-based number. Any other place replaces it with the text
        // Utils.format returns for it.
        if (getItem(position).place != -1) {
            holder.number.setText(Utils.format(String.valueOf(getItem(position).place)));
        }

        // Avatars are cropped to 100x100 at most, and smaller images are not enlarged because of
        // onlyScaleDown. The account's plaseholder resource shows until loading finishes.
        Picasso.with(getContext()).load(account_obj.avatar).placeholder(account_obj.plaseholder).resize(100, 100).onlyScaleDown().centerCrop().into(holder.image);
        holder.name.setText(account_obj.username);

        // A non-empty team name overrides the account username set just above.
        if (!TextUtils.isEmpty(getItem(position).team_name)) {
            holder.name.setText(getItem(position).team_name);
        }

        holder.location.setText(Utils.getUserLocality(account_obj.country_obj, account_obj.city_obj));
        // The score reads user_score:author_score. The marker is green only when user_score is
        // strictly higher, so 3:2 is green while 2:2 and 1:2 are red.
        holder.point.setText(getItem(position).user_score + ":" +getItem(position).author_score );
        holder.is_win.setBackgroundResource(getItem(position).author_score < getItem(position).user_score ? R.drawable.bg_green_round_tourney : R.drawable.bg_red_round_tourney);
        holder.points.setText(String.valueOf(getItem(position).trating));

        // The stored user id is a String, so the account id is converted before equals. A match
        // paints the row black with red name and number, and the else branch restores the defaults
        // on recycled rows.
        if (Settings.getInstance(getContext()).getUserId().equals(String.valueOf(account_obj.id))) {
            holder.view.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
            holder.name.setTextColor(getContext().getResources().getColor(R.color.red));
            holder.number.setTextColor(getContext().getResources().getColor(R.color.red));
        }
        else {
            holder.name.setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.number.setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.view.setBackgroundColor(getContext().getResources().getColor(R.color.primary));
        }

        // Only the row at position 20, the twenty-first, shows the divider. Every other row hides
        // it, which also clears it on recycled rows.
        if (position==20) {
            holder.divider_my.setVisibility(View.VISIBLE);
        }
        else {
            holder.divider_my.setVisibility(View.GONE);
        }

        return rowView;
    }
}
