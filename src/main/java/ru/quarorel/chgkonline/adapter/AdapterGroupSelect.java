/*
 * Lists groups by title for the user to pick while joining a tourney. A tap hides the keyboard,
 * then either opens ActivityGroupName_ with the tourney, account and chosen group when the tourney
 * requires a team, or sets Settings.groupAdd and closes the screen. The adapter must be hosted by
 * ActivitySelectGroup_, whose tourney and account fields it reads.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityGroupName_;
import ru.quarorel.chgkonline.activity.ActivitySelectGroup_;
import ru.quarorel.chgkonline.server.model.response.GetGroups;
import ru.quarorel.chgkonline.utils.Settings;

public class AdapterGroupSelect extends RecyclerView.Adapter<AdapterGroupSelect.ViewHolder> {

    Context context;
    ArrayList<GetGroups.GroupId> values = new ArrayList<>();

    public AdapterGroupSelect(Context context, ArrayList<GetGroups.GroupId> values) {
        this.values = values;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_locality, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.text.setText(values.get(position).title);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard();

                // The local variable hides the context field; the cast throws ClassCastException
                // under any other host.
                ActivitySelectGroup_ context = (ActivitySelectGroup_) AdapterGroupSelect.this.context;
                // Если турнир требует команду
                if(context.tourney.team_required){
                    // Started for a result with request code 1, so ActivitySelectGroup_ receives
                    // the outcome.
                    ActivityGroupName_.intent(context).extra("tourney", context.tourney)
                            .extra("account", context.account)
                            .extra("id", values.get(position)).startForResult(1);
                }else{
                    // A static flag shared with other screens that signals a selection was made;
                    // the chosen group itself is not passed on this path.
                    Settings.groupAdd = true;
                    ((ActivitySelectGroup_) AdapterGroupSelect.this.context).finish();
                }
            }
        });

    }

    void hideKeyboard() {
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // is done.
        if (((ActivitySelectGroup_) context).getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((ActivitySelectGroup_) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public int getItemCount() {

        return values == null ? 0 : values.size();
    }

    public void update(ArrayList<GetGroups.GroupId> values) {
        // Replaces the list reference; a null list shows zero rows.
        this.values = values;

        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }
    }
}
