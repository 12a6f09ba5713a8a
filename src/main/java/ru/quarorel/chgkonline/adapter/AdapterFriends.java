/*
 * Shows accounts in several roles, namely incoming requests, current friends and people to invite,
 * each with the action buttons its type calls for. Every button forwards to the
 * OnItemViewClickListener passed in, with the account id or the account itself, so the adapter
 * only reports actions and does not change its own data on a tap. update replaces the list and
 * updateAdd appends to it, and both drop the logged-in user by id.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class AdapterFriends extends RecyclerView.Adapter<AdapterFriends.ViewHolder> {

    Context context;
    OnItemViewClickListener listener;
    /**
     * May be null when passed so by the caller; getItemCount then reports zero rows.
     */
    ArrayList<Account> values = new ArrayList<>();

    public AdapterFriends(Context context, ArrayList<Account> values, OnItemViewClickListener listener) {
        this.values = values;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final Account account = values.get(position);

        if (TextUtils.isEmpty(account.avatar)) {
            // With no avatar, the placeholder resource is set directly and Picasso is skipped.
            viewHolder.image.setImageResource(account.plaseholder);
        } else {

            Picasso.with(context).load(account.avatar).placeholder(account.plaseholder).resize(100, 100).onlyScaleDown().centerCrop().into(viewHolder.image);
        }

        viewHolder.name.setText(account.username);

        viewHolder.location.setText(Utils.getUserLocality(account.country_obj, account.city_obj));

        viewHolder.title.setVisibility(account.title == null ? View.GONE : View.VISIBLE);

        // Rows titled with the friends_find string act as a section header: only the row at
        // position 0 shows that title, so the label appears once at the top of the list. Any other
        // title shows on every row that carries one.
        if(account.title != null && account.title.equals(context.getString(R.string.friends_find))) {
            viewHolder.title.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
        viewHolder.title.setText(account.title);
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserClick(viewHolder.image, account);
            }
        });

        // Buttons and their listeners are reset first because rows are recycled; without this, a
        // row could keep a button or handler from the account it showed before.
        viewHolder.accept.setVisibility(View.GONE);
        viewHolder.delete.setVisibility(View.GONE);
        viewHolder.invite.setVisibility(View.GONE);

        viewHolder.accept.setOnClickListener(null);
        viewHolder.delete.setOnClickListener(null);
        viewHolder.invite.setOnClickListener(null);

        // Type 1 shows accept and reject, type 0 shows delete and type 3 shows invite; any other
        // value leaves all three hidden.
        switch (account.type) {
            case 1:
                viewHolder.accept.setVisibility(View.VISIBLE);
                viewHolder.accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAccept(account.id);
                    }
                });
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReject(account.id);
                    }
                });
                break;
            case 0:
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.onDelete(account.id);
                    }
                });
                break;
            case 3:
                viewHolder.invite.setVisibility(View.VISIBLE);
                // The label reads invited while a request is pending and invite otherwise, but
                // friends always get invite_friend.
                viewHolder.invite.setText(account.isAwaiting ? R.string.invited : R.string.invite);

                if (account.isFriend) {
                    viewHolder.invite.setText(R.string.invite_friend);
                }

                viewHolder.invite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only a fresh candidate triggers onInvite; the button stays tappable but
                        // does nothing for pending or friend rows.
                        if (!account.isAwaiting && !account.isFriend) {
                            listener.onInvite(account);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {

        return values == null ? 0 : values.size();
    }

    public void update(ArrayList<Account> values) {
        // The stored user id is parsed as an int and widened to long; a missing or non-numeric id
        // throws NumberFormatException.
        long userId = Integer.parseInt(Settings.getInstance(context).getUserId());

        ArrayList<Account> list = new ArrayList<>();
        for (Account account: values) {
            if (account.id != userId)
                list.add(account);
        }

        // A new filtered list is stored, so the caller's list is left unchanged.
        this.values = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, so that list must already be non-null; entries already present
     * are not de-duplicated.
     */
    public void updateAdd(ArrayList<Account> values) {
        long userId = Integer.parseInt(Settings.getInstance(context).getUserId());

        ArrayList<Account> list = new ArrayList<>();
        for (Account account: values) {
            if (account.id != userId)
                list.add(account);
        }

        this.values.addAll(list);

        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView image;
        public final TextView name;
        public final TextView location;
        public final TextView title;
        public final ImageButton accept;
        public final ImageButton delete;
        public final Button invite;

        public ViewHolder(View view) {
            super(view);
            image = (CircleImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            location = (TextView) view.findViewById(R.id.location);
            title = (TextView) view.findViewById(R.id.title);
            accept = (ImageButton) view.findViewById(R.id.accept);
            delete = (ImageButton) view.findViewById(R.id.delete);
            invite = (Button) view.findViewById(R.id.invite);

        }
    }

    /**
     * Callbacks for row actions; the three id-based ones receive the account id of the tapped row.
     */
    public interface OnItemViewClickListener {
        void onAccept(long id);
        void onReject(long id);
        void onDelete(long id);
        void onInvite(Account account);
        void onUserClick(CircleImageView image, Account account);
    }
}
