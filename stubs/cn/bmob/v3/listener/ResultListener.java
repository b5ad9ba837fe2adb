/* Part of the Bmob stand-in: what the save, update and delete listeners share. */
package cn.bmob.v3.listener;

public abstract class ResultListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
