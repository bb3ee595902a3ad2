/*
 * Task handler that starts OpeHostActivity with the register schema (code 3), using the context
 * stored in OperateContext. That context is only set by OperateContext.init, so init has to run
 * before this handler.
 */
package cn.m4399.operate.launch;

import android.content.Intent;
import android.os.Bundle;

import cn.m4399.common.controller.task.ResultCallback;
import cn.m4399.common.controller.task.Task;
import cn.m4399.common.controller.task.TaskHandler;
import cn.m4399.common.model.SDKResult;
import cn.m4399.operate.controller.OpeHostActivity;
import cn.m4399.operate.controller.SchemaHolder;
import cn.m4399.operate.login.OperateContext;

public class RegisterLaunchHandler implements TaskHandler<SDKResult> {

    @Override
    public void handle(Task<SDKResult> task, ResultCallback<SDKResult> resultCallback) {
        launchHost();
    }

    private void launchHost() {
        Intent intent = new Intent(OperateContext.getInstance().getContext(), OpeHostActivity.class);
        // NEW_TASK is needed because the stored context is not necessarily an Activity, and
        // starting an activity from a non-Activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = new Bundle();
        // 3: register schema
        extras.putSerializable("schema", new SchemaHolder(3));
        intent.putExtras(extras);

        OperateContext.getInstance().getContext().startActivity(intent);
    }
}
