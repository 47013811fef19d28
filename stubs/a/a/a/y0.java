/*
 * Stand-in for the crash reporter's filter type (outside code that can't be had here).
 */
package a.a.a;

public interface y0 {
    /**
     * @return true to drop the crash from the report, false to report it.
     */
    boolean uncaughtException(Thread t, Throwable e);
}
