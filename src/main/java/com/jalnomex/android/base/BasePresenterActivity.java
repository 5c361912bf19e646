package com.jalnomex.android.base;

import android.os.Bundle;

import com.jalnomex.android.utils.AppLogger;

/**
 * An activity driven by a presenter. The presenter is made by the subclass's factory and handed
 * to setPresenter inside super.onCreate, so it exists for the whole life of the activity and
 * before the subclass sets its content view: a presenter must not touch views while it is being
 * set. Releasing the presenter is left to the subclass.
 *
 * @param <P> the presenter
 * @param <V> the view the presenter drives
 * @param <M> the model the presenter works on
 */
public abstract class BasePresenterActivity<P, V, M> extends BaseActivity {

    protected abstract PresenterFactory<P> createPresenterFactory();

    protected abstract void setPresenter(P presenter);

    /** The name the screen is logged under. */
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate runs before the presenter is made.
        super.onCreate(savedInstanceState);
        PresenterFactory<P> factory = createPresenterFactory();
        // With a null factory, setPresenter is never called and the activity has no presenter.
        if (factory != null) {
            setPresenter(factory.create());
        }
        AppLogger.debug(getScreenName(), "created");
    }
}
