/* Stand-in for the Bmob SDK's BmobException: an error code and its message. */
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
