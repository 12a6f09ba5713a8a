/*
 * Lists locality search results in a RecyclerView. On a tap, it hands the chosen locality back to
 * ActivitySelectLocality_ as its result and closes that activity. The context must be that
 * activity, since the click handler and hideKeyboard cast to it.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivitySelectLocality_;
import ru.quarorel.chgkonline.server.model.response.SearchLocalityResponse;

public class AdapterLocalitySelect extends RecyclerView.Adapter<AdapterLocalitySelect.ViewHolder> {

    /**
     * Replaced as a whole by update. A null list is shown as zero rows.
     */
    ArrayList<SearchLocalityResponse.LocalityItem> values = new ArrayList<>();
    Context context;

    public AdapterLocalitySelect(Context context, ArrayList<SearchLocalityResponse.LocalityItem> values) {
        this.values = values;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_locality, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        viewHolder.text.setText(values.get(i).name);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries the name, plus resource_uri as code. The id is added only for
                // items whose country is null.
                Intent intent = new Intent();

                intent.putExtra("name", values.get(i).name);
                intent.putExtra("code", values.get(i).resource_uri);
                if (values.get(i).country == null) {
                    intent.putExtra("id", values.get(i).id);
                }
                // The keyboard is hidden before finish, while the activity still has a focused
                // view to take the window token from.
                hideKeyboard();
                ((ActivitySelectLocality_) context).setResult(-1, intent);
                ((ActivitySelectLocality_) context).finish();
            }
        });


    }

    void hideKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        if (((ActivitySelectLocality_) context).getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(((ActivitySelectLocality_) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public int getItemCount() {

        return values == null ? 0 : values.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {


        public final TextView text;


        public ViewHolder(View v) {
            super(v);

            text = (TextView) v.findViewById(R.id.text);
        }


    }

    /**
     * Replaces the list rather than appending, so each new search shows only its own results.
     */
    public void update(ArrayList<SearchLocalityResponse.LocalityItem> values) {
        this.values = values;
        notifyDataSetChanged();
    }
}
