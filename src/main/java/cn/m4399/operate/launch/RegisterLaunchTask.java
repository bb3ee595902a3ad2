/*
 * Task that launches the register host activity; the private constructor puts a
 * RegisterLaunchHandler into the inherited mHandler field.
 */
package cn.m4399.operate.launch;

import android.content.Context;

import cn.m4399.common.controller.task.ResultCallback;
import cn.m4399.common.controller.task.Task;
import cn.m4399.common.model.SDKResult;

public class RegisterLaunchTask extends Task<SDKResult> {

    public RegisterLaunchTask(Context context, ResultCallback<SDKResult> callback) {
        this(callback);
    }

    private RegisterLaunchTask(ResultCallback<SDKResult> resultCallback) {
        super(resultCallback);
        mHandler = new RegisterLaunchHandler();
    }

}
