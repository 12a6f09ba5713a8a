/*
 * Shows a preview of a question, its answer and comments from intent extras, together with the
 * user's name and avatar from Settings. Images come either from local paths passed as extras,
 * loaded through Universal Image Loader, or from question_obj's image list, loaded through
 * Picasso. initViews needs the view fields assigned first, and it sets settings before
 * initAvatar() reads it.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.Images;
import ru.quarorel.chgkonline.model.MyQuestion;
import ru.quarorel.chgkonline.utils.BaseImageLoaderClass;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class ActivityMagistrQuestionPreview extends FragmentActivity {

    TextView text_question;
    TextView answer_text;
    TextView text_comments;
    ImageView image_answer;
    ImageView image_question;

    MyQuestion question_obj;
    TextView my_name;
    TextView my_name_double;
    ImageView my_avatar;
    ImageView opponent_avatar;

    Settings settings;

    void initViews() {
        // Must come first, because the name lines and initAvatar() below both read settings.
        settings = Settings.getInstance(getApplicationContext());
        text_question.setText(getIntent().getStringExtra("question"));
        answer_text.setText(getIntent().getStringExtra("answer"));
        text_comments.setText(getIntent().getStringExtra("comments"));
        my_name.setText(settings.getUserName());
        my_name_double.setText(settings.getUserName());

        // A local image is shown only when its extra is non-empty; a missing or empty extra leaves
        // the view unchanged.
        if (!(TextUtils.isEmpty(getIntent().getStringExtra("image_question")))) {
           initAvatar(getIntent().getStringExtra("image_question"), image_question);
        }

        if (!(TextUtils.isEmpty(getIntent().getStringExtra("image_answer")))) {
            initAvatar(getIntent().getStringExtra("image_answer"), image_answer);
        }

        if (question_obj != null) {
            if (question_obj.images != null) {
                for (Images images : question_obj.images) {
                    // Kind 0 goes into the question image and any other kind into the answer
                    // image; a later image loaded into the same view replaces the earlier one.
                    if (images.kind == 0) {
                        Picasso.with(this).load("https://app.quizserver.example"+images.file).into(image_question);
                    } else {
                        Picasso.with(this).load("https://app.quizserver.example"+images.file).into(image_answer);
                    }
                }
            }
        }

        initAvatar();
    }

    void initAvatar(String text,ImageView image){
        File file = new File(text);
        //create configuration for ImageLoader
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(5)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .diskCacheSize(50 * 1024 * 1024) //50mb
                    .diskCacheFileCount(10000)
                    .imageDownloader(new BaseImageLoaderClass(this))
                    .build();
            ImageLoader.getInstance().init(config);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();

            ImageLoader.getInstance().displayImage("file:///" + file.getAbsolutePath(), image,
                    options);
    }

    void onBackClick(){
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * A non-empty avatar URL is loaded with a random placeholder; an empty one falls back to the
     * raw ava1 resource. Images are reduced to fit 300x300 and never enlarged. The same image goes
     * into my_avatar and opponent_avatar.
     */
    public void initAvatar(){
        String avatar = settings.getAvatar();
        if(!avatar.isEmpty()) {
            Picasso.with(this)
                    .load(avatar)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(my_avatar);
        }else {
            Picasso.with(this)
                    .load(R.raw.ava1)
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(my_avatar);
        }

        if(!avatar.isEmpty()) {
            Picasso.with(this)
                    .load(avatar)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(opponent_avatar);
        }else {
            Picasso.with(this)
                    .load(R.raw.ava1)
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(opponent_avatar);
        }
    }
}
