/*
 * Keeps a comma-separated list of used usernames in a private preferences file, newest first, and
 * skips names already present. getUserName returns the raw stored string, or null when nothing was
 * ever saved.
 */
package cn.m4399.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.login.OperateContext;

public class UsernameHistory {

    private final String historyKey = "local_username_history";

    public void saveUserName(String userName) {
        Context context = OperateContext.getInstance().getContext();
        SharedPreferences preferences = context.getSharedPreferences("m4399LoginSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        String histories = "";

        if (preferences.contains(historyKey)) {
            histories = preferences.getString(historyKey, "");
            String[] names = histories.split(",");
            for (String name : names) {
                // Exact match only; a name already present is not moved to the front.
                if (name.equals(userName)) {
                    return;
                }
            }
        } //not find it, add new username
        editor = preferences.edit();
        // Prepends the name with a trailing comma: saving "alice" then "bob" stores "bob,alice,",
        // and split ignores the trailing empty piece.
        editor.putString(historyKey, userName + "," + histories);
        editor.apply();
    }

    public String getUserName() {
        Context context = OperateContext.getInstance().getContext();
        SharedPreferences preferences =
                context.getSharedPreferences("m4399LoginSDK", Context.MODE_PRIVATE);

        if (preferences.contains(historyKey)) {
            return preferences.getString(historyKey, "");
        }
        return null;
    }
}
