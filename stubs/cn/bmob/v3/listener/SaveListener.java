/* Stand-in for the Bmob SDK's SaveListener: the result of a save, on the main thread. */
package cn.bmob.v3.listener;

public abstract class SaveListener extends ResultListener {
}
