/*
 * Shows the user's own questions in a RecyclerView. Each row has the last update date, the
 * question text and, depending on status, a delete button or rating and like counts. Tapping a row
 * opens the question editor for the theme type with request code 1. Delete asks ActivityMain_ to
 * remove the question, so the context must be that activity.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestionCapitan_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestion_;
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.utils.Settings;

public class AdapterMyQuestions extends RecyclerView.Adapter<AdapterMyQuestions.ViewHolder> {

    ArrayList<MyQuestion> values = new ArrayList<>();
    Context context;

    public AdapterMyQuestions(Context context, ArrayList<MyQuestion> values) {
        this.values = values;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_question, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final MyQuestion question = values.get(i);

        // The date comes from updated_at, shifted by the server time offset and printed as day,
        // month name and year.
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd MMMM yyyy");
        DateTime dtUpdate = new DateTime(question.updated_at);
        viewHolder.date.setText(dtfOut.print(dtUpdate.plus(Settings.getInstance(context).getServerTime())));

        viewHolder.name.setText(question.question);
        // A non-empty moderated text replaces the submitted question text.
        if (!TextUtils.isEmpty(question.moderated_question)) {
            viewHolder.name.setText(question.moderated_question);
        }

        // Status 4 or 2 shows delete; every other status hides it.
        if (question.status == 4 || question.status == 2) {
            viewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delete.setVisibility(View.GONE);

        }
        // Status 1 or 3 shows the rating block and like count; other statuses hide both.
        if (question.status == 1 || question.status == 3) {
            viewHolder.moderated_la.setVisibility(View.VISIBLE);

            viewHolder.points.setText(question.author_rating);
            viewHolder.point.setText(question.author_rating_month);
            viewHolder.likes.setVisibility(View.VISIBLE);
            viewHolder.likes.setText(question.like_count);

        } else {
            viewHolder.likes.setVisibility(View.GONE);
            viewHolder.moderated_la.setVisibility(View.GONE);
        }
        // Passes the id as a string to ActivityMain_.deleteQuestion.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain_) context).deleteQuestion(String.valueOf(question.id));
            }
        });
        viewHolder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 4 opens the editor without the prew flag; every other status passes prew
                // as true.
                if (question.status == 4) {
                    if (question.theme_obj != null) {
                        // A pro theme, or a missing theme_obj, opens ActivityMakeQuestion_. A
                        // non-pro theme opens ActivityMakeQuestionCapitan_. The question travels
                        // in the question extra with request code 1.
                        if (question.theme_obj.is_pro) {
                            ActivityMakeQuestion_.intent(context).extra("question", question).startForResult(1);
                        } else {
                            ActivityMakeQuestionCapitan_.intent(context).extra("question", question).startForResult(1);
                        }
                    } else {
                        ActivityMakeQuestion_.intent(context).extra("question", question).startForResult(1);
                    }
                } else {
                    if (question.theme_obj != null) {
                        if (question.theme_obj.is_pro) {
                            ActivityMakeQuestion_.intent(context).extra("question", question).extra("prew", true).startForResult(1);
                        } else {
                            ActivityMakeQuestionCapitan_.intent(context).extra("question", question).extra("prew", true).startForResult(1);
                        }
                    } else {
                        ActivityMakeQuestion_.intent(context).extra("question", question).extra("prew", true).startForResult(1);
                    }
                }

            }
        });
    }

    /**
     * There is no bounds check, so i must be below getItemCount().
     */
    public MyQuestion getItem(int i) {
        return values.get(i);
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {


        public final TextView date;
        public final TextView name;
        public final View delete;
        public final View moderated_la;
        public final TextView likes;
        public final TextView points;
        public final TextView point;
        /**
         * The whole row view, used as the tap target that opens the question.
         */
        public final View main;


        public ViewHolder(View v) {
            super(v);
            this.name = (TextView) v.findViewById(R.id.name);
            this.date = (TextView) v.findViewById(R.id.date);
            this.delete = v.findViewById(R.id.delete);
            this.moderated_la = v.findViewById(R.id.moderated_la);
            this.points = (TextView) v.findViewById(R.id.points);
            this.point = (TextView) v.findViewById(R.id.point);
            this.likes = (TextView) v.findViewById(R.id.likes);
            this.main = v;
        }


    }

    /**
     * Replaces the list rather than appending. A null list leaves zero rows.
     */
    public void update(ArrayList<MyQuestion> values) {
        this.values = values;
        notifyDataSetChanged();
    }
}
