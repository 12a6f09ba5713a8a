/*
 * Binds tourney invitation items to expandable rows. Each header shows the tourney name, an image
 * and a type icon, and the content part holds the end time and the rules, confirm and reject
 * buttons. Rows are recycled through a ViewHolder in the row tag, and each bind resets the texts,
 * colours, icons and listeners that depend on the item. Confirm and reject call into
 * ActivityAllTourneys_, which must be the adapter's context. A paid confirmation instead opens a
 * payment dialog on that activity's fragment manager.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityAboutAppWeb_;
import ru.quarorel.chgkonline.activity.ActivityAllTourneys_;
import ru.quarorel.chgkonline.fragment.DialogPaid_;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;

/**
 * Every field read in getView goes through item.tourney, so each item needs a non-null tourney,
 * and that tourney needs a theme and an account.
 */
public class AdapterTourneyCreate extends ArrayAdapter<GetTourneyInvasionsResponse.ItemTourneyInvite> {
    static class ViewHolder {
        public View rowView;
        public TextView captain;
        public TextView text;
        public ImageView image;
        public ImageView tourney_icon;
        public Button confirm;
        public Button rules;
        public Button reject;
        public TextView tourney_time;
        public ExpandableLayoutItem expandableLayoutItem;
        public TextView desr;
        public View main_la;
    }
    final LayoutInflater mInflater;
    public AdapterTourneyCreate(Context context) {
        super(context, 0);

        mInflater = LayoutInflater.from(getContext());
    }

    /**
     * The first pattern gives the day, month and year for the header line. The second adds hours
     * and minutes for the tourney end time.
     */
    DateTimeFormatter formatterOfDateUI = DateTimeFormat.forPattern("dd.MM.yyyy");
    DateTimeFormatter formatterOfDateUITourney = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        // A fresh row is inflated and its holder filled once. A recycled row gets its holder back
        // from the tag set at that point.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_tourney_invites, null, true);
            holder.rowView = rowView;

