package com.jalnomex.android.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnomex.android.utils.AppLogger;

/**
 * A fragment driven by a presenter. The presenter is made by the subclass's factory and handed to
 * setPresenter once per fragment instance, when the view first exists, so the presenter may
 * update the view as soon as it is set. A view created again later keeps the same presenter.
 *
 * @param <P> the presenter
 * @param <V> the view the presenter drives
 * @param <R> the router or component the presenter uses
 */
public abstract class BaseFragment<P, V, R> extends Fragment {

    /**
     * Stays true for the fragment's life, so a view created again keeps the presenter made the
     * first time.
     */
    private boolean presenterSet = false;

    protected abstract PresenterFactory<P> createPresenterFactory();

    protected abstract void setPresenter(P presenter);

    /** The tag the fragment is added and looked up under, also its log tag. */
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    /** True when the fragment shows its own toolbar, so the host hides its own. */
    public boolean hasOwnToolbar() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!presenterSet) {
            // Set before the factory is asked, so a null factory is not asked again on a later
            // view.
            presenterSet = true;
            PresenterFactory<P> factory = createPresenterFactory();
            if (factory != null) {
                // Runs after super.onViewCreated, so the view exists when the presenter gets it.
                setPresenter(factory.create());
                AppLogger.debug(getFragmentTag(), "presenter set");
            }
        }
    }
}
