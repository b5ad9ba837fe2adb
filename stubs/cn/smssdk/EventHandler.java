/* Stand-in for the SMS verification SDK's EventHandler (cn.smssdk): receives each result. */
package cn.smssdk;

public class EventHandler {
    /** data is the result's payload, or the Throwable of a failure. */
    public void afterEvent(int event, int result, Object data) {
    }
}
