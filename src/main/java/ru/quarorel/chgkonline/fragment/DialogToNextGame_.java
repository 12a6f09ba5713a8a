/*
 * Wires the dialog_one_bt layout onto DialogToNextGame. The builder stores title, descr and button
 * strings as arguments, and injectFragmentArguments_ copies them into fields during onCreate.
 * onViewChanged binds title_text, text and ok, attaches the OK and close listeners and calls
 * initDialog. The onCreate notifier swap registers this fragment on its own notifier so
 * onViewCreated can trigger that binding. viewDestroyed_ makes timer ticks do nothing once
 * onDestroyView has run.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class DialogToNextGame_
  extends DialogToNextGame
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Keys shared by the builder setters and injectFragmentArguments_; changing one side alone would
   * leave the field unset.
   */
  public final static String TITLE_ARG = "title";
  public final static String DESCR_ARG = "descr";
  public final static String BUTTON_ARG = "button";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
  /**
   * Starts true, becomes false in onCreateView and true again in onDestroyView.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle bundle) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Arguments are copied in init_, before super.onCreate, so the fields are filled before the
    // parent's lifecycle code runs.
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
    return ((T) view.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // The parent's view wins when it returns one; otherwise dialog_one_bt is inflated.
      contentView_ = inflater.inflate(R.layout.dialog_one_bt, container, false);
    }
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // View fields are cleared with the hierarchy; textUpdate relies on viewDestroyed_ below rather
    // than on these nulls.
    title_text = null;
    text = null;
    ok = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static DialogToNextGame_.FragmentBuilder_ builder() {
    return new DialogToNextGame_.FragmentBuilder_();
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
    title_text = ((TextView) hasViews.internalFindViewById(R.id.title_text));
    text = ((TextView) hasViews.internalFindViewById(R.id.text));
    ok = ((Button) hasViews.internalFindViewById(R.id.ok));
    View view_close = hasViews.internalFindViewById(R.id.close);
    // ok is both a field and the click target, so initDialog can also set its label.
    if (ok!= null) {
      ok.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogToNextGame_.this.ok();
        }

      });
    }
    if (view_close!= null) {
      view_close.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogToNextGame_.this.close();
        }

      });
    }
    // Called last because initDialog writes to ok, title_text and text bound above.
    initDialog();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // With no arguments, or a key absent, the field keeps its previous value, null for a fresh
    // fragment.
    if (args_!= null) {
      if (args_.containsKey(TITLE_ARG)) {
        title = args_.getString(TITLE_ARG);
      }
      if (args_.containsKey(DESCR_ARG)) {
        descr = args_.getString(DESCR_ARG);
      }
      if (args_.containsKey(BUTTON_ARG)) {
        button = args_.getString(BUTTON_ARG);
      }
    }
  }

  @Override
  void textUpdate() {
    // Drops ticks that arrive after onDestroyView, when text is null.
    if (!viewDestroyed_) {
      super.textUpdate();
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<DialogToNextGame_.FragmentBuilder_, DialogToNextGame>
  {


    @Override
    public DialogToNextGame build() {
      DialogToNextGame_ fragment_ = new DialogToNextGame_();
      // args carries any title, descr and button values set through the setters below.
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * Each setter returns the builder so calls chain, for example
     * builder().title(a).descr(b).build().
     */
    public DialogToNextGame_.FragmentBuilder_ title(String title) {
      args.putString(TITLE_ARG, title);
      return this;
    }

    public DialogToNextGame_.FragmentBuilder_ descr(String descr) {
      args.putString(DESCR_ARG, descr);
      return this;
    }

    public DialogToNextGame_.FragmentBuilder_ button(String button) {
      args.putString(BUTTON_ARG, button);
      return this;
    }

  }

}
