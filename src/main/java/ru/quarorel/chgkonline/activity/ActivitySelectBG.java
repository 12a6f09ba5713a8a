/*
 * Picker screen with a single list whose contents depend on the isBG extra. With isBG set it is a
 * one-column list of profile backgrounds driven by AdapteBG. Otherwise it is a three-column grid
 * of stock avatars driven by the inner AvatarAdapter, whose taps go through onAvatarClick to
 * return the chosen resource to the caller and close the screen.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.adapter.AdapteBG;

/**
 * isBG true: the profile backgrounds; AdapteBG stores the tapped one in Settings and finishes with
 * RESULT_OK. isBG false: the stock avatars; a tap finishes with RESULT_OK and the raw resource id
 * in the int extra "url", which the caller copies to a file.
 */
@EActivity(R.layout.activity_select_bg)
public class ActivitySelectBG extends FragmentActivity {

    /**
     * Drawable ids handed to AdapteBG in this order.
     */
    static final Integer[] BACKGROUNDS = {
            R.drawable.bg_profile_1,
            R.drawable.bg_profile_2,
            R.drawable.bg_profile_3,
            R.drawable.bg_profile_4,
            R.drawable.bg_profile_5,
            R.drawable.bg_profile_6
    };

    /**
     * Raw resource ids; their order fixes each avatar's grid position, so index 0 is the top-left
     * cell.
     */
    static final Integer[] AVATARS = {
            R.raw.ava1, R.raw.ava2, R.raw.ava3, R.raw.ava4, R.raw.ava5,
            R.raw.ava6, R.raw.ava7, R.raw.ava8, R.raw.ava9, R.raw.ava10,
            R.raw.ava11, R.raw.ava12, R.raw.ava13, R.raw.ava14, R.raw.ava15,
            R.raw.ava16, R.raw.ava17, R.raw.ava18, R.raw.ava19, R.raw.ava20
    };

    @Extra
    boolean isBG;

    @ViewById
    RecyclerView list;

    @AfterViews
    void initActivity() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(isBG ? R.string.select_bg_title : R.string.select_avatar_title);
        }
        if (isBG) {
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(new AdapteBG(this, BACKGROUNDS));
        } else {
            // Three avatars per row; the twenty avatars fill six full rows and two cells of a
            // seventh.
            list.setLayoutManager(new GridLayoutManager(this, 3));
            list.setAdapter(new AvatarAdapter());
        }
    }

    void onAvatarClick(int rawId) {
        // The caller reads the int extra "url" as a raw resource id, not as a link.
        setResult(RESULT_OK, new Intent().putExtra("url", rawId));
        finish();
    }

    /**
     * The stock avatars in item_image_bg rows.
     */
    class AvatarAdapter extends RecyclerView.Adapter<AdapteBG.ViewHolder> {

        @Override
        public AdapteBG.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses AdapteBG's holder, so avatar cells share the background row layout and its
            // image field.
            return new AdapteBG.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_bg, parent, false));
        }

        @Override
        public void onBindViewHolder(AdapteBG.ViewHolder holder, final int position) {
            // Loads the raw resource and shrinks images larger than 300 by 300 to fit inside that
            // box, keeping the aspect ratio. Smaller images are never enlarged.
            Picasso.with(ActivitySelectBG.this).load(AVATARS[position]).resize(300, 300).onlyScaleDown().centerInside().into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time picks the resource, so each rebind
                    // replaces the listener with one for the new position.
                    onAvatarClick(AVATARS[position]);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count follows the array, so adding an id to AVATARS adds a cell without
            // other changes.
            return AVATARS.length;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
