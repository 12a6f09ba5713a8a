/*
 * Shows the user's submitted questions in a list split into five tabs that the back and next
 * buttons cycle through, with a text box that narrows the shown list by question text. Each tab
 * maps to a set of status codes: getCurrentStatuses picks the codes sent to the server, and
 * getQuestionByType applies the same codes locally to the accumulated questions list before
 * handing it to the adapter. Resume, a refresh broadcast and an activity result all clear the list
 * and go through startReload, which uses mLoading and mReloadPending so that a reload requested
 * mid-load replaces that load's result. Scrolling near the end requests further pages, which
 * onLoadQuestions appends.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.adapter.AdapterMyQuestions;
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.UserQuestionsResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.CustomRecyclerView;
import ru.quarorel.chgkonline.widget.EndlessRecyclerViewScrollListener;
import ru.quarorel.chgkonline.widget.SimpleDividerItemDecoration;

/**
 * Views, menu_array and the threading of the load methods are supplied by the subclass
 * FragmentMyQuestions_; this class holds the tab logic and the question list.
 */
public class FragmentMyQuestions extends Fragment {

    /**
     * Tab indices, cycled 0 to 4 and back by clickNext and clickBack. getCurrentStatuses also adds
     * some of them as plain status numbers, so QUESTIONS_MODERATED there means status 1, not the
     * moderation tab.
     */
    public static final int QUESTIONS_ALL = 0;
    public static final int QUESTIONS_MODERATED = 1;
    public static final int QUESTIONS_ACCEPT = 2;
    public static final int QUESTIONS_REJECT = 3;
    public static final int QUESTIONS_DRAFT = 4;

    /**
     * Header views: back and next show the neighbouring tab names and switch tabs, and name shows
     * the current tab; all are bound once the view exists.
     */
    TextView back;

    TextView next;

    TextView name;

    CustomRecyclerView list;

    EditText edit;

    /**
     * Menu titles loaded from resources before the view is made; entry 4 becomes the screen title.
     */
    String[] menu_array;

    AdapterMyQuestions adapter;

    Settings settings;

