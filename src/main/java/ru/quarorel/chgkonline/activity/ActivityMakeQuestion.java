/*
 * Lets the user write a quiz question with answers, a comment, sources and optional images and
 * videos, then save it as a draft or send it for moderation. Picked media paths live in static
 * temporary fields on Settings, which the buttons, the preview screen and the upload step all
 * read, and which onDestroy clears. Saving runs in order: prepareDate builds the request off the
 * UI thread, createQuestionReq sends it, onCreateResp takes the server id, and uploadFiles uploads
 * the media against that id. The progress dialog is hidden and the screen closed or an error shown
 * only at the end of that chain.
 */
package ru.quarorel.chgkonline.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.QuestionCreateRequest;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.QuestionUpdateResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

@EActivity(R.layout.activity_qestion)
public class ActivityMakeQuestion extends FragmentActivity {

    @ViewById
    EditText qv_text, qv_answer, answer_comments, answer_sources;

    @ViewById
    Button add_photo_qv, add_video_qv, add_photo_answer, add_video_answer, preview;

    @Extra
    MyQuestion question;

    @Extra
    public ThemesResponse.ItemTheme mItem;

    /**
     * Saves a draft when any field or any picked media has content, using status 4; a fully blank
     * form only shows an alert.
     */
    @Click
    void draftClick() {
        if(isNotEmpty()) {
            prepareDate(4);
        }else{
            Utils.showAlert(this,R.string.dialog_question, R.string.dialog_question_new);
        }
    }

    /**
     * Opens the preview with only the first comma-separated answer, because the preview shows one
     * main answer. "cat, dog" previews as "cat". That piece is not trimmed, so "cat , dog" gives
     * "cat ". Media are passed as their current temporary paths.
     */
    @Click
    void previewClick() {
        String answer = qv_answer.getText().toString().trim();

        if (!answer.isEmpty()) {
            String[] answr = answer.split(",");
            if (answr.length > 0) {
                answer = answr[0];
            }
        }

        ActivityMagistrQuestionPreview_.intent(this).extra("question", qv_text.getText().toString()).extra("answer", answer)
                .extra("comments", answer_comments.getText().toString())
                .extra("image_question", Settings.temp_qvesion_image)
                .extra("image_answer", Settings.temp_answer_image)
                .extra("question_obj", question)
                .start();
    }

    /**
     * Moderation, status 5, needs the question text and the answer to be non-empty. These checks
     * are not trimmed, so a field of spaces passes them.
     */
    @Click
    void moderationClick() {
        if(isNotEmpty()) {
            if(!qv_text.getText().toString().isEmpty()) {
                if(!qv_answer.getText().toString().isEmpty()) {
                    prepareDate(5);
                }else{
                    Utils.showAlert(this, R.string.dialog_question_error);
                }
            }else{
                Utils.showAlert(this, R.string.dialog_question_new);
            }
        }else{
            Utils.showAlert(this, R.string.dialog_question_new);
        }
    }

