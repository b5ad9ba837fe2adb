/* Stand-in for the Bmob SDK's UpdateListener: the result of a update, on the main thread. */
package cn.bmob.v3.listener;

public abstract class UpdateListener extends ResultListener {
}
