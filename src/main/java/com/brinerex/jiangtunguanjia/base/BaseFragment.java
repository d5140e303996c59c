package com.brinerex.jiangtunguanjia.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Tab fragment that loads lazily: lazyLoad runs once the view is prepared and the tab is visible.
 */
public abstract class BaseFragment extends Fragment {
    /** Set by onCreateView once the views exist. */
    protected boolean isPrepared;
    /** Whether the tab is shown to the user. */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();

    public Context getMyContext() {
        return getActivity();
    }

    public void showProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }
}
