/*
 * Builds the rows of an event feed in an ArrayAdapter. Each row shows the author's avatar and
 * name, the event text, the creation time, and a theme badge whose icon, colour and label come
 * from the event's theme or, when present, its tourney name. Row views are reused through a holder
 * kept in the view tag, so each branch sets every widget again. Tapping a row opens the author's
 * profile.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityProfile_;
import ru.quarorel.chgkonline.model.Event;
import ru.quarorel.chgkonline.utils.Utils;

public class AdapterEvents extends ArrayAdapter<Event> {

    final LayoutInflater mInflater;

    public AdapterEvents(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // The holder is built once per inflated row and stored as the tag; calls that get a
            // recycled row only fetch it.
            convertView = mInflater.inflate(R.layout.item_event, null, true);
            holder.image = (CircleImageView) convertView.findViewById(R.id.image);
            holder.theme_icon_bg = (CircleImageView) convertView.findViewById(R.id.theme_icon_bg);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.theme_icon = (ImageView) convertView.findViewById(R.id.theme_icon);
            holder.theme = (TextView) convertView.findViewById(R.id.theme);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.image_container = (View) convertView.findViewById(R.id.image_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Event event = getItem(position);
        // created_at is parsed by Joda DateTime and shown in the device's default locale and time
        // zone, so 14:05 on 3 March reads 03.03 14:05.
        final DateTime date = new DateTime(event.created_at);
        long time = date.getMillis();

        String userTime = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(new Date(time)) ;
        holder.time.setText(userTime);

        holder.name.setText(event.account.username);
        holder.description.setText(event.getEventDescription());

        // Falls back to the raw description field when getEventDescription returns null or empty.
        if(TextUtils.isEmpty(event.getEventDescription())) holder.description.setText(event.description);

        holder.image_container.setVisibility(View.VISIBLE);

        // Without a theme, the badge is cleared to a transparent icon on a black background and
        // its container is hidden; the VISIBLE call above undoes this for rows reused from a
        // themed event.
        if (event.theme == null) {

            holder.theme.setText("");
            Picasso.with(getContext()).load(android.R.color.transparent).into(holder.theme_icon);
            try {
                Drawable pp = new ColorDrawable(Color.BLACK);
                holder.theme_icon_bg.setImageDrawable(pp);
            } catch (Exception e) {
                Drawable pp = new ColorDrawable(Color.BLACK);
                holder.theme_icon_bg.setImageDrawable(pp);

                e.printStackTrace();
            }

            holder.image_container.setVisibility(View.GONE);

        } else {

            holder.image_container.setVisibility(View.VISIBLE);
            holder.theme.setText(event.theme.name);
            // Pro themes get one icon and all others another; the 30x30 resize only shrinks larger
            // images.
            Picasso.with(getContext()).load(event.theme.is_pro ? R.drawable.ic_magistr : R.drawable.ic_capitan).placeholder(android.R.color.transparent)
                    .resize(30, 30).onlyScaleDown().centerInside().into(holder.theme_icon);
            try {
                // The theme colour is a hex string without the '#'; a malformed value makes
                // parseColor throw IllegalArgumentException, and the badge falls back to black.
                Drawable pp = new ColorDrawable(Color.parseColor("#" + event.theme.color));
                holder.theme_icon_bg.setImageDrawable(pp);
            } catch (Exception e) {
                Drawable pp = new ColorDrawable(Color.BLACK);
                holder.theme_icon_bg.setImageDrawable(pp);

                e.printStackTrace();
            }
        }

        // Вставляем в итем название турнира
        if (event.data != null  && event.data.tourney != null && !TextUtils.isEmpty(event.data.tourney.name)){
            // This replaces the theme label set above, and it applies to events with no theme as
            // well.
            holder.theme.setText(event.data.tourney.name);
        }

        if (TextUtils.isEmpty(event.account.avatar)) {
            // The transparent load replaces any avatar left over from a recycled row.
            Picasso.with(getContext()).load(android.R.color.transparent).into(holder.image);
        } else {
            // The stored avatar is a path, joined to a fixed server base before loading.
            Picasso.with(getContext()).load("https://server.example" + event.account.avatar).placeholder(android.R.color.transparent).resize(100, 100).onlyScaleDown().centerCrop().into(holder.image);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Below API 16 a tap does nothing; otherwise the profile screen gets the author's
                // id, avatar path and account object along with the transition options.
                if (Build.VERSION.SDK_INT >= 16)
                    ActivityProfile_.intent(getContext()).extra("id", event.account.id).extra("url", event.account.avatar)
                            .extra("profile", event.account.toAccount()).withOptions(Utils.getAnimationBundle(getContext())).start();
            }
        });


        return convertView;
    }

    static class ViewHolder {
        public CircleImageView image;
        public CircleImageView theme_icon_bg;
        public TextView name;
        public TextView description;
        public ImageView theme_icon;
        public TextView theme;
        public TextView time;
        public View image_container;
    }
}
