/*
 * Edits one captain-style question: the question text, a correct answer, three wrong variants, a
 * comment, and optional question and answer pictures. On start the fields are filled from the
 * question extra. If prew is set, the screen opens the preview and closes at once. The draft and
 * moderation buttons check the fields, then prepareDate builds one QuestionCreateRequest, and only
 * its status tells the two apart. The request runs on a background thread and its reply comes back
 * on the UI thread. Picked picture paths live in static Settings fields, are uploaded only once
 * the saved question has an id, and are cleared in onDestroy.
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
import ru.quarorel.chgkonline.model.Hints;
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.QuestionCreateRequest;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.QuestionUpdateResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

/**
 * Question editor of a captain (not pro) theme, the sibling of ActivityMakeQuestion: the question,
 * the correct answer and three wrong ones, which together are the variants a captain game offers
 * (sent as hints; the correct one also as the main answer), a comment, and a picture from the
 * gallery for the question and for the answer. Saved as a draft (4) or sent to moderation (5)
 * through the same create call; "prew" goes straight to ActivityCapitanrQuestionPreview_.
 */
@EActivity(R.layout.activity_qestion_capitan)
public class ActivityMakeQuestionCapitan extends FragmentActivity {

    /**
     * Question text, correct answer, the three wrong variants and the comment; they are bound by
     * id from the layout before initViews runs.
     */
    @ViewById
    EditText qv_text, qv_answer, variant_1, variant_2, variant_3, answer_comments;

    /**
     * Picture buttons. Each label switches between add and change depending on whether a path for
     * that picture is stored in Settings.
     */
    @ViewById
    Button add_photo_qv, add_photo_answer;

    /**
     * Question being edited, or null for a new one. It supplies the initial field contents, the
     * fallback theme, and the id that turns a save into an update.
     */
    @Extra
    MyQuestion question;

    /**
     * Category chosen at launch. When present it overrides the question's own theme, both in the
     * subtitle and in the request.
     */
    @Extra("category")
    ThemesResponse.ItemTheme mItem;

    /**
     * When true, the screen only forwards its contents to the preview and then finishes.
     */
    @Extra
    boolean prew;

    /**
     * Gallery request codes. onActivityResult uses them to decide which Settings path receives the
     * picked file.
     */
    public static final int CODE_SELECT_PICTURE_QV = 1;
    public static final int CODE_SELECT_PICTURE_AN = 3;

    @AfterViews
    void initViews() {
        if (mItem != null) {
            getActionBar().setSubtitle(mItem.name);
        } else if (question != null && question.theme_obj != null) {
            getActionBar().setSubtitle(question.theme_obj.name);
        }

        initMediaBt();

        // The fields are filled before the preview check, so a preview-only launch shows the saved
        // question's text and variants.
        savedQuestions(question);

        // Nothing is shown here in preview mode. The picture paths are copied into the preview
        // intent's extras before this activity finishes.
        if (prew) {
            previewClick();
            finish();
        }
    }

    /**
     * Fixed order of the wrong-variant fields. Its length, 3, sets how many variants moderation
     * requires and how many saved hints can be shown.
     */
    EditText[] wrongVariants() {
        return new EditText[]{variant_1, variant_2, variant_3};
    }

    /**
     * The filled-in variants, the correct answer first.
     */
    ArrayList<String> getVariants() {
        ArrayList<String> variants = new ArrayList<>();
        // Blank and whitespace-only fields are dropped, so the list holds 0 to 4 entries. Only the
        // first position has a fixed meaning: a non-empty answer always comes first.
        String answer = qv_answer.getText().toString().trim();
        if (!answer.isEmpty()) {
            variants.add(answer);
        }
        for (EditText variant : wrongVariants()) {
            String text = variant.getText().toString().trim();
            if (!text.isEmpty()) {
                variants.add(text);
            }
        }
        return variants;
    }

    @Click
    void previewClick() {
        // Passes the current untrimmed question and comment text, plus the picture paths. The
        // variant list has blanks removed and the correct answer first.
        ActivityCapitanrQuestionPreview_.intent(this).extra("question", qv_text.getText().toString())
                .stringArrayListExtra("answers", getVariants())
                .extra("comments", answer_comments.getText().toString())
                .extra("image_question", Settings.temp_qvesion_image)
                .extra("image_answer", Settings.temp_answer_image)
                .question_obj(question)
                .start();
    }

    @Click
    void draftClick() {
        // A draft is accepted if anything at all is filled in, even just a picked picture.
        // All-blank input shows an alert and sends nothing.
        if (!qv_text.getText().toString().trim().isEmpty() || !getVariants().isEmpty()
                || !answer_comments.getText().toString().trim().isEmpty() || Settings.hasDataToUpload()) {
            prepareDate(4);
        } else {
            Utils.showAlert(this, R.string.dialog_question, R.string.capitan_question_empty);
        }
    }

