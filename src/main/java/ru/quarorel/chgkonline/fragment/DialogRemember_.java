/*
 * Wires the dialog_remember layout onto DialogRemember and moves email recovery onto the right
 * threads. onCreate installs this instance's own OnViewChangedNotifier only while init_ and
 * super.onCreate run, so the fragment registers on it. onViewCreated then fires that notifier, and
 * onViewChanged binds the email field and the send and close buttons. recoverEmail hands the
 * parent's work to a background executor. onRecoverResponse posts back to the UI thread and is
 * dropped once viewDestroyed_ says the view is gone.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import ru.quarorel.chgkonline.server.model.response.RecoveryResponse;

public final class DialogRemember_
  extends DialogRemember
  implements BeanHolder, HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
  /**
   * Starts true so a response delivered before onCreateView or after onDestroyView is ignored;
   * onCreateView sets it false and onDestroyView sets it true again.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle bundle) {
    // Swap in this fragment's notifier so registerOnViewChangedListener in init_ attaches to it;
    // the previous one is put back afterwards so other components keep their own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
    "unchecked"
  })
  public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView and after onDestroyView, which is why onViewChanged checks each
    // button lookup before attaching a listener.
    View view = contentView_;
    if (view == null) {
      return null;
    }
    return ((T) view.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the parent wins; the layout is inflated only when the parent gives null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.dialog_remember, container, false);
    }
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // The EditText is released with the view hierarchy; onViewChanged assigns it again on the next
    // onViewCreated.
    email = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static DialogRemember_.FragmentBuilder_ builder() {
    return new DialogRemember_.FragmentBuilder_();
  }

  @SuppressWarnings({
    "unchecked"
  })
  public <T> T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  public void onViewChanged(HasViews hasViews) {
    // If R.id.email is missing, email becomes null; if it is some other view type, the cast throws
    // ClassCastException.
    email = ((EditText) hasViews.internalFindViewById(R.id.email));
    View view_send = hasViews.internalFindViewById(R.id.send);
    View view_close = hasViews.internalFindViewById(R.id.close);
    if (view_send!= null) {
      view_send.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogRemember_.this.send();
        }

      });
    }
    if (view_close!= null) {
      view_close.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogRemember_.this.close();
        }

      });
    }
  }

  @Override
  void onRecoverResponse(final RecoveryResponse response) {
    // Posted with an empty id and zero delay; the flag is checked inside the task because the view
    // can be destroyed between posting and running.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!DialogRemember_.this.viewDestroyed_) {
          DialogRemember_.super.onRecoverResponse(response);
        }
      }

    }, 0);
  }

  @Override
  void recoverEmail(final String email) {
    // The parent's recoverEmail runs off the calling thread; any Throwable goes to the default
    // uncaught exception handler rather than being swallowed by the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          DialogRemember_.super.recoverEmail(email);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<DialogRemember_.FragmentBuilder_, DialogRemember>
  {


    @Override
    public DialogRemember build() {
      DialogRemember_ fragment_ = new DialogRemember_();
      // args holds whatever the caller put on the builder; the concrete subclass is returned so
      // the overrides above take effect.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
