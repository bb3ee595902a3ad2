/*
 * Task that launches the login host activity. The private constructor puts an OauthLaunchHandler
 * into the inherited mHandler, and execute adds nothing to the base behaviour.
 */
package cn.m4399.operate.launch;

import android.content.Context;

import cn.m4399.common.controller.task.ResultCallback;
import cn.m4399.common.controller.task.Task;
import cn.m4399.common.model.SDKResult;

public class OauthLaunchTask extends Task<SDKResult> {

    public OauthLaunchTask(Context context, ResultCallback<SDKResult> callback) {
        this(callback);
    }

    private OauthLaunchTask(ResultCallback<SDKResult> resultCallback) {
        super(resultCallback);
        mHandler = new OauthLaunchHandler();
    }

    @Override
    public void execute() {
        super.execute();
    }
}
