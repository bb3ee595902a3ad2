/*
 * Contract for showing a fragment at a start position, dismissing, and handling a back press.
 */
package cn.m4399.common.controller;

import cn.m4399.common.controller.fragment.BaseFragment;

public interface FragmentNavigator {

    void showFragment(BaseFragment fragment, int whereToStart);

    void dismiss();

    void onBackPressed();
}