    @Click
    void moderationClick() {
        // The game shows four variants: the correct answer and the three wrong ones.
        if (!qv_text.getText().toString().trim().isEmpty() && getVariants().size() == wrongVariants().length + 1
                && !qv_answer.getText().toString().trim().isEmpty()) {
            // Example: question text, an answer and two wrong variants give getVariants().size()
            // of 3, not 4, so the alert is shown instead of sending.
            prepareDate(5);
        } else {
            Utils.showAlert(this, R.string.dialog_question, R.string.capitan_question_error);
        }
    }

    void prepareDate(int status) {
        // The progress dialog stays up through the create call and any picture uploads. Each end
        // of that chain hides it again.
        Utils.showProgress(this);

        // Holds at most one answer, flagged main. An empty answer field sends an empty list, which
        // can happen for drafts.
        ArrayList<QuestionCreateRequest.Answer> answers = new ArrayList<>();
        String answer = qv_answer.getText().toString().trim();
        if (!answer.isEmpty()) {
            QuestionCreateRequest.Answer an = new QuestionCreateRequest.Answer();
            an.main = true;
            an.answer = answer;
            answers.add(an);
        }

        ArrayList<QuestionCreateRequest.Hint> hints = new ArrayList<>();
        // Every variant, the correct one included, becomes a hint, so a complete question sends
        // four hints.
        for (String variant : getVariants()) {
            hints.add(new QuestionCreateRequest.Hint(variant));
        }

        QuestionCreateRequest request = new QuestionCreateRequest();
        request.question = qv_text.getText().toString().trim();
        request.comment = answer_comments.getText().toString().trim();
        request.theme = null;
        // As in ActivityMakeQuestion: the category passed at launch wins over the edited
        // question's theme, and an id of -1 sends no theme.
        if (mItem != null) {
            request.theme = mItem.id != -1 ? mItem.id + "" : null;
        } else if (question != null && question.theme_obj != null) {
            request.theme = question.theme_obj.id + "";
        }
        // A non-zero id makes this an update of the existing question.
        if (question != null && question.id != 0)
            request.pk = question.id;
        // 4 for a draft and 5 for moderation, as passed in by the two click handlers.
        request.status = status;
        request.answers = answers;
        // Captain questions carry no sources, so an empty list is sent.
        request.sources = new ArrayList<>();
        request.hints = hints;

        // The auth token is read from Settings here on the UI thread and handed to the background
        // call.
        createQuestionReq(request, Settings.getInstance(getApplicationContext()).getAutoInfo());
    }

    @Background
    void createQuestionReq(QuestionCreateRequest request, String token) {
        // Runs off the UI thread. A null response counts as a failed call and is reported as a
        // network error on the UI thread.
        QuestionUpdateResponse resp = RequestManager.getInstance().addQuestion(request, token);
        onCreateResp(resp);
    }

    @UiThread
    void onCreateResp(QuestionUpdateResponse resp) {
        if (resp != null) {
            // The pictures need the id of the saved question.
            if (Settings.hasDataToUpload()) {
                // resp.result is used as the question id for the uploads. The progress dialog
                // stays up until onUploadFiles.
                uploadFiles(resp.result, Settings.getInstance(getApplicationContext()).getAutoInfo());
            } else {
                // There is nothing to upload, so the save is complete and the screen closes.
                Utils.hideProgress();
                finish();
            }
        } else {
            Utils.hideProgress();
            Utils.showNetworkError(this);
        }
    }

    @Background
    void uploadFiles(String id, String token) {
        // Both responses start as non-null placeholders, so a picture that was never picked counts
        // as success.
        BaseResponse response = new BaseResponse();
        BaseResponse resp2 = new BaseResponse();

        // The third argument marks which picture is sent: 0 for the question picture and 1 for the
        // answer picture.
        if (!Settings.temp_qvesion_image.isEmpty())
            response = RequestManager.getInstance().uploadQuestionImage(Settings.temp_qvesion_image, id, 0, token);
        if (!Settings.temp_answer_image.isEmpty())
            resp2 = RequestManager.getInstance().uploadQuestionImage(Settings.temp_answer_image, id, 1, token);

        // A null from either upload reports a failure. Otherwise the question-picture response
        // stands for both.
        onUploadFiles(response == null || resp2 == null ? null : response);
    }

    @UiThread
    void onUploadFiles(BaseResponse response) {
        Utils.hideProgress();
        if (response != null) {
            // On success the editor closes. On failure it stays open with its fields intact,
            // although the question itself was already created.
            finish();
        } else {
            Utils.showNetworkError(this);
        }
    }

    // Permission request code 12 and settings return code 8 belong to the question image
    @Click(R.id.add_photo_qv)
    void imageQvClick() {
        pickImage(CODE_SELECT_PICTURE_QV, 12, 8);
    }

    // Permission request code 13 and settings return code 7 belong to the answer image
    @Click(R.id.add_photo_answer)
    void imageAnClick() {
        pickImage(CODE_SELECT_PICTURE_AN, 13, 7);
    }

