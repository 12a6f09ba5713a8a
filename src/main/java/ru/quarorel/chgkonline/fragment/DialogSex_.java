/*
 * Wires the dialog_sex layout onto DialogSex, loading sex_array from resources during onCreate and
 * binding day_picker and the OK button once the view exists. The notifier swap in onCreate
 * registers this fragment on its own notifier. onViewCreated fires that notifier, so onViewChanged
 * binds the views and then calls initViews. initViews needs both sex_array and day_picker, and the
 * array is already loaded by then. getActivity() must be non-null during onCreate because init_
 * reads resources from it.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.widget.ExtendedNumberPicker;

public final class DialogSex_
  extends DialogSex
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
    // Unchecked cast: the caller's expected type decides the cast, and a mismatch surfaces as
    // ClassCastException at the assignment in onViewChanged.
    return ((T) view.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // The parent's view is used when it returns one; otherwise dialog_sex is inflated without
      // attaching to the container.
      contentView_ = inflater.inflate(R.layout.dialog_sex, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Released with the view hierarchy and rebound on the next onViewCreated.
    day_picker = null;
  }

  private void init_(Bundle savedInstanceState) {
    // onCreate runs while the fragment is attached, so getActivity() returns the host here.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Loaded before super.onCreate and before any view exists, so initViews finds the array
    // already set.
    sex_array = resources_.getStringArray(R.array.sex_array);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static DialogSex_.FragmentBuilder_ builder() {
    return new DialogSex_.FragmentBuilder_();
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
    // initViews below calls methods on this field, so the layout must contain R.id.day_picker.
    day_picker = ((ExtendedNumberPicker) hasViews.internalFindViewById(R.id.day_picker));
    View view_ok = hasViews.internalFindViewById(R.id.ok);
    if (view_ok!= null) {
      view_ok.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogSex_.this.onOkClick();
        }

      });
    }
    // Runs on every onViewCreated after the OK listener is attached, so a recreated view is
    // refilled from sex_array.
    initViews();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<DialogSex_.FragmentBuilder_, DialogSex>
  {


    @Override
    public DialogSex build() {
      DialogSex_ fragment_ = new DialogSex_();
      // args holds whatever the caller put on the builder before build.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
