/* Stand-in for the Bmob SDK's DeleteListener: the result of a delete, on the main thread. */
package cn.bmob.v3.listener;

public abstract class DeleteListener extends ResultListener {
}
