/*
 * Lists theme names, and a tap on a theme opens a question editor for it. Themes with is_pro go to
 * ActivityMakeQuestion_, the others to ActivityMakeQuestionCapitan_. Either way the theme is
 * passed as "category" with request code 1. The keyboard is then hidden and the chooser is
 * finished, so the context must be an ActivityThemeChoose_.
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
import ru.quarorel.chgkonline.activity.ActivityMakeQuestionCapitan_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestion_;
import ru.quarorel.chgkonline.activity.ActivityThemeChoose_;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public class AdapterThemeChoose extends RecyclerView.Adapter<AdapterThemeChoose.ViewHolder> {
    ArrayList<ThemesResponse.ItemTheme> values = new ArrayList<>();
    Context context;

    public AdapterThemeChoose(Context context, ArrayList<ThemesResponse.ItemTheme> values) {
        this.values = values;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_locality, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.text.setText(values.get(position).name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(values.get(position).is_pro) {
                    ActivityMakeQuestion_.intent(context).extra("category",values.get(position)).startForResult(1);
                } else{
                    ActivityMakeQuestionCapitan_.intent(context).extra("category",values.get(position)).startForResult(1);
                }
                // The keyboard is hidden through the chooser's focused view, which is done before
                // finish() closes that activity.
                hideKeyboard();
                ((ActivityThemeChoose_) context).finish();
            }
        });
    }

    void hideKeyboard(){
        // With no focused view there is no window token to use, so nothing is hidden.
        if (((ActivityThemeChoose_)context).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((ActivityThemeChoose_)context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    /**
     * Stores the given list itself and redraws every row.
     */
    public void update(ArrayList<ThemesResponse.ItemTheme> values){
        this.values = values;
        notifyDataSetChanged();
    }
}
