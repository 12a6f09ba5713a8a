/*
 * Supplies the layout, resources, view binding and threading for FragmentMenuList. onCreate loads
 * menu_array and registers this fragment for view notifications, and onCreateView inflates
 * fragment_menu. onViewCreated then triggers onViewChanged, which looks up the views, wires the
 * three share buttons and calls initView. logout is moved to a background thread and exit back to
 * the UI thread, while onDestroyView drops every view reference. A nested builder creates
 * instances with arguments.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class FragmentMenuList_
  extends FragmentMenuList
  implements BeanHolder, HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is installed only while init_ runs, so registerOnViewChangedListener attaches
    // this fragment to it; afterwards the previous notifier is put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView, or after onDestroyView, there is no view, so lookups return null
    // instead of throwing.
    if (contentView_ == null) {
      return null;
    }
    return (T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view from the superclass takes precedence; fragment_menu is inflated only when the
    // superclass returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_menu, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these lets go of the destroyed view hierarchy; they are bound again in the next
    // onViewChanged.
    contentView_ = null;
    list = null;
    name = null;
    location = null;
    profile_image = null;
    for_fucking_android_6 = null;
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // menu_array is loaded here in onCreate, before any view exists, so initView can rely on it
    // later.
    menu_array = resources_.getStringArray(R.array.menu_array);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This call drives onViewChanged, and so initView, each time a new view is created.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> type) {
    // Returns null for any type that was never stored.
    return ((T) beans_.get(type));
  }

  @Override
  public <T> void putBean(Class<T> type, T instance) {
    beans_.put(type, instance);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // These lookups go through internalFindViewById, so they yield null if no content view exists.
    list = ((ListView) hasViews.internalFindViewById(R.id.list));
    name = ((TextView) hasViews.internalFindViewById(R.id.name));
    location = ((TextView) hasViews.internalFindViewById(R.id.location));
    profile_image = ((CircleImageView) hasViews.internalFindViewById(R.id.profile_image));
    for_fucking_android_6 = ((View) hasViews.internalFindViewById(R.id.for_fucking_android_6));
    {
      // Share buttons are optional in the layout; a missing id simply gets no listener.
      View view = hasViews.internalFindViewById(R.id.tw);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            FragmentMenuList_.this.onTw();
          }

        }
        );
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.fb);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            FragmentMenuList_.this.onFB();
          }

        }
        );
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.vk);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            FragmentMenuList_.this.onVK();
          }

        }
        );
      }
    }
    // initView runs last because it needs every field above bound and menu_array already loaded in
    // onCreate.
    initView();
  }

  @Override
  void exit() {
    // Posts to the main thread with no delay; if the fragment has been detached by then, exit is
    // skipped entirely and settings and sessions stay untouched.
    UiThreadExecutor.runTask("", new Runnable() {


       @Override
       public void run() {
           FragmentMenuList_ fragmentMenuList = FragmentMenuList_.this;
           if (fragmentMenuList.getActivity()!= null) {
           FragmentMenuList_.super.exit();
         }
       }
     }, 0);
   }

  @Override
  void logout(final String autoInfo) {
    // The server logout runs off the main thread. Any throwable goes to the default
    // uncaught-exception handler, and in that case exit is not reached.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,"") {


       @Override
       public void execute() {
         try {
           FragmentMenuList_.super.logout(autoInfo);
         } catch (Throwable e) {
           Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
         }
       }
     });
   }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_ , FragmentMenuList> {




    @Override
    public FragmentMenuList build() {
      // Arguments collected by the builder are attached before the fragment is returned.
      FragmentMenuList_ fragment_ = new FragmentMenuList_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }

}
