/*
 * Hosts the SDK's screens as fragments in one container. onCreate asks the subclass for a layout
 * and for a fragment chosen from the intent's "schema" extra, or from the network-error schema
 * when offline, then shows that fragment through showFragment. Fragments also call showFragment,
 * as the FragmentNavigator entry point, to move to the next screen. Its int flags are a bit set: 1
 * clears the back stack, 2 adds an entry to it and 4 animates. currentFragment records the last
 * fragment requested and decides whether Back is allowed.
 */
package cn.m4399.operate.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.util.NetworkUtils;
import cn.m4399.common.controller.FragmentNavigator;
import cn.m4399.common.controller.Schema;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.operate.OperateCenter;

public abstract class BaseActivity extends FragmentActivity implements FragmentNavigator {

    /**
     * Static, so every instance shares it; each onCreate re-reads it from the resources before any
     * fragment transaction uses it.
     */
    private static int containerId = 0;
    private BaseFragment pendingFragment;
    private BaseFragment currentFragment;
    private boolean paused;
    private int pendingFlags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContentView();

        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());

        containerId = ResourceHelper.getId("fragment_container");

        BaseFragment fragment;
        if (!NetworkUtils.isNetworkAvailable()) {
            // 4: network unavailable schema
            fragment = createFragment(new SchemaHolder(4));
        } else {
            fragment = createFragment(getSchema());
        }
        // A null fragment means the subclass has already dealt with the failure (OpeHostActivity
        // shows a toast and finishes), so nothing is shown.
        if (fragment == null) {
            return;
        }

        // The launch extras, including "schema", become the fragment's arguments; flags 0 then
        // replaces the container with no back-stack entry and no animation.
        fragment.setArguments(getIntent().getExtras());
        showFragment(fragment, 0);
    }

    private Schema getSchema() {
        return (Schema) getIntent().getSerializableExtra("schema");
    }

    protected abstract void setupContentView();

    protected abstract BaseFragment createFragment(Schema schema);

    @Override
    public void showFragment(BaseFragment fragment, int flags) {
        // Recorded even when the commit is deferred below, so onBackPressed checks the latest
        // requested fragment.
        currentFragment = fragment;

        // While paused, or for a null fragment, the request is only stored in the pending fields
        // and is not committed.
        if (fragment == null || paused) {
            pendingFragment = fragment;
            pendingFlags = flags;
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment visibleFragment = getVisibleFragment();
            // The fragment being replaced becomes the new one's parent; on the first screen
            // nothing is visible yet, so no parent is set.
            if (visibleFragment != null) {
                fragment.setParentFragment((BaseFragment) visibleFragment);
            }

            if (shouldClearBackStack(flags)) {
                // popBackStack only enqueues a pop, so the entry count stays fixed during the loop
                // and one pop is queued for each existing entry.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(shouldAnimate(flags) ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_NONE);

            //Set navigator to fragment
            fragment.setNavigator(this);
            transaction.replace(containerId, fragment);

            if (shouldAddToBackStack(flags)) {
                // The current time in milliseconds names the entry; for example, flags 6 (2|4)
                // animates and adds an entry without clearing.
                transaction.addToBackStack(String.valueOf(System.currentTimeMillis()));
            }

            try {
                // Allowing state loss lets a commit made after onSaveInstanceState go through; any
                // other failure closes the activity.
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void dismiss() {
        finish();

        pendingFragment = null;
        currentFragment = null;
    }

    @Override
    public void onBackPressed() {
        // A fragment that is not cancelable swallows the Back press entirely.
        if (!currentFragment.isCancelable()) {
            return;
        }

        BaseFragment fragment = (BaseFragment) getVisibleFragment();
        if (fragment != null) {
            // The visible fragment is told it is being cancelled before it is popped or the
            // activity closes.
            fragment.onCancel();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // With back-stack entries the previous screen returns; on the root screen Back finishes
        // the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    private Fragment getVisibleFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (fragment != null && fragment.isVisible()) {
            return fragment;
        }
        return null;
    }

    private boolean shouldClearBackStack(int flags) {
        return (flags & 1) > 0;
    }

    private boolean shouldAddToBackStack(int flags) {
        return (flags & 2) > 0;
    }

    private boolean shouldAnimate(int flags) {
        return (flags & 4) > 0;
    }
}
