/*
 * Builds the product rows of the purchase list and wires each row's buy button. Rows are reused:
 * the first inflation stores a ViewHolder in the view tag, and later calls read it back instead of
 * looking up the child views again. Each row's colours, label, avatar and description depend on
 * the product's flags and on the account held in Settings. The button's text and its click action
 * are both chosen from that same account state. The click calls back into the host activity, so
 * the adapter's context must be an ActivityMain_ for the casts to succeed.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.model.Product;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class AdapterPurchaise extends ArrayAdapter<Product> {
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context passed in.
     */
    final LayoutInflater mInflater = LayoutInflater.from(getContext());

    public AdapterPurchaise(Context context) {
        // ArrayAdapter never uses its own layout id here, because getView inflates item_purchaise
        // itself.
        super(context, -1);
    }

    static class ViewHolder{
        public TextView date_subscription;
        public ImageView image;
        public CircleImageView image_avatar;
        public TextView name;
        public TextView description;
        public TextView price;
        public TextView vip_label;
        public Button purchase;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v;
        // Если переданное представление отсутствует
        if(convertView == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.item_purchaise, null, true);
            holder.date_subscription = (TextView) v.findViewById(R.id.date_subscription);
            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.image_avatar = (CircleImageView) v.findViewById(R.id.image_avatar);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.price = (TextView) v.findViewById(R.id.price);
            holder.description = (TextView) v.findViewById(R.id.description);
            holder.vip_label = (TextView) v.findViewById(R.id.vip_label);
            holder.purchase = (Button) v.findViewById(R.id.purchase);
            // The holder is kept in the tag so that a recycled row can skip all the findViewById
            // lookups above.
            v.setTag(holder);
        }
        else {
            // Получим holder с помощью тега
            v = convertView;
            holder = (ViewHolder)v.getTag();
        }
        final Product product = getItem(position); // получаем пункт списка
        final AccountResponse account = Settings.getInstance().getAccount();
        //сцепляем поля
        holder.description.setText(product.description);

        holder.name.setText(product.title);
        try {
            holder.price.setText(product.mrgsPurchaseItem.price);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Visibility and background are set on every bind, because a recycled row may still carry
        // another product's state.
        holder.image.setVisibility(View.GONE);
        holder.image_avatar.setVisibility(View.VISIBLE);
        holder.vip_label.setVisibility(View.VISIBLE);
        if(product.is_trial){
            v.setBackgroundColor(getContext().getResources().getColor(R.color.trial_gray));
        } else {
            v.setBackgroundColor(getContext().getResources().getColor(R.color.primary));
        }

        if(product.vip){
            holder.vip_label.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_red_round_tourney));
            holder.vip_label.setText("VIP");
            holder.image_avatar.setBorderColor(getContext().getResources().getColor(android.R.color.white));
            String url = Settings.getInstance().getAvatar();
            // If Settings holds an avatar URL, it is loaded with a random placeholder. Otherwise
            // the bundled raw avatar is shown.
            if(!url.isEmpty()) {
                Picasso.with(getContext()).load(url)
                        .placeholder(Utils.getRandomAvatar())
                        .resize(300, 300)
                        .onlyScaleDown()
                        .centerInside()
                        .into(holder.image_avatar);
            } else {
                Picasso.with(getContext()).load(R.raw.ava1)
                        .resize(300, 300)
                        .onlyScaleDown()
                        .centerInside()
                        .into(holder.image_avatar);
            }
        } else{
            // The label shows game_num when it is positive and falls back to coins. For example,
            // game_num 5 with coins 100 shows "5", while game_num 0 with coins 100 shows "100".
            holder.vip_label.setText(String.valueOf(product.game_num>0?product.game_num:product.coins));
            holder.vip_label.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_blue_round_tourney));
            if(!TextUtils.isEmpty(product.icon)) {
                // The product's icon is used as a path appended to the service host.
                Picasso.with(getContext()).load("https://app.trivia-service.example"+product.icon)
                        .resize(300, 300)
                        .onlyScaleDown()
                        .centerInside()
                        .into(holder.image_avatar);
            } else {
                Picasso.with(getContext()).load("http://www.colorcombos.com/images/colors/FFFFFF.png")
                        .resize(300, 300)
                        .onlyScaleDown()
                        .centerInside()
                        .into(holder.image_avatar);
            }
            holder.image_avatar.setBorderColor(getContext().getResources().getColor(R.color.red));
        }

        // For coin products, a positive deposit replaces the product description with a balance
        // line built from paid_you_have and Utils.getTicketNamePrice.
        if(product.coins > 0) {
            if(account != null && account.deposit > 0){
                holder.description.setText(getContext().getString(R.string.paid_you_have, String.valueOf(account.deposit)) + " " + Utils.getTicketNamePrice(account.deposit));
            }
        }
        // The click listener is an anonymous class and cannot capture holder, which is reassigned
        // above, so it uses this final copy instead.
        final ViewHolder finalHolder = holder;
        holder.purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is read again at click time, because it may have changed since the
                // row was bound.
                final AccountResponse account = Settings.getInstance().getAccount();
                // The button only carries purchase_btn_done when the VIP subscription for this
                // product is active (set below). In that case the click opens the Play
                // subscriptions page instead of buying.
                if(finalHolder.purchase.getText().equals(getContext().getResources().getString(R.string.purchase_btn_done))){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                    ContextCompat.startActivity(getContext(), intent, null);
                } else if (account == null || (account.game_left > 0) || ((ActivityMain_)getContext()).isCapped()) {
                    // Non-anonymous products ask an anonymous account to register first. account
                    // may still be null here, as the branch above admits it.
                    if (!product.is_anonymous && account != null && account.is_anonymous) {
                        Utils.noRegistrationDialog(v.getContext());
                    } else {
                        ((ActivityMain_) getContext()).buyItem(getItem(position).mrgsPurchaseItem);
                    }
                }else {
                    // This branch runs only when account is non-null, game_left is 0 or less and
                    // the activity is not capped. That is why account.is_anonymous is read here
                    // without a null check.
                    if(product.is_ads){
                        ((ActivityMain_) getContext()).showVideo();
                    } else {
                        if (!product.is_anonymous && account.is_anonymous) {
                            Utils.noRegistrationDialog(v.getContext());
                        } else {
                            ((ActivityMain_) getContext()).buyItem(getItem(position).mrgsPurchaseItem);
                        }
                    }
                }
            }
        });
        //если подписка VIP
        if(product.vip) {
            AccountResponse accountResponse = Settings.getInstance().getAccount();
            //если подписка куплена
            if(accountResponse != null && accountResponse.is_vip && accountResponse.subscription_product_id== product.id ) {
                holder.purchase.setBackgroundColor(getContext().getResources().getColor(R.color.blue));
                holder.purchase.setText(R.string.purchase_btn_done);
                holder.date_subscription.setText(getDate(accountResponse.subscription_before));
            } else {
                holder.purchase.setText(R.string.purchase_btn);
            }
        } else {
            // This uses the same condition as the click handler, so the label matches the action
            // taken. Ad products show see_btn only once no games are left and the activity is not
            // capped.
            if(account == null || (account.game_left > 0) || ((ActivityMain_)getContext()).isCapped()) {
                holder.purchase.setText(R.string.purchase_btn);
            } else {
                holder.purchase.setText(product.is_ads?R.string.see_btn:R.string.purchase_btn);
            }
        }


        return v;

    }

    /**
     * Parses a timestamp in the yyyy-MM-dd'T'HH:mm:ss form, with no zone, and returns it as "до
     * dd.MM" with two-digit day and month. Any parse error is printed.
     */
    private String getDate(String string){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The same formatter instance is switched to the output pattern; parsing is done by the
        // separate instance above.
        format.applyPattern("до dd.MM");
        return format.format(date);
    }
}
