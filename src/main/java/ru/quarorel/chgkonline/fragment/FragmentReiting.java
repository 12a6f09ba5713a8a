/*
 * Shows a ranking table. It asks the server for the signed-in user's place and for a page of
 * rankings, then inflates one item_ranking row per entry into container_raiting. The call path is
 * initFragment, then prepareRequest, then getRaiting, then onGetRaiting. raiting picks the scope,
 * and getCurrentiD turns it into the id sent with the request, using the country or city stored in
 * Settings. getRaiting gets both results straight from RequestManager, while onGetRaiting builds
 * views; FragmentReiting_ moves the first onto a background thread and the second onto the UI
 * thread.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityProfile_;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.GetRankingResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class FragmentReiting extends Fragment {


    /**
     * Scope read by getCurrentiD: 1 uses the stored country, 2 the stored city, 0 and 3 fixed ids;
     * it is filled from the fragment arguments.
     */
    int raiting;

    int theme_id;

    LinearLayout container_raiting;

    /**
     * Made visible before any rows are added and hidden as soon as one row is added.
     */
    TextView empty;

    void initFragment() {
            prepareRequest();
    }

    void getRaiting(String theme_id, int raiting, int id, String order_by, String autoInfo) {
        // Both server calls return their results directly to this thread; onGetRaiting treats a
        // place of -1 as having no result.
        int my_raiting = RequestManager.getInstance().getRaitingMy(theme_id, raiting, id, order_by, autoInfo);
        // The start value is one less than the index of the row above the user: for place 5 it
        // passes 3, and the rows are then numbered from 4. For place 1 it passes 0, and the rows
        // are numbered from 1.
        GetRankingResponse rankingResponse = RequestManager.getInstance().getRaiting(theme_id, raiting, id, order_by, autoInfo, my_raiting == 1 ? 0 : my_raiting - 2);
        onGetRaiting(rankingResponse, my_raiting);
    }

    void onGetRaiting(GetRankingResponse response, int my_raiting) {

        // Returns early if the fragment is no longer attached to an activity, because the inflater
        // and Settings below both need it.
        if (getActivity() == null)
            return;

        // Because the label is shown first and hidden inside the loop, it stays visible for a null
        // response, a place of -1 or an empty object list.
        empty.setVisibility(View.VISIBLE);
        if (response == null || my_raiting == -1)
            return;
        List<GetRankingResponse.Ranking> rankings = new ArrayList<>();
        rankings.addAll(response.objects);
        int i = 0;
        for (GetRankingResponse.Ranking rank : response.objects) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ranking, null, false);
            LinearLayout main_la_bg = (LinearLayout) view.findViewById(R.id.main_la_bg);
            TextView number = (TextView) view.findViewById(R.id.number);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.image);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView location = (TextView) view.findViewById(R.id.location);
            TextView exp = (TextView) view.findViewById(R.id.exp);
            // The labels match the start value chosen in getRaiting: with place 1 the rows read 1,
            // 2, 3…; with place 5 they read 4, 5, 6…, so the user's row has the second label.
            if (my_raiting == 1) {
                number.setText(Utils.format(String.valueOf(my_raiting + i)));
            } else {
                number.setText(Utils.format(String.valueOf(my_raiting + i - 1)));
            }

            Account account = rank.account;
            // The signed-in user's row is highlighted by comparing the stored user id with the
            // account id as strings.
            if (Settings.getInstance(getActivity()).getUserId().equals(String.valueOf(rank.account.id))) {
                view.setBackgroundColor(getResources().getColor(android.R.color.black));
                name.setTextColor(getResources().getColor(R.color.red));
                number.setTextColor(getResources().getColor(R.color.red));
            } else {
                name.setTextColor(getResources().getColor(android.R.color.white));
                number.setTextColor(getResources().getColor(android.R.color.white));
                view.setBackgroundColor(getResources().getColor(R.color.primary));

            }
            // The avatar loads asynchronously with the account's placeholder in the meantime; it
            // is scaled down to 100x100 only if it is larger, then center-cropped.
            Picasso.with(getActivity()).load(account.avatar).placeholder(account.plaseholder).resize(100, 100).onlyScaleDown().centerCrop().into(imageView);
            name.setText(account.username);
            location.setText(Utils.getUserLocality(account.country_obj, account.city_obj));
            exp.setText(Utils.format(rank.rating_month));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping one's own row does nothing; any other row opens that profile with
                    // the id, avatar and account as extras.
                    if (!Settings.getInstance(getActivity()).getUserId().equals(String.valueOf(account.id))) {
                        // Lollipop and later get a shared-element transition on the avatar, Jelly
                        // Bean gets an animation bundle, and older versions get no options, with
                        // the avatar path prefixed by a fixed host.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityProfile_.intent(getActivity()).extra("id", account.id).extra("url", account.avatar).extra("profile", account).withOptions(Utils.getTrasactionBundle(getActivity(), imageView, getString(R.string.image_name))).start();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityProfile_.intent(getActivity()).extra("id", account.id).extra("url", account.avatar).extra("profile", account).withOptions(Utils.getAnimationBundle(getActivity())).start();
                        } else {
                            ActivityProfile_.intent(getActivity()).extra("id", account.id).extra("url", "https://app.chgk.example" + account.avatar).extra("profile", account).start();
                        }
                    }
                }
            });
            container_raiting.addView(view);
            i++;
            empty.setVisibility(View.GONE);

        }


    }

    void prepareRequest() {

        // Requests rankings ordered by monthly rating, highest first, for the current theme and
        // scope.
        getRaiting(String.valueOf(theme_id), raiting, getCurrentiD(), "-rating_month", Settings.getInstance(getActivity().getApplicationContext()).getAutoInfo());

    }

    /**
     * Maps raiting to the request id: 0 gives 0, 1 gives the stored country id, 2 gives the city
     * id taken from the city code, and 3 or any other value gives 1. An empty stored country or
     * city code gives -1.
     */
    public int getCurrentiD() {


        // Sets the starting id: 0 for scope 0 and 1 for any other scope; the checks below
        // overwrite it for 1, 2 and 3.
        int currentid = raiting == 0 ? 0 : 1;

        if (raiting == 1)
            currentid = Settings.getInstance(getActivity().getApplicationContext()).getCountryId().isEmpty() ? -1 : Integer.parseInt(Settings.getInstance(getActivity().getApplicationContext()).getCountryId());

        // the city id is the fifth segment of the stored city code
        if (raiting == 2)
            currentid = Settings.getInstance(getActivity().getApplicationContext()).getCityCode().isEmpty() ? -1 : Integer.parseInt(Settings.getInstance(getActivity()).getCityCode().split("/")[4]);


        if (raiting == 3)
            currentid = 1;

        return currentid;
    }
}
