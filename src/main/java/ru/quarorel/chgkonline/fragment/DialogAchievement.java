/*
 * Shows a game's achievements as swipeable pages inside a dialog, with a dot indicator and a share
 * action that renders content_to_share to a bitmap. The view fields are assigned by the
 * DialogAchievement_ subclass, and initDialog must run only after that. initDialog reads the
 * serialized Game under the "point" argument and builds one child fragment per achievement into
 * mFragments. The inner pager adapter serves its pages straight from that shared list.
 */
package ru.quarorel.chgkonline.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.model.Game;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogAchievement extends DialogFragment {

    ViewPager pager;

    View content_to_share, for_android_4, pager_cont;

    CirclePageIndicator titles;

    MyPagerAdapter mPagerAdapter;

    ArrayList<Fragment> mFragments = new ArrayList<Fragment>();


    void initDialog() {
        Game point = (Game) getArguments().getSerializable("point");
        initPager(point.achievements);
    }

    void shareClick() {
        Bitmap bmp = Utils.loadBitmapFromView(content_to_share);
        Utils.shareVD(getActivity(), bmp);
    }

    void close() {
        Utils.hideKeyboard(getActivity());
        getDialog().dismiss();
    }

    void initPager(ArrayList<Achievement> list) {
        // Right after clear the list is empty, so the block below runs on every call and rebuilds
        // the pages and the adapter. An empty achievement list gives a pager with zero pages.
        mFragments.clear();
        if (mFragments.isEmpty()) {

            for (Achievement achi : list)
                mFragments.add(FragmentAchievementLitle_.builder().arg("achievement", achi).build());

            mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());

            pager.setAdapter(mPagerAdapter);
            // Keeps up to five pages on each side of the current one alive, so swiping does not
            // recreate the achievement fragments.
            pager.setOffscreenPageLimit(5);
            titles.setViewPager(pager);
            // A radius of 3dp is converted to pixels with the current density; for example,
            // density 2.0 gives 6 px.
            titles.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, getResources().getDisplayMetrics()));
            titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
            titles.setPageColor(getResources().getColor(R.color.primary_dark));
            titles.setFillColor(getResources().getColor(android.R.color.white));
        }

        // Above API 18 the for_android_4 view is hidden, so it shows only on API 18 and below.
        if (Build.VERSION.SDK_INT > 18)
            for_android_4.setVisibility(View.GONE);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are fetched again from mFragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }
}