    /**
     * Checks storage access first. Without access it either asks the system for the permission or,
     * when a rationale should be shown, opens the explanation dialog. The gallery opens only once
     * access is present.
     */
    void pickImage(int pickCode, int permissionCode, int settingsCode) {
        if (Build.VERSION.SDK_INT >= 23 && !Utils.canAccessImage(this)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // onRequestPermissionsResult maps permissionCode, 12 or 13, back to the matching
                // picker.
                requestPermissions(Utils.IMAGES_PERM, permissionCode);
            } else {
                showNeedFiles(settingsCode);
            }
        } else {
            // The picked image comes back in onActivityResult under pickCode.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(galleryIntent, null), pickCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission granted: the same click handler runs again, now passes the access check, and
        // opens the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (requestCode == 12 || requestCode == 13)) {
            if (requestCode == 12) {
                imageQvClick();
            } else {
                imageAnClick();
            }
        } else {
            // Permission refused: code 12 maps to settings code 8 (question picture), and any
            // other code maps to 7 (answer picture).
            showNeedFiles(requestCode == 12 ? 8 : 7);
        }
    }

    /**
     * requestCode is the settings return code, 8 or 7. The positive button either opens the app's
     * settings or asks for the permission again.
     */
    void showNeedFiles(final int requestCode) {
        Utils.showNeedFilesQuestions(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // After "never ask again" only the app's settings can grant it; the return
                    // there is requestCode.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(ActivityMakeQuestionCapitan.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:ru.quarorel.chgkonline"));
                        startActivityForResult(i, requestCode);
                    } else {
                        // A rationale is still allowed, so the system dialog can be shown again.
                        // The 8-to-12 and 7-to-13 mapping matches pickImage.
                        ActivityMakeQuestionCapitan.this.requestPermissions(Utils.IMAGES_PERM, requestCode == 8 ? 12 : 13);
                    }
                }
            }
        });
    }

    void savedQuestions(MyQuestion question) {
        if (question != null) {
            // The moderated text, when present, is shown instead of the original.
            qv_text.setText(!TextUtils.isEmpty(question.moderated_question) ? question.moderated_question : question.question);

            String answer = null;
            if (question.answers != null) {
                // The first answer is taken, and any answer flagged main then replaces it. For
                // example, [A, B(main)] gives B, and [A, C] gives A.
                for (MyQuestion.Answer an : question.answers) {
                    if (answer == null || an.main) {
                        answer = an.answer;
                    }
                }
            }
            // The wrong variants are the hints that are not the correct answer.
            ArrayList<String> wrong = new ArrayList<>();
            if (question.hints != null) {
                for (Hints hint : question.hints) {
                    // With no answer yet, the first hint marked true supplies it. Later true hints
                    // are skipped, and a wrong hint equal to the answer after trimming is not
                    // repeated.
                    if (answer == null && hint.is_true) {
                        answer = hint.hint;
                    } else if (!hint.is_true && hint.hint != null && !hint.hint.trim().equals(answer == null ? null : answer.trim())) {
                        wrong.add(hint.hint);
                    }
                }
            }
            qv_answer.setText(answer);
            EditText[] variants = wrongVariants();
            // Only the first three wrong hints fit; extra ones are dropped. Fields beyond the end
            // of the list keep their current text.
            for (int i = 0; i < variants.length && i < wrong.size(); i++) {
                variants[i].setText(wrong.get(i));
            }
            answer_comments.setText(question.comment);
        }
    }

    @Override
    protected void onDestroy() {
        // The picked file paths live in static Settings fields; the next question starts without.
        Settings.clearTemp();
        super.onDestroy();
    }

    void initMediaBt() {
        // Called at start and after each pick, so each label matches whether its path is set.
        add_photo_qv.setText((Settings.temp_qvesion_image.isEmpty()) ? R.string.add_photo : R.string.change_photo_bt);
        add_photo_answer.setText((Settings.temp_answer_image.isEmpty()) ? R.string.add_photo : R.string.change_photo_bt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_questions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem rule_link = menu.findItem(R.id.rules);
        // Shows the rules item. Tapping its action view opens the question rules page in
        // ActivityAboutAppWeb_.
        rule_link.setVisible(true);
        rule_link.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityAboutAppWeb_.intent(ActivityMakeQuestionCapitan.this).extra("url", "http://quizapp.example/questions_rules.html").extra("name", getString(R.string.rules)).start();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so its inflation interceptors apply to this screen's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == CODE_SELECT_PICTURE_QV || requestCode == CODE_SELECT_PICTURE_AN)
                && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked content Uri is turned into a file path here and kept in Settings until
            // the upload.
            String path = Utils.getUriParth(this, data.getData());
            if (requestCode == CODE_SELECT_PICTURE_QV) {
                Settings.temp_qvesion_image = path;
            } else {
                Settings.temp_answer_image = path;
            }
            // Switches the matching button's label to the change text.
            initMediaBt();
        }

        // Back from the app's settings (showNeedFiles): the picker, if access is granted now.
        if (requestCode == 8 && Build.VERSION.SDK_INT >= 23 && Utils.canAccessImage(this)) {
            imageQvClick();
        }
        // Same as above for the answer picture, using return code 7. If access is still missing,
        // nothing happens.
        if (requestCode == 7 && Build.VERSION.SDK_INT >= 23 && Utils.canAccessImage(this)) {
            imageAnClick();
        }
    }
}