    /**
     * Runs after the views are bound. It builds an empty adapter and a vertical layout, so the
     * first data comes from the load started in onResume; the progress indicator shown here stays
     * until a load returns.
     */
    void initFragment(){

        Utils.logEvent("openScreenMyQuestion");

        ((ActivityMain_)getActivity()).setTitle(menu_array[4]);

        Utils.showProgress(getActivity());

        settings = Settings.getInstance(getActivity());

        adapter = new AdapterMyQuestions(getActivity(), new ArrayList<MyQuestion>());

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        list.setLayoutManager(manager);
        list.setAdapter(adapter);

        list.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // Treats 20 as the page size and asks for more only while the loaded count is a multiple
        // of 20. With 40 items loaded and page 2 it passes 40; with 37 items the last page was
        // short and nothing more is requested. These page loads skip startReload, so they do not
        // touch mLoading.
        list.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(totalItemsCount%20 == 0){
                    Utils.showProgress(getActivity());
                    loadQuestions(settings.getAutoInfo(), settings.getUserId(), page*20, getCurrentStatuses(mCurrentState));
                }
            }
        });

        initButtons(mCurrentState);

    }

    /**
     * Called for activity result request code 1: the same reset as onResume, clearing the list and
     * showing the now-empty tab before reloading.
     */
    void onResult(){
        Utils.showProgress(getActivity());
        questions = new ArrayList<>();
        adapter.update(getQuestionByType());
        startReload();
    }

    /**
     * Every question received for the current tab, across pages. Resets replace it with a new
     * list, and all filtering reads from it.
     */
    ArrayList<MyQuestion> questions = new ArrayList<>();

    /**
     * Registers for the QUESTIONS_REFRESH broadcast only while resumed, and reloads the first page
     * on every resume, so returning to the screen always refetches.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registration failures are printed and ignored, so the reload below still runs.
        try {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("QUESTIONS_REFRESH"));
        }catch(Exception e){
            e.printStackTrace();
        }
        Utils.showProgress(getActivity());

        questions = new ArrayList<>();
        adapter.update(getQuestionByType());
        startReload();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws; catching it keeps onPause
        // from failing when registration in onResume did.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any QUESTIONS_REFRESH broadcast drops the loaded questions and reloads the current tab from
     * its first page.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            Utils.showProgress(getActivity());

            questions = new ArrayList<>();
            adapter.update(getQuestionByType());
            startReload();

        }
    };

    /**
     * Fetches the first page for the given status codes and hands the response, possibly null, to
     * onLoadQuestions. The subclass runs this off the UI thread and delivers the result on it.
     */
    void loadQuestions(String autoInfo, String userId, int... status){
        onLoadQuestions(RequestManager.getInstance().getQuestions(autoInfo, userId, status));
    }

    /**
     * Same as above but for a later page; page is the value the scroll listener computed.
     */
    void loadQuestions(String autoInfo, String userId, int page, int... status){
        onLoadQuestions(RequestManager.getInstance().getQuestions(autoInfo, userId, page, status));
    }

    /**
     * Current tab, one of the QUESTIONS_ constants; starts on QUESTIONS_ALL.
     */
    int mCurrentState = 0;

    /**
     * True from startReload until onLoadQuestions runs; only startReload sets it.
     */
    boolean mLoading = false;

    /**
     * Set when a reload is asked for during a load; the response of that load is then thrown away
     * and a fresh load started.
     */
    boolean mReloadPending = false;

    // Starts a first-page load, or defers it until the load in flight has returned.
    private void startReload(){
        if(mLoading){
            mReloadPending = true;
            return;
        }
        mLoading = true;
        loadQuestions(settings.getAutoInfo(), settings.getUserId(), getCurrentStatuses(mCurrentState));
    }

    /**
     * Moves to the next tab in the cycle ALL, MODERATED, ACCEPT, REJECT, DRAFT and back to ALL,
     * clears the list and search text, and requests the first page directly rather than through
     * startReload.
     */
    void clickNext(){

        switch (mCurrentState){
            case QUESTIONS_ALL:
                mCurrentState = QUESTIONS_MODERATED;
                break;

            case QUESTIONS_MODERATED:
                mCurrentState = QUESTIONS_ACCEPT;
                break;

            case QUESTIONS_ACCEPT:
                mCurrentState = QUESTIONS_REJECT;
                break;

            case QUESTIONS_REJECT:
                mCurrentState = QUESTIONS_DRAFT;
                break;

            case QUESTIONS_DRAFT:
                mCurrentState = QUESTIONS_ALL;
                break;
        }

        questions = new ArrayList<>();
        // Clearing the search box makes the new tab start unfiltered.
        edit.setText("");
        adapter.update(getQuestionByType());
        initButtons(mCurrentState);

        Utils.showProgress(getActivity());
        loadQuestions(settings.getAutoInfo(), settings.getUserId(), getCurrentStatuses(mCurrentState));

    }

    /**
     * Mirror of clickNext: steps the tab cycle backwards, so from ALL it wraps to DRAFT.
     */
    void clickBack(){

        switch (mCurrentState){
            case QUESTIONS_ALL:
                mCurrentState = QUESTIONS_DRAFT;
                break;

            case QUESTIONS_MODERATED:
                mCurrentState = QUESTIONS_ALL;
                break;

            case QUESTIONS_ACCEPT:
                mCurrentState = QUESTIONS_MODERATED;
                break;

            case QUESTIONS_REJECT:
                mCurrentState = QUESTIONS_ACCEPT;
                break;

            case QUESTIONS_DRAFT:
                mCurrentState = QUESTIONS_REJECT;
                break;
        }

        questions = new ArrayList<>();
        edit.setText("");
        adapter.update(getQuestionByType());
        initButtons(mCurrentState);

        Utils.showProgress(getActivity());
        loadQuestions(settings.getAutoInfo(), settings.getUserId(), getCurrentStatuses(mCurrentState));
    }

    /**
     * Re-filters the already loaded questions on each text change without a server call. Blank or
     * whitespace-only text shows the whole tab; otherwise the trimmed text is matched
     * case-insensitively as a substring of each question, so " Moon " matches "the moon".
     */
    void edit(){
        if(TextUtils.isEmpty(edit.getText().toString().trim())){
            adapter.update(getQuestionByType());
        }else{
            adapter.update(getQuestionByType(edit.getText().toString().trim()));
        }
    }

    /**
     * Labels the header for the given tab: the centre shows it, while back and next show the tabs
     * clickBack and clickNext would move to. The parameter shadows the field of the same name.
     */
    void initButtons(int mCurrentState){

        switch (mCurrentState){
            case QUESTIONS_ALL:
                name.setText(R.string.questions_all);
                back.setText(R.string.questions_draft);
                next.setText(R.string.questions_moderation);
                break;
            case QUESTIONS_MODERATED:
                name.setText(R.string.questions_moderation);
                back.setText(R.string.questions_all);
                next.setText(R.string.questions_accept);
                break;
            case QUESTIONS_ACCEPT:
                name.setText(R.string.questions_accept);
                back.setText(R.string.questions_moderation);
                next.setText(R.string.questions_reject);
                break;
            case QUESTIONS_REJECT:
                name.setText(R.string.questions_reject);
                back.setText(R.string.questions_accept);
                next.setText(R.string.questions_draft);
                break;
            case QUESTIONS_DRAFT:
                name.setText(R.string.questions_draft);
                back.setText(R.string.questions_reject);
                next.setText(R.string.questions_all);
                break;
        }

    }

    // Maps the selected tab to the server-side question status codes it shows
    int[] getCurrentStatuses(int mCurrentState){
        List<Integer> mStatuses = new ArrayList<>();
        // ALL asks for codes 0 to 8, MODERATED for 0 and 5 to 8, the accepted tab for 1 and 3, the
        // rejected tab for 2 and drafts for 4; the constants are used for their numeric values,
        // and getQuestionByType checks the same sets. An unknown tab yields an empty array.
        switch (mCurrentState){
            case QUESTIONS_ALL:
                mStatuses.add(QUESTIONS_ACCEPT);
                mStatuses.add(6);
                mStatuses.add(QUESTIONS_DRAFT);
                mStatuses.add(QUESTIONS_MODERATED);
                mStatuses.add(0);
                mStatuses.add(5);
                mStatuses.add(7);
                mStatuses.add(8);
                mStatuses.add(QUESTIONS_REJECT);
                break;
            case QUESTIONS_MODERATED:
                mStatuses.add(5);
                mStatuses.add(0);
                mStatuses.add(6);
                mStatuses.add(8);
                mStatuses.add(7);
                break;
            case QUESTIONS_ACCEPT:
                mStatuses.add(QUESTIONS_MODERATED);
                mStatuses.add(QUESTIONS_REJECT);
                break;
            case QUESTIONS_REJECT:
                mStatuses.add(QUESTIONS_ACCEPT);
                break;
            case QUESTIONS_DRAFT:
                mStatuses.add(QUESTIONS_DRAFT);
                break;
        }

        // Copies into a primitive array for the varargs parameter of loadQuestions.
        int[] result = new int[mStatuses.size()];

        for(int i = 0; i < mStatuses.size(); i++){
            result[i] = mStatuses.get(i);
        }

        return result;
    }

    /**
     * Single completion point for every load, first page or later. It first clears mLoading; if a
     * reload was requested meanwhile, the response is discarded and startReload begins a new load,
     * leaving the progress indicator up. Otherwise the progress is hidden, a null response counts
     * as a network failure and leaves the list as is, and a valid one is appended and shown
     * through the status filter only, not the search text.
     */
    void onLoadQuestions(UserQuestionsResponse response){
        mLoading = false;
        if(mReloadPending){
            mReloadPending = false;
            startReload();
            return;
        }
        Utils.hideProgress();
        if(response == null){
            Utils.showNetworkError(getActivity());
        }else{
            questions.addAll(response.objects);
            adapter.update(getQuestionByType());
        }
    }

    /**
     * Keeps the questions whose status belongs to the current tab, in loaded order; ALL keeps
     * every one. For example, on the MODERATED tab a question with status 6 stays and one with
     * status 2 is dropped.
     */
    ArrayList<MyQuestion> getQuestionByType(){

        ArrayList<MyQuestion> newQ = new ArrayList<>();

        for(MyQuestion q : questions){
            switch (mCurrentState){
                case QUESTIONS_ALL:
                    newQ.add(q);
                    break;
                case QUESTIONS_MODERATED:
                    if(q.status == 5 || q.status == 0 || q.status == 6 || q.status == 8 || q.status == 7){
                        newQ.add(q);
                    }
                    break;
                case QUESTIONS_ACCEPT:
                    if(q.status == 1 || q.status == 3){
                        newQ.add(q);
                    }
                    break;
                case QUESTIONS_REJECT:
                    if(q.status == 2){
                        newQ.add(q);
                    }
                    break;
                case QUESTIONS_DRAFT:
                    if(q.status == 4){
                        newQ.add(q);
                    }
                    break;
            }
        }

        return newQ;

    }

    /**
     * Same status rules plus a case-insensitive substring match of search against the question
     * text; q.question must be non-null here.
     */
    ArrayList<MyQuestion> getQuestionByType(String search){

        ArrayList<MyQuestion> newQ = new ArrayList<>();

        for(MyQuestion q : questions){
            switch (mCurrentState){
                case QUESTIONS_ALL:
                    if(q.question.toLowerCase().contains(search.toLowerCase())){
                        newQ.add(q);
                    }
                    break;
                case QUESTIONS_MODERATED:
                    if((q.status == 5 || q.status == 0 || q.status == 6 || q.status == 8 || q.status == 7) && q.question.toLowerCase().contains(search.toLowerCase())){
                        newQ.add(q);
                    }
                    break;
                case QUESTIONS_ACCEPT:
                    if(((q.status == 1) || (q.status == 3)) && q.question.toLowerCase().contains(search.toLowerCase())){
                        newQ.add(q);
                    }
                    break;
                case QUESTIONS_REJECT:
                    if((q.status == 2) && q.question.toLowerCase().contains(search.toLowerCase())){
                        newQ.add(q);
                    }
                    break;
                case QUESTIONS_DRAFT:
                    if((q.status == 4) && q.question.toLowerCase().contains(search.toLowerCase())){
                        newQ.add(q);
                    }
                    break;
            }
        }

        return newQ;

    }


}
