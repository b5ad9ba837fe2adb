/* Stand-in for the Bmob SDK's FindCallback: the rows found, as a JSONArray. */
package cn.bmob.v3.listener;

import org.json.JSONArray;

public abstract class FindCallback {
    public abstract void onSuccess(JSONArray array);

    public abstract void onFailure(int code, String msg);
}