    /**
     * Builds the create request from the form fields. It runs in the background and hands off to
     * createQuestionReq, so no network work blocks the UI.
     */
    @Background
    void prepareDate(int status){
        Utils.showProgress(this);
        String answer = qv_answer.getText().toString().trim();
        ArrayList<QuestionCreateRequest.Answer> answers = new ArrayList<>();
        if(!answer.isEmpty()){
            String[] answr = answer.split(",");
            // Each comma-separated piece becomes one answer, and only the first is marked main.
            // "cat, dog" gives cat (main) and dog. Pieces are trimmed, so the second answer is
            // "dog" without a leading space.
            for(int i = 0; i < answr.length; i++){
                QuestionCreateRequest.Answer an = new QuestionCreateRequest.Answer();
                an.main = i == 0;
                an.answer = answr[i].trim();
                answers.add(an);
            }
        }

        // Sources are split like the answers, with the first marked main. Empty text gives an
        // empty list, not null.
        String source = answer_sources.getText().toString().trim();
        ArrayList<QuestionCreateRequest.Sources> sourses = new ArrayList<>();
        if(!source.isEmpty()){
            String[] sources = source.split(",");
            for(int i = 0; i < sources.length; i++){
                QuestionCreateRequest.Sources so = new QuestionCreateRequest.Sources();
                so.main = i == 0;
                so.value = sources[i].trim();
                sourses.add(so);
            }
        }

        ArrayList<QuestionCreateRequest.Hint> hints = new ArrayList<>();

        QuestionCreateRequest request = new QuestionCreateRequest();
        request.question = qv_text.getText().toString().trim();
        request.comment = answer_comments.getText().toString().trim();
        // The theme chosen on this screen wins over the edited question's theme. An id of -1 means
        // no theme and sends null.
        request.theme = null;
        if(mItem != null){
            request.theme = mItem.id != -1 ? mItem.id + "" : null;
        }else if(question != null && question.theme_obj != null){
            request.theme = question.theme_obj != null ? question.theme_obj.id + "" : null;
        }
        // A pk is set only for an existing question with a non-zero id, so the server can tell an
        // update from a new question.
        if(question != null && question.id != 0)
            request.pk = question.id;
        request.status = status;
        request.answers = answers;
        request.sources = sourses;
        request.hints = hints;

        createQuestionReq(request, Settings.getInstance(getApplicationContext()).getAutoInfo());

    }

    /**
     * Sends the request with the token from Settings. A null response means a network failure, and
     * onCreateResp handles that on the UI thread.
     */
    @Background
    void createQuestionReq(QuestionCreateRequest request, String token){
        QuestionUpdateResponse resp = RequestManager.getInstance().addQuestion(request, token);
        onCreateResp(resp);
    }

    /**
     * The question must exist before media can be uploaded, because resp.result is used as the
     * question id for each upload. With no media pending, the screen closes right away.
     */
    @UiThread
    void onCreateResp(QuestionUpdateResponse resp){

        if(resp != null) {
           if(Settings.hasDataToUpload()) {
               uploadFiles(resp.result, Settings.getInstance(getApplicationContext()).getAutoInfo());
           }else {
               Utils.hideProgress();
               finish();
           }
        }else{
            Utils.hideProgress();
            Utils.showNetworkError(this);
        }
    }

    /**
     * Each response starts as a non-null placeholder, so a media slot with no file counts as a
     * success. Only a real upload that returns null fails the whole step.
     */
    @Background
    void uploadFiles(String id, String token){
        BaseResponse response = new BaseResponse();
        BaseResponse resp2 = new BaseResponse();
        BaseResponse resp3 = new BaseResponse();
        BaseResponse resp4 = new BaseResponse();

        // Slot 0 is the question's media and slot 1 the answer's, for both images and videos.
        if (!Settings.temp_qvesion_image.isEmpty())
            response = RequestManager.getInstance().uploadQuestionImage(Settings.temp_qvesion_image, id, 0, token);
        if (!Settings.temp_answer_image.isEmpty())
           resp2 = RequestManager.getInstance().uploadQuestionImage(Settings.temp_answer_image, id, 1, token);
        if (!Settings.temp_qvesion_video.isEmpty())
            resp3 = RequestManager.getInstance().uploadQuestionVideo(Settings.temp_qvesion_video, id, 0, token);
        if (!Settings.temp_answer_video.isEmpty())
            resp4 = RequestManager.getInstance().uploadQuestionVideo(Settings.temp_answer_video, id, 1, token);

        // The result is null if any upload returned null, so one failed upload shows the
        // network error and keeps the screen open.
        onUploadFiles(response == null || resp2 == null || resp3 == null || resp4 == null ? null : response);
    }

    /**
     * Runs on the UI thread after all uploads. It hides the progress dialog started in prepareDate
     * either way.
     */
    @UiThread
    void onUploadFiles(BaseResponse response){
        Utils.hideProgress();
        if(response != null){
            finish();
        }else{
            Utils.showNetworkError(this);
        }
    }

