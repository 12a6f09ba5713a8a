/*
 * Lists accounts as candidates for a new tourney and lets the user tick or untick each one.
 * Tapping a row or its button flips isCheck on the matching account in valuesMain and redraws
 * every row. getSelectedAccounts later reads the ids of the ticked accounts from that same list.
 * update sets both the shown list and valuesMain, while updateSearch replaces only the shown list,
 * so toggles made in a filtered view still land in the full list.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.utils.Utils;

public class AdapterCreateTourney extends RecyclerView.Adapter<AdapterCreateTourney.ViewHolder> {

    Context context;
    ArrayList<Account> values = new ArrayList<>();
    /**
     * Full list that holds the selection state; only update fills it, the constructor does not.
     */
    ArrayList<Account> valuesMain = new ArrayList<>();

    public AdapterCreateTourney(Context context, ArrayList<Account> values) {
        this.values = values;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tourney_create, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final Account account = values.get(position);

        Picasso.with(context).load(account.avatar).placeholder(account.plaseholder).resize(100, 100).onlyScaleDown().centerCrop().into(viewHolder.image);

        viewHolder.name.setText(account.username);

        viewHolder.location.setText(Utils.getUserLocality(account.country_obj, account.city_obj));

        viewHolder.title.setVisibility(account.title == null ? View.GONE : View.VISIBLE);
        viewHolder.title.setText(account.title);

        viewHolder.accept.setVisibility(View.VISIBLE);
        // The button is green when the account is ticked and uses the default tourney style
        // otherwise.
        viewHolder.accept.setBackgroundDrawable(context.getResources().getDrawable(account.isCheck ? R.drawable.bg_green_bt : R.drawable.bg_tourney_bt));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onAccountCheck(account);

                // A full redraw rebinds every row, which repaints each accept button from the new
                // isCheck values.
                notifyDataSetChanged();
            }
        });
        viewHolder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onAccountCheck(account);

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {

        return values == null ? 0 : values.size();
    }

    public void update(ArrayList<Account> values) {
        this.values = values;
        // Both fields point to the same list, so a toggle made through valuesMain also changes
        // what the shown rows read.
        this.valuesMain = values;

        notifyDataSetChanged();
    }

    public void updateSearch(ArrayList<Account> values) {
        this.values = values;

        notifyDataSetChanged();
    }

    /**
     * Matches by id rather than by reference, so an account from a search result toggles its twin
     * in the full list; if an id appears more than once, each match flips.
     */
    void onAccountCheck(Account account) {

        for (Account a : valuesMain) {
            if (account.id == a.id) {
                a.isCheck = !a.isCheck;
            }
        }
    }

    /**
     * Returns ids in valuesMain order; the list is empty when nothing is ticked or when update has
     * not been called.
     */
    public ArrayList<Long> getSelectedAccounts() {
        ArrayList<Long> accounts = new ArrayList<>();

        for (Account account: valuesMain) {
            if (account.isCheck) {
                accounts.add(account.id);
            }
        }

        return accounts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView image;
        public final TextView name;
        public final TextView location;
        public final TextView title;
        public final ImageButton accept;

        public ViewHolder(View view) {
            super(view);
            image = (CircleImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            location = (TextView) view.findViewById(R.id.location);
            title = (TextView) view.findViewById(R.id.title);
            accept = (ImageButton) view.findViewById(R.id.accept);
        }
    }
}
