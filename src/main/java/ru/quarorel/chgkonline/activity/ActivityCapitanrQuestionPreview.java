/*
 * Shows a read-only preview of a question for the current user: question text, answer variants,
 * comments, optional question and answer images, and avatars. initViews reads the text fields from
 * Intent extras and the user name from Settings. Images come from local file paths in the extras
 * and from the server paths in question_obj. The view fields and question_obj must be set before
 * initViews runs.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Images;
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.utils.BaseImageLoaderClass;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class ActivityCapitanrQuestionPreview extends FragmentActivity {

    TextView my_name;
    TextView my_name_double;
    TextView question_text;
    LinearLayout variants_answer;
    TextView text_answer;
    ImageView image_question;
    ImageView image_answer;
    ImageView my_avatar;
    ImageView opponent_avatar;

    Settings settings;

    /**
     * Optional question model whose images list is drawn in initViews; when it or its images list
     * is null, only the image paths from the extras are shown.
     */
    MyQuestion question_obj;

    void initViews() {
        // Settings is fetched here, and initAvatar() later reads the avatar URL from it, so
        // initAvatar() depends on initViews having run first.
        settings = Settings.getInstance(getApplicationContext());

        question_text.setText(getIntent().getStringExtra("question"));
        initQuestionsAnswer(getIntent().getStringArrayListExtra("answers"));
        text_answer.setText(getIntent().getStringExtra("comments"));

        my_name.setText(settings.getUserName());
        my_name_double.setText(settings.getUserName());

        // Blank or missing paths are skipped, leaving that image view as it is in the layout.
        if( !TextUtils.isEmpty( getIntent().getStringExtra("image_question")) ){
            initAvatar( getIntent().getStringExtra("image_question"), image_question );
        }
        if( !TextUtils.isEmpty( getIntent().getStringExtra("image_answer")) ){
            initAvatar( getIntent().getStringExtra("image_answer"), image_answer );
        }

        // Each server image is appended to a fixed base URL; kind 0 goes into the question image
        // view and any other kind into the answer image view, so with several images of one kind
        // the last request for that view wins.
        if ( question_obj != null && question_obj.images != null )
        for (Images images : question_obj.images) {
            if ( images.kind == 0 )
                Picasso.with(this)
                        .load("https://app.quizserver.example" + images.file)
                        .into(image_question);
            else
                Picasso.with(this)
                        .load("https://app.quizserver.example" + images.file)
                        .into(image_answer);
        }

        initAvatar();

    }

    void initAvatar( String path, ImageView imgView ){
        File image = new File( path );

        // The shared ImageLoader is configured only on first use; later calls reuse the existing
        // configuration, even from another activity.
        if (!ImageLoader.getInstance().isInited()) {
            // Up to 5 loading threads, a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes, and at
            // most 10000 cached files.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(5)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(10000)
                    .imageDownloader(new BaseImageLoaderClass(this))
                    .build();
            ImageLoader.getInstance().init(config);
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The local file is shown through a file URI built from its absolute path, cached in
        // memory and on disk, and scaled exactly to the view.
        ImageLoader.getInstance().displayImage("file:///"+image.getAbsolutePath(), imgView, options);
    }

    void initQuestionsAnswer( ArrayList<String> answers ){
        // Adds one inflated row per answer, in list order, to the variants container.
        for (String answer : answers) {
            View questionsAnswerRow = LayoutInflater.from(this).inflate(R.layout.item_question_variant, null, false);
            TextView text_view = (TextView) questionsAnswerRow.findViewById(R.id.text);

            // A null answer leaves the row's text as the layout default, and a non-null one is
            // shown trimmed.
            if (answer != null) {
                text_view.setText(answer.trim());
            }

            LinearLayout main_bg = (LinearLayout) questionsAnswerRow.findViewById(R.id.main_bg);

            text_view.setTextColor(getResources().getColor(android.R.color.black));
            main_bg.setBackgroundResource(R.drawable.bg_white_round_in_question);

            variants_answer.addView(questionsAnswerRow);
        }
    }

    void onBackClick() {
        finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void initAvatar() {
        String my_url = settings.getAvatar();
        // An empty avatar URL falls back to the bundled ava1 image. With resize(300,300),
        // onlyScaleDown and centerInside, a 600x400 image becomes 300x200 and a 200x100 one stays
        // at its size.
        if ( !my_url.isEmpty() ){
            Picasso.with( this )
                    .load( my_url )
                    .placeholder(Utils.getRandomAvatar())
                    .resize(300,300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(my_avatar);
        } else {
            Picasso.with( this )
                    .load(R.raw.ava1)
                    .resize(300,300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(my_avatar);
        }

        // The opponent avatar view gets the same URL and fallback rules as the user's own avatar.
        if ( !my_url.isEmpty() ){
            Picasso.with( this )
                    .load(my_url)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(300,300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(opponent_avatar);
        } else {
            Picasso.with( this )
                    .load(R.raw.ava1)
                    .resize(300,300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(opponent_avatar);
        }
    }

}
