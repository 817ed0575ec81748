// Stand-in for the luki.x task library's AsyncResult: what a finished request hands its callbacks
// (the execution result, the parsed payload and the failure, if any).
package luki.x.task;

public class AsyncResult<T> {
    /** The execution result (the app stores its ExecResult here). */
    public Object t;
    /** The parsed payload. */
    public T data;
    /** Non-null when the request failed. */
    public Throwable error;
}
