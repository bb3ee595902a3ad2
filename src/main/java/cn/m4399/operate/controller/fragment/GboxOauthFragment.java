/*
 * Runs the game-box authorization step of login: a progress dialog covers the screen while an
 * OAUTH intent carrying the configured client ID is sent and its result awaited. onCreateView
 * shows the dialog, onActivityCreated launches the intent only when the schema code from
 * readArguments is 1, and onActivityResult turns the reply into a LoginResult. After a launch
 * failure or any activity result, the dialog is closed if showing, one LoginResult goes to the
 * validate listener when one is registered, and the navigator is dismissed.
 */
package cn.m4399.operate.controller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.m4399.common.Logger;
import cn.m4399.common.util.ResourceHelper;
import cn.m4399.common.util.Toaster;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.controller.SchemaHolder;
import cn.m4399.operate.login.LoginResult;
import cn.m4399.operate.login.OperateContext;

/**
 * Gbox 授权
 */
public class GboxOauthFragment extends BaseFragment {

    /**
     * Null until showProgressDialog succeeds, and again after dismissProgressDialog.
     */
    private Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayout("m4399loginsdk_com_dialog_progress"), parent, false);
        getActivity().setTheme(ResourceHelper.getStyle("m4399ActivityStyle"));
        showProgressDialog();
        return rootView;
    }

    /**
     * Replaces any visible dialog with a fresh one, then starts its ring animation. Exceptions
     * here are only logged, so onActivityCreated still launches the game box without a dialog.
     */
    private void showProgressDialog() {
        // 先关闭已显示的进度框, 页面仍有效时重新显示
        if (isProgressShowing()) {
            dismissProgressDialog();
        }
        if (isActivityAlive()) {
            try {
                this.progressDialog = new Dialog(getActivity(), ResourceHelper.getStyle("m4399ActivityStyle"));
                progressDialog.setContentView(ResourceHelper.getLayout("m4399loginsdk_com_dialog_progress_no_nav"));
                progressDialog.show();
                final ImageView ring = (ImageView) progressDialog.findViewById(ResourceHelper.getId("com_pgd_ring"));
                // The AnimationDrawable is started from a pre-draw callback, once the dialog's
                // view is about to draw; the listener is never removed, so this runs on every
                // pre-draw pass, and returning true lets each draw go ahead.
                ring.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        AnimationDrawable animRingSmall = (AnimationDrawable) ring.getDrawable();
                        animRingSmall.start();
                        return true;
                    }
                });
            } catch (Exception e) {
                Logger.logFormat("ERROR: show progress dialog failed before open gbox oauth: %s", e.getMessage());
            }
        }
    }

    /**
     * Requires a non-null dialog; every caller checks isProgressShowing first. Clearing the field
     * makes isProgressShowing false afterwards.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
        progressDialog = null;
    }

    private boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With any code other than 1 nothing is launched and the progress screen stays.
        if (type == 1) {
            startGboxOauth(this);
        }
    }

    /**
     * The client ID goes under both client_id and game_id, with request code 0; the reply arrives
     * in onActivityResult. If starting the activity throws, for example when no app handles the
     * action, the user gets a toast, the listener gets code 259, and the navigator is dismissed.
     */
    private void startGboxOauth(Fragment fragment) {
        try {
            String appId = OperateCenter.getInstance().getConfig().getClientID();
            Intent intent = new Intent("com.m4399.gamecenter.action.OAUTH");
            intent.putExtra("client_id", appId);
            intent.putExtra("game_id", appId);
            fragment.startActivityForResult(intent, 0);
        } catch (Exception e) {
            Toaster.show(getActivity().getApplicationContext(), ResourceHelper.getMessage("m4399loginsdk_gbox_failure"));
            if (isProgressShowing()) {
                dismissProgressDialog();
            }
            Logger.log("start game box failure");
            e.printStackTrace();
            OperateCenter.ValidateListener listener = OperateContext.getInstance().getValidateListener();
            if (listener != null) {
                listener.onValidateFinished(new LoginResult(259, ResourceHelper.getMessageText("m4399loginsdk_gbox_failure")));
            }
            navigator.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isProgressShowing()) {
            dismissProgressDialog();
        }
        // Starts as code 2 with the game-box success message. A cancel, or a RESULT_OK whose data
        // parseIntent rejects, replaces it with code 259; any other result code keeps this value.
        LoginResult loginModel = new LoginResult(2,
                ResourceHelper.getMessageText("m4399loginsdk_login_success_gbox"));
        switch (resultCode) {
            case Activity.RESULT_OK:
                getActivity().setVisible(false);
                // Only an accepted intent reports success here, and the early return keeps the
                // shared report below from running a second time.
                if (loginModel.parseIntent(data)) {
                    OperateCenter.ValidateListener listener = OperateContext.getInstance().getValidateListener();
                    if (listener != null) {
                        listener.onValidateFinished(loginModel);
                    }
                    navigator.dismiss();
                    return;
                }
                // 盒子登录返回错误
                loginModel = new LoginResult(259,
                        ResourceHelper.getMessageText("m4399loginsdk_login_failure_gbox_oauth_no_result"));
                break;
            case Activity.RESULT_CANCELED:
                loginModel = new LoginResult(259,
                        ResourceHelper.getMessageText("m4399loginsdk_login_failure_gbox_oauth_no_result"));
                break;
            default:
                break;
        }
        // Shared exit for the remaining cases: report the chosen result if a listener is set, then
        // close the navigator.
        OperateCenter.ValidateListener listener = OperateContext.getInstance().getValidateListener();
        if (listener != null) {
            listener.onValidateFinished(loginModel);
        }
        navigator.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().setVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        navigator = null;
    }

    @Override
    protected void readArguments() {
        // Requires arguments holding a SchemaHolder under schema; its code is what
        // onActivityCreated tests.
        type = ((SchemaHolder) getArguments().getSerializable("schema")).getCode();
    }
}
