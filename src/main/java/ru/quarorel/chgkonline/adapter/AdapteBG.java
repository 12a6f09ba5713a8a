/*
 * Shows a list of drawable resource thumbnails and lets the user pick one as the profile
 * background. A tap stores the chosen resource id through Settings, reports RESULT_OK and closes
 * the hosting ActivitySelectBG_, so the adapter must be built with that activity as its context.
 */
package ru.quarorel.chgkonline.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivitySelectBG_;
import ru.quarorel.chgkonline.utils.Settings;

public class AdapteBG extends RecyclerView.Adapter<AdapteBG.ViewHolder> {

    Context context;
    /**
     * Drawable resource ids, copied out of the constructor's array so that later writes to that
     * array do not reach the adapter.
     */
    ArrayList<Integer> values = new ArrayList<>();

    public AdapteBG(Context context, Integer[] values) {
        this.values.addAll(Arrays.asList(values));
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_bg, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // The value is a resource id, so Picasso decodes it locally; onlyScaleDown leaves images
        // smaller than 500x300 at their own size before the center crop.
        Picasso.with(context).load(values.get(position)).resize(500, 300).onlyScaleDown().centerCrop().into(viewHolder.image);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Settings.getInstance(context).setBgProfile(values.get(position));

                ((ActivitySelectBG_) context).setResult(Activity.RESULT_OK);
                ((ActivitySelectBG_) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {

        return values.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }
}
