/*
 * Wires the dialog_count layout onto DialogShare. Once the view is created it binds point,
 * content_to_share and for_android_4, attaches the close and shareClick listeners and calls
 * initDialog. As in the sibling dialogs, onCreate briefly installs this fragment's own
 * OnViewChangedNotifier so init_ registers the fragment on it. onViewCreated fires that notifier
 * to run onViewChanged. Arguments come from FragmentBuilder_, whose build sets args on the new
 * fragment; initDialog reads the point key from them.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class DialogShare_
  extends DialogShare
  implements BeanHolder, HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle bundle) {
    // Install this fragment's notifier only while init_ and super.onCreate run, then restore the
    // previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
    "unchecked"
  })
  public <T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    if (view == null) {
      return null;
    }
    // Unchecked cast; a null is returned instead when there is no content view yet.
    return ((T) view.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // The parent's view wins when it returns one; otherwise dialog_count is inflated.
      contentView_ = inflater.inflate(R.layout.dialog_count, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // View fields are cleared with the hierarchy and rebound on the next onViewCreated.
    point = null;
    content_to_share = null;
    for_android_4 = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static DialogShare_.FragmentBuilder_ builder() {
    return new DialogShare_.FragmentBuilder_();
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
    point = ((TextView) hasViews.internalFindViewById(R.id.point));
    content_to_share = hasViews.internalFindViewById(R.id.content_to_share);
    // Stored for initDialog, which hides it when the SDK is above 18.
    for_android_4 = hasViews.internalFindViewById(R.id.for_android_4);
    View view_close = hasViews.internalFindViewById(R.id.close);
    View view_shareClick = hasViews.internalFindViewById(R.id.shareClick);
    if (view_close!= null) {
      view_close.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogShare_.this.close();
        }

      });
    }
    if (view_shareClick!= null) {
      view_shareClick.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogShare_.this.shareClick();
        }

      });
    }
    // Runs last because it writes to point and for_android_4 bound above; getArguments() must be
    // non-null, and a missing point key leaves the text empty.
    initDialog();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<DialogShare_.FragmentBuilder_, DialogShare>
  {


    @Override
    public DialogShare build() {
      DialogShare_ fragment_ = new DialogShare_();
      // args carries the point string that initDialog reads.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
