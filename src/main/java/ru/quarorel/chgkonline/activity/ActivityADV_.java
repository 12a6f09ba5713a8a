/*
 * AndroidAnnotations subclass of ActivityADV. It sets fullscreen window flags before the parent's
 * onCreate, notifies view listeners after every setContentView and keeps a class-keyed bean map.
 * It reroutes showSponsorImage, showVideoWithDelay, showVip and showVideoDelay through
 * UiThreadExecutor, so they run on the UI thread after 0, 1000, 1000 and 2000 ms. IntentBuilder_
 * builds launch intents from a context or from either kind of fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.model.Sponsor;

public final class ActivityADV_
  extends ActivityADV
  implements HasViews, BeanHolder
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only for init_ and the parent onCreate, then the previous one is
    // restored. Views bound during setContentView therefore report to this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    // The flag is OR-ed with itself, so both the value and the mask are just FLAG_FULLSCREEN. It
    // is applied before the parent onCreate sets the content view.
    getWindow().setFlags(((WindowManager.LayoutParams.FLAG_FULLSCREEN)| WindowManager.LayoutParams.FLAG_FULLSCREEN), ((WindowManager.LayoutParams.FLAG_FULLSCREEN)| WindowManager.LayoutParams.FLAG_FULLSCREEN));
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Unchecked cast; returns null for a class that was never put.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void showSponsorImage(final Sponsor sponsor) {
    // No delay, but the call still goes through the UI-thread executor, so a dialog is only shown
    // from the UI thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityADV_.super.showSponsorImage(sponsor);
      }

    }
    , 0);

  }

  @Override
  void showVideoWithDelay() {
    // Waits one second before the base showVideo runs. All four wrappers pass an empty string as
    // the task id.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityADV_.super.showVideoWithDelay();
      }

    }
    , 1000);

  }

  @Override
  void showVip() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityADV_.super.showVip();
      }

    }
    , 1000);

  }

  @Override
  void showVideoDelay() {
    // Puts two seconds between each interstitial retry or ready-triggered show in the parent.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityADV_.super.showVideoDelay();
      }

    }
    , 2000);

  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ActivityADV_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), ActivityADV_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ActivityADV_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
