/*
 * Fills a list with NativeAppwallBanner items, one row per app, showing the title, description,
 * vote count, icon and a read-only star rating. Items live in ArrayAdapter's own list, and rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.my.target.nativeads.banners.NativeAppwallBanner;
import com.squareup.picasso.Picasso;

import ru.quarorel.chgkonline.R;

public class AdapterOtherApps extends ArrayAdapter<NativeAppwallBanner> {

    final LayoutInflater mInflater;

    public AdapterOtherApps(Context context) {
        // getView is overridden to inflate item_app, so the -1 resource plays no part in these
        // rows.
        super(context, -1);

        mInflater = LayoutInflater.from(getContext());

    }

    static class ViewHolder {
        public TextView name;
        public TextView count;
        public TextView text;
        public ImageView image;
        public RatingBar rating;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            final View view = mInflater.inflate(R.layout.item_app, null, true);


            holder.name = (TextView) view.findViewById(R.id.name);
            holder.count = (TextView) view.findViewById(R.id.count);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.rating = (RatingBar) view.findViewById(R.id.rating);

            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NativeAppwallBanner item = getItem(position);
        holder.name.setText(item.getTitle());
        holder.text.setText(item.getDescription());

        holder.count.setText(String.valueOf(item.getVotes()));
        // The transparent placeholder keeps a recycled row from showing the previous app's icon
        // while the new one loads.
        Picasso.with(getContext()).load(item.getIcon().getUrl()).placeholder(android.R.color.transparent).into(holder.image);

        // Indicator mode stops the user from changing the stars, and the maximum is fixed at 5
        // before the rating is applied.
        holder.rating.setIsIndicator(true);
        holder.rating.setMax(5);
        holder.rating.setRating(item.getRating());
        return convertView;
    }


}
