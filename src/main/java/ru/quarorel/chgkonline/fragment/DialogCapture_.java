/*
 * Binds DialogCapture to the dialog_capcha layout and its arguments, and moves its network call
 * off the main thread. init_ copies the url and request arguments into fields before the base
 * onCreate. onViewChanged finds the views, wires save and close, and calls initDialog. updateName
 * is sent to a background task, while onLoginResponse and onUpdated are handed to the UI thread,
 * so the base logic can touch views after the blocking call.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import ru.quarorel.chgkonline.server.model.request.SocialLoginRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.LoginResponse;

public final class DialogCapture_ extends DialogCapture implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String URL_ARG = "url";
    public static final String REQUEST_ARG = "request";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is replaced only around init_, so registration lands on this fragment's own
        // notifier. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Null before the view is created and after it is destroyed, so onViewChanged null-checks
        // the save and close views.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the superclass supplies no view, and it is not
            // attached to the container.
            contentView_ = inflater.inflate(R.layout.dialog_capcha, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears the view references so the destroyed hierarchy can be collected. url and request
        // are kept for the next view.
        name = null;
        label = null;
        image = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before any view exists. A missing key leaves that field
        // null.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookups need the content view from onCreateView, so this runs after super.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(final Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(final Class<T> beanClass, final T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        name = hasViews.internalFindViewById(R.id.name);
        label = hasViews.internalFindViewById(R.id.label);
        image = hasViews.internalFindViewById(R.id.image);
        View view_save = hasViews.internalFindViewById(R.id.save);
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (view_save != null) {
            view_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogCapture_.this.save();
                }
            });
        }
        if (view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogCapture_.this.close();
                }
            });
        }
        // Called last because initDialog loads the image into the image field assigned above.
        initDialog();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // These literal keys match URL_ARG, REQUEST_ARG and the builder's url and request
            // setters.
            if (args_.containsKey("url")) {
                url = args_.getString("url");
            }
            if (args_.containsKey("request")) {
                request = ((SocialLoginRequest) args_.getSerializable("request"));
            }
        }
    }

    @Override
    void onLoginResponse(final LoginResponse login) {
        // The base handler shows dialogs and dismisses this one, but it is reached from the
        // background task in updateName, so it is handed to the main thread here.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogCapture_.super.onLoginResponse(login);
            }
        }, 0L);
    }

    @Override
    void onUpdated(final AccountResponse baseResponse) {
        // Same hand-off to the main thread for the account-update handler.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogCapture_.super.onUpdated(baseResponse);
            }
        }, 0L);
    }

    @Override
    void updateName(final SocialLoginRequest request) {
        // The base updateName blocks on a network call, so it runs as a background task with no
        // delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DialogCapture_.super.updateName(request);
                } catch (Throwable e) {
                    // Any throwable, including an unchecked one from the request, is forwarded to
                    // the default uncaught handler rather than being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DialogCapture> {

        @Override
        public DialogCapture build() {
            DialogCapture_ fragment_ = new DialogCapture_();
            // Only url and request are read back from args, by injectFragmentArguments_ during
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            // The key must stay "url" for injectFragmentArguments_ to find it.
            args.putString("url", url);
            return this;
        }

        public FragmentBuilder_ request(SocialLoginRequest request) {
            // The request must be Serializable, because it is stored in and read back from the
            // Bundle.
            args.putSerializable("request", request);
            return this;
        }

    }

}