            holder.expandableLayoutItem = (ExpandableLayoutItem) rowView.findViewById(R.id.expandableLayout);
            holder.text = (TextView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.text);
            holder.desr= (TextView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.descr);
            holder.main_la = holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.main_la);
            holder.image = (ImageView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.image);
            holder.tourney_icon = (ImageView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.tourney_icon);
            holder.captain = (TextView) holder.expandableLayoutItem.getHeaderLayout().findViewById(R.id.captain);
            holder.confirm = (Button) holder.expandableLayoutItem.getContentLayout().findViewById(R.id.confirm);
            holder.reject = (Button) holder.expandableLayoutItem.getContentLayout().findViewById(R.id.reject);
            holder.rules = (Button) holder.expandableLayoutItem.getContentLayout().findViewById(R.id.rules);
            holder.tourney_time = (TextView) holder.expandableLayoutItem.getContentLayout().findViewById(R.id.tourney_time);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        final GetTourneyInvasionsResponse.ItemTourneyInvite item = getItem(position);

        final ViewHolder finalHolder = holder;
        // As in the themes adapter, the listener is added only when the row is first inflated, so a
        // recycled row keeps a single listener.
        if (convertView == null) holder.expandableLayoutItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A context that is not ActivityAllTourneys_ makes these casts throw. The
                // exception is only printed and the layout change otherwise goes on.
                try {
                    ((ActivityAllTourneys_) getContext()).removeBorder(finalHolder.rowView);
                    ((ActivityAllTourneys_) getContext()).addBorder(finalHolder.expandableLayoutItem, finalHolder.rowView);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The flag is stored on the invitation item, so the row background is reset only the first
        // time that item is bound.
        if (!item.refresh) {
            item.refresh = true;
            holder.rowView.setBackgroundResource(R.drawable.expanded_bg);
            holder.rowView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }

        // The rules button is labelled with description_button and is shown only when description
        // is non-empty. Its visibility is set both ways on each bind because rows are recycled.
        holder.rules.setText(item.tourney.description_button);

        if (TextUtils.isEmpty(item.tourney.description)) {
            holder.rules.setVisibility(View.GONE);
        }
        else {
            holder.rules.setVisibility(View.VISIBLE);
        }

        holder.rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description is passed under the "url" key together with "text" set to true.
                // The button label is passed as the screen name.
                ActivityAboutAppWeb_.intent(getContext()).extra("url", item.tourney.description).extra("text", true).extra("name", item.tourney.description_button).start();
            }
        });

        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Java's && binds tighter than ||, so the direct accept path is taken when the
                // tourney is neither paid nor a master class, or when status is 3, or when the
                // price is zero or less. A paid tourney priced at 0, for instance, skips the
                // dialog.
                if (!item.tourney.is_paid && !item.tourney.is_masterclass || item.status==3 || item.tourney.price<=0) {
                    Utils.showProgress(getContext());
                    ((ActivityAllTourneys_) getContext()).acceptTourney(String.valueOf(item.id), item.tourney, Settings.getInstance(getContext()).getAutoInfo());
                }
                else {
                    // paid tourney: show the payment dialog
                    DialogPaid_ dialogPaid = new DialogPaid_();
                    // The dialog receives the whole invitation as a Serializable argument under
                    // "item". Showing it needs the context to be a FragmentActivity.
                    dialogPaid.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", item);
                    dialogPaid.setArguments(bundle);
                    dialogPaid.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "");
                }
            }
        });

        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress indicator is shown before the host activity is asked to reject the
                // invitation, given as its id string and the stored auth info.
                Utils.showProgress(getContext());
                ((ActivityAllTourneys_) getContext()).rejectTourney(String.valueOf(item.id), Settings.getInstance(getContext()).getAutoInfo());
            }
        });

        // A tourney without its own name falls back to the name of its theme.
        if (!TextUtils.isEmpty(item.tourney.name)) {
            holder.text.setText(item.tourney.name);
        }
        else {
            holder.text.setText(item.tourney.theme.name);
        }

        //start - server time + date
        holder.desr.setText(formatterOfDateUI.print(new DateTime(item.tourney.created_at).plus(Settings.getInstance(getContext()).getServerTime()))+", "+getContext().getString(R.string.organizer)+" "+item.tourney.account.username);

        // A non-empty sponsor replaces the whole date and organizer line just set above.
        if (!TextUtils.isEmpty(item.tourney.sponsor)) {
            holder.desr.setText(item.tourney.sponsor);
        }

        // The end time is date_before shifted by the same stored server-time offset as the start
        // date, then printed with hours and minutes.
        holder.tourney_time.setText(getContext().getString(R.string.tourney_end)+" "+ formatterOfDateUITourney.print(new DateTime(item.tourney.date_before).plus(Settings.getInstance(getContext()).getServerTime())));

        // A VIP tourney seen by a non-VIP account gets a white background regardless of theme
        // colour. Otherwise the theme colour is parsed with '#' prepended, falling back to black
        // if it is missing or fails to parse.
        if (item.tourney.is_vip && !Settings.getInstance().getAccount().is_vip) {
            holder.image.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
        }
        else if (item.tourney.theme.color != null && !item.tourney.theme.color.isEmpty()) {
            try {
                holder.image.setBackgroundColor(Color.parseColor("#" + item.tourney.theme.color));
            }
            catch (Exception e) {
                holder.image.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
            }
        }
        else {
            holder.image.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
        }

        // Pro themes use white icon variants and the dark style, others the dark icon variants and
        // the light style. Within each branch, paid is checked before master class, so a tourney
        // flagged as both shows the paid cup.
        if (item.tourney.theme.is_pro) {
            if (item.tourney.is_paid) {
                holder.tourney_icon.setImageResource(R.drawable.ic_cup_for_cash_white);
            }
            else if (item.tourney.is_masterclass) {
                holder.tourney_icon.setImageResource(R.drawable.ic_master_class_white);
            }
            else {
                holder.tourney_icon.setImageResource(R.drawable.ic_cup_white);
            }

            holder.captain.setText(R.string.magistr);
            holder.captain.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.text.setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.desr.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.main_la.setBackgroundResource(R.drawable.bg_expanded_black);
        }
        else {
            if (item.tourney.is_paid) {
                holder.tourney_icon.setImageResource(R.drawable.ic_cup_for_cash_dark);
            }
            else if (item.tourney.is_masterclass) {
                holder.tourney_icon.setImageResource(R.drawable.ic_master_class_white1);
            }
            else {
                holder.tourney_icon.setImageResource(R.drawable.ic_cup_dark);
            }

            holder.captain.setText(R.string.captain);
            holder.captain.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.text.setTextColor(getContext().getResources().getColor(R.color.new_captain_text));
            holder.desr.setTextColor(getContext().getResources().getColor(R.color.new_master_text));
            holder.main_la.setBackgroundResource(R.drawable.bg_expanded_white);
        }

        // VIP tourneys show a lock chosen by the account's VIP state. Otherwise server or public
        // tourneys load the theme icon, and all others load the organizer's avatar, each path
        // appended to the server base address.
        if (item.tourney.is_vip) {
            holder.image.setImageResource(Settings.getInstance().getAccount().is_vip ? R.drawable.ic_lock_vip:R.drawable.ic_lock);
        }
        else {
            if (item.tourney.is_server || item.tourney.is_public) {
                Picasso.with(getContext()).load("https://app.quiz-server.example" + item.tourney.theme.icon).into(holder.image);
            }
            else {
                Picasso.with(getContext()).load("https://app.quiz-server.example" + item.tourney.account.avatar).into(holder.image);
            }
        }

        return rowView;
    }
}
