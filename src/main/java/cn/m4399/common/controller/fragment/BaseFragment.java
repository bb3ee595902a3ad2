/*
 * Base dialog fragment that reads its arguments during onCreate and holds the root view,
 * navigator, parent fragment and arguments its subclasses share. The navigator is dropped when the
 * fragment is destroyed.
 */
package cn.m4399.common.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import cn.m4399.common.controller.FragmentNavigator;

public abstract class BaseFragment extends DialogFragment {

    protected View rootView;
    protected FragmentNavigator navigator;
    protected BaseFragment parentFragment;
    protected Bundle arguments;

    /**
     * Set by subclasses, for example from the code of the schema passed in the arguments.
     */
    protected int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    public void setNavigator(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    public void setParentFragment(BaseFragment fragment) {
        this.parentFragment = fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after destruction so later navigation calls see null instead of a navigator for
        // a finished fragment.
        navigator = null;
    }

    /**
     * Empty by default; subclasses override it to react to cancellation.
     */
    public void onCancel() {
    }

    /**
     * Runs from onCreate, which comes before any view is created.
     */
    protected abstract void readArguments();
}
