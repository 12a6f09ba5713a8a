/*
 * Shows ranking rows with avatar, name, locality, rank number and a score column chosen by type. A
 * row whose account id matches the user id in Settings gets red name and number text. Index 10 is
 * treated specially: it shows the place passed to addItems as its number, the location name from
 * Settings and a visible divider. Tapping a row opens ActivityProfile_ with id, url and profile
 * extras. update replaces the list and type, and addItems appends rows and records type and place.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityProfile_;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.server.model.response.GetRankingResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class AdapterRaiting extends RecyclerView.Adapter<AdapterRaiting.ViewHolder> {
    /**
     * The constructor and update keep the caller's list reference, so addItems' addAll grows that
     * same list.
     */
    ArrayList<GetRankingResponse.Ranking> values = new ArrayList<>();
    Context context;
    /**
     * Until update or addItems sets type, no switch case matches and the score text is not set for
     * the row.
     */
    int type=-1;
    /**
     * Stays -1 until addItems supplies a place; only the row at index 10 displays it.
     */
    int place=-1;

    public AdapterRaiting(Context context, ArrayList<GetRankingResponse.Ranking> values) {
        this.values = values;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView image;
        public final TextView name;
        public final TextView location;
        public final TextView number;
        public final TextView exp;
        public final View divider_my;

        public ViewHolder(View view) {
            super(view);
            image = (CircleImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            location = (TextView) view.findViewById(R.id.location);
            number = (TextView) view.findViewById(R.id.number);
            exp = (TextView) view.findViewById(R.id.exp);
            divider_my = (View) view.findViewById(R.id.divider_my);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ranking, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Account account = values.get(position).account;
        Picasso.with(context).load(account.avatar)
                .placeholder(account.plaseholder)
                .resize(100, 100)
                .onlyScaleDown()
                .centerCrop()
                .into(holder.image);
        holder.name.setText(account.username);
        // Index 10 takes its location from Settings, showing no_data when the name is empty. All
        // other rows build it from the account's country and city.
        if(position==10){
            holder.location.setText(Settings.getInstance(context).getLocationName().isEmpty()?context.getString(R.string.no_data):Settings.getInstance(context).getLocationName());
        } else {
            holder.location.setText(Utils.getUserLocality(account.country_obj, account.city_obj));
        }
        // Types 0, 1 and 2 pick rating_month, rating_month1 and rating_month2; type 3 shows the
        // level name.
        switch (type){
            case 0:
                holder.exp.setText(Utils.format(values.get(position).rating_month));
                break;
            case 1:
                holder.exp.setText(Utils.format(values.get(position).rating_month1));
                break;
            case 2:
                holder.exp.setText(Utils.format(values.get(position).rating_month2));
                break;
            case 3:
                holder.exp.setText(Utils.format(values.get(position).level.name));
                break;
        }
        // Both branches set every colour because rows are recycled. The background is primary
        // either way; only the text colours differ.
        if(Settings.getInstance(context).getUserId().equals(String.valueOf(account.id))){
            holder.itemView.setBackgroundColor(context.getResources().getColor((R.color.primary)));
            holder.name.setTextColor(context.getResources().getColor((R.color.red)));
            holder.number.setTextColor(context.getResources().getColor((R.color.red)));
        } else{
            holder.name.setTextColor(context.getResources().getColor((android.R.color.white)));
            holder.number.setTextColor(context.getResources().getColor((android.R.color.white)));
            holder.itemView.setBackgroundColor(context.getResources().getColor((R.color.primary)));

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the user's own row, the extras come from the account held in Settings,
                // converted by toAccount, rather than from the ranking entry.
                if(Settings.getInstance(context).getUserId().equals(String.valueOf(account.id))){
                    // On SDK 16 and above, the start uses the animation bundle from
                    // Utils.getAnimationBundle.
                    if (Build.VERSION.SDK_INT >= 16) {
                        ActivityProfile_.intent(context)
                                .extra("id", Settings.getInstance().getAccount().id)
                                .extra("url", Settings.getInstance().getAccount().avatar)
                                .extra("profile", Settings.getInstance().getAccount().toAccount()).withOptions(Utils.getAnimationBundle(context)).start();
                    } else {
                        ActivityProfile_.intent(context)
                                .extra("id", Settings.getInstance().getAccount().id)
                                .extra("url", Settings.getInstance().getAccount().avatar)
                                .extra("profile", Settings.getInstance().getAccount().toAccount()).start();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 16) {
                        ActivityProfile_.intent(context).extra("id", account.id).extra("url", account.avatar).extra("profile", account).withOptions(Utils.getAnimationBundle(context)).start();
                    } else {
                        // Only this pre-16 path prefixes the service host to the avatar; the path
                        // above passes account.avatar as is.
                        ActivityProfile_.intent(context).extra("id", account.id).extra("url", "https://app.trivia-service.example" + account.avatar).extra("profile", account).start();
                    }
                }

            }
        });
        // Other rows show a 1-based rank, so index 0 shows "1" and index 9 shows "10". Index 10
        // shows place instead.
        if(position == 10){
            holder.number.setText(Utils.format(String.valueOf(place)));
            holder.divider_my.setVisibility(View.VISIBLE);
        } else{
            holder.number.setText(String.valueOf(position+1));
            holder.divider_my.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    /**
     * Replaces the list reference instead of copying it, and redraws every row.
     */
    public void update(ArrayList<GetRankingResponse.Ranking> values, int type){
        this.type = type;
        this.values = values;
        notifyDataSetChanged();
    }

    /**
     * Appends onto the current list and redraws everything with the new type and place.
     */
    public void addItems(ArrayList<GetRankingResponse.Ranking> data, int type, int place){
        this.type = type;
        this.place = place;
        this.values.addAll(data);
        notifyDataSetChanged();
    }
}