    // Permission request code 12 and settings return code 8 belong to the question image
    @Click(R.id.add_photo_qv)
    void imageQvClick() {
        if(Build.VERSION.SDK_INT >= 23 && !Utils.canAccessImage(this)){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(Utils.IMAGES_PERM, 12);
            }else{
                showNeedFiles(8);
            }
        }else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(galleryIntent, null), CODE_SELECT_PICTURE_QV);
        }
    }

    /**
     * Videos are picked without the storage permission check used for images.
     */
    @Click(R.id.add_video_qv)
    void videoQvClick() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(galleryIntent, null), CODE_SELECT_VIDEO_QV);
    }

    // Permission request code 13 and settings return code 7 belong to the answer image
    @Click(R.id.add_photo_answer)
    void imageAnClick() {
        if(Build.VERSION.SDK_INT >= 23 && !Utils.canAccessImage(this)){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(Utils.IMAGES_PERM,13);
            }else{
                showNeedFiles(7);
            }
        }else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(galleryIntent, null), CODE_SELECT_PICTURE_AN);
        }
    }

    @Click(R.id.add_video_answer)
    void videoAnClick() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(galleryIntent, null), CODE_SELECT_VIDEO_AN);
    }

    /**
     * Any other request code also reaches the else branch and is treated as the answer image (7).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant opens the picker of request code 12 or 13; a denial goes to showNeedFiles with
        // that picker's settings return code (8 or 7).
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (requestCode == 12 || requestCode == 13)){
            if(requestCode == 12){
                imageQvClick();
            }else{
                imageAnClick();
            }
        }else{
           showNeedFiles(requestCode == 12 ? 8 : 7);
        }
    }

    /**
     * Shows a dialog explaining why file access is needed. requestCode is the settings return
     * code, 8 or 7, and it maps back to the permission request code, 8 to 12 and 7 to 13.
     */
    void showNeedFiles(final int requestCode){
        Utils.showNeedFilesQuestions(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // After "never ask again" no system dialog can appear, so the user is sent to
                    // the app details settings with requestCode as the return code. Otherwise the
                    // permission is asked again with the picker's code (12 or 13).
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(ActivityMakeQuestion.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:ru.quarorel.chgkonline"));
                        startActivityForResult(i, requestCode);
                    }else{
                        ActivityMakeQuestion.this.requestPermissions(Utils.IMAGES_PERM, requestCode == 8 ? 12 : 13);
                    }
                }
            }
        });
    }

    /**
     * The subtitle shows the chosen theme's name, or else the edited question's theme name. With
     * neither, it is left unset.
     */
    @AfterViews
    void initViews() {
        // This replaces the injected mItem with the serializable extra under "category", which is
        // null when that extra is absent.
        mItem = (ThemesResponse.ItemTheme) getIntent().getSerializableExtra("category");
        if(mItem != null) {
            getActionBar().setSubtitle(mItem.name);
        }else{
            if(question != null && question.theme_obj != null) {
                getActionBar().setSubtitle(question.theme_obj.name);
            }
        }

        initMediaBt();

        savedQuestions(question);

        // With the "prew" extra, the form is filled, the preview is opened and this screen
        // finishes at once. The preview still gets its values because they are passed as extras
        // before onDestroy clears the temporary paths.
        if(getIntent().getBooleanExtra("prew", false)){
            previewClick();
            finish();
        }
    }

    /**
     * Fills the form from a saved question, preferring the moderated text over the original when
     * it is non-empty.
     */
    void savedQuestions(MyQuestion question){
        if(question != null){
            qv_text.setText(question.question);
            if(!TextUtils.isEmpty(question.moderated_question)){
                qv_text.setText(question.moderated_question);
            }else {
                qv_text.setText(question.question);
            }
            // Answers are joined as "a, " pieces and the last two characters are then cut. Answers
            // cat and dog give "cat, dog, " and then "cat, dog". That text splits back into the
            // same answers in prepareDate.
            for(MyQuestion.Answer an: question.answers) {
                qv_answer.setText(String.format("%s%s, ", qv_answer.getText().toString(), an.answer ));
            }
            if(!qv_answer.getText().toString().isEmpty()) {
                qv_answer.setText(qv_answer.getText().toString().substring(0, qv_answer.getText().toString().length() - 2));
            }
            answer_comments.setText(question.comment);
            if(question.sources != null) {
                for (MyQuestion.Sources source : question.sources) {
                    answer_sources.setText(String.format("%s%s, ", answer_sources.getText().toString(), source.value));
                }
            }
            if(!answer_sources.getText().toString().isEmpty()) {
                answer_sources.setText(answer_sources.getText().toString().substring(0, answer_sources.getText().toString().length() - 2));
            }
        }
    }

    /**
     * Picker request codes 1 to 4 stay apart from the settings return codes 7 and 8, so
     * onActivityResult can tell them apart.
     */
    public static final int CODE_SELECT_PICTURE_QV = 1;
    public static final int CODE_SELECT_VIDEO_QV = 2;
    public static final int CODE_SELECT_PICTURE_AN = 3;
    public static final int CODE_SELECT_VIDEO_AN = 4;


    /**
     * Clears the shared temporary media paths so the next question starts without media.
     */
    @Override
    protected void onDestroy() {
        Settings.clearTemp();
        super.onDestroy();
    }



    /**
     * Each button reads "add" while its temporary path is empty and "change" once a file is
     * picked. The paths must not be null here.
     */
    void initMediaBt(){

        add_photo_qv.setText((Settings.temp_qvesion_image.isEmpty()) ? R.string.add_photo : R.string.change_photo_bt );
        add_photo_answer.setText((!Settings.temp_answer_image.isEmpty()) ? R.string.change_photo_bt : R.string.add_photo);

        add_video_qv.setText((Settings.temp_qvesion_video.isEmpty()) ? R.string.add_video : R.string.change_video_bt );
        add_video_answer.setText((!Settings.temp_answer_video.isEmpty()) ? R.string.change_video_bt : R.string.add_video);
    }

    /**
     * True when at least one of the four text fields has non-blank text, or when any media is
     * waiting to upload.
     */
    boolean isNotEmpty(){
        return !((qv_text.getText().toString().trim().isEmpty()) && (qv_answer.getText().toString().trim().isEmpty()) && (answer_comments.getText().toString().trim().isEmpty()) && answer_sources.getText().toString().trim().isEmpty()) || Settings.hasDataToUpload();
    }

    /**
     * The home arrow acts like Back, and the item still reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
           onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_questions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The rules item is always shown, and a tap on its action view opens the rules page in the web
     * screen with the rules title.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem rule_link = menu.findItem(R.id.rules);
        rule_link.setVisible(true);
        rule_link.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityAboutAppWeb_.intent(ActivityMakeQuestion.this).extra("url","http://quizapp.example/questions_rules.html").extra("name", getString(R.string.rules)).start();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Wraps the context with ViewPump so its interceptors apply to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * For picker codes 1 to 4, a successful pick stores the file path from Utils.getUriParth in
     * the matching temporary field and refreshes the button labels. A cancelled pick keeps the
     * earlier path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_SELECT_PICTURE_QV && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            if(selectedImageUri != null){
                Settings.temp_qvesion_image = Utils.getUriParth(this, selectedImageUri);
            }
            initMediaBt();
        }

        if (requestCode == CODE_SELECT_VIDEO_QV && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            if(selectedImageUri != null){
                Settings.temp_qvesion_video =  Utils.getUriParth(this, selectedImageUri);
            }
            initMediaBt();
        }

        if (requestCode == CODE_SELECT_PICTURE_AN && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            if(selectedImageUri != null){
               Settings.temp_answer_image = Utils.getUriParth(this, selectedImageUri);
            }
            initMediaBt();
        }

        if (requestCode == CODE_SELECT_VIDEO_AN && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            if(selectedImageUri != null){
                Settings.temp_answer_video =  Utils.getUriParth(this, selectedImageUri);
            }
            initMediaBt();
        }

        // Codes 8 and 7 come back from the app settings screen. The image picker reopens only if
        // access has since been granted.
        if(requestCode == 8 && Build.VERSION.SDK_INT >= 23 && Utils.canAccessImage(this)){
            imageQvClick();
        }

        if(requestCode == 7 && Build.VERSION.SDK_INT >= 23 && Utils.canAccessImage(this)){
            imageAnClick();
        }

    }
}
