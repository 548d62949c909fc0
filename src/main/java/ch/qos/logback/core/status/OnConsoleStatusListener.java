package ch.qos.logback.core.status;

import ch.qos.logback.core.Context;
import ch.qos.logback.core.spi.ContextAwareBase;
import ch.qos.logback.core.spi.LifeCycle;
import ch.qos.logback.core.util.StatusPrinter;

/**
 * This class does not query the contents of the StatusManager but rather gets
 * notified "live" from the StatusManager (through the StatusListener
 * interface). It outputs status events to System.out for which it subscribed.
 */
public class OnConsoleStatusListener extends ContextAwareBase implements StatusListener, LifeCycle {

    /**
     * Default look-back window in milliseconds, used when the listener starts.
     */
    static final long DEFAULT_RESTROSPECTIVE = 300;
    boolean isStarted = false;
    long retrospective = DEFAULT_RESTROSPECTIVE;

    /**
     * Adds a new instance of OnConsoleStatusListener to the
     * StatusManager of the given context.
     * 
     * @param context context
     */
    public static void addNewInstanceToContext(Context context) {
        OnConsoleStatusListener newInstance = new OnConsoleStatusListener();
        newInstance.setContext(context);
        context.getStatusManager().add(newInstance);
        newInstance.start();
    }

    private void print(Status status) {
        StringBuilder sb = new StringBuilder();
        StatusPrinter.buildStr(sb, "", status);
        System.out.print(sb);
    }

    /**
     * The retrospective is computed based on the current time. Any prior-time
     * events are not printed.
     */
    private void retrospectivePrint() {
        long now = System.currentTimeMillis();
        for (Status s : context.getStatusManager().getCopyOfStatusList()) {
            // Only statuses younger than the window are replayed. With 300 ms, a status dated 400
            // ms ago is skipped.
            if ((now - s.getDate()) < retrospective) {
                print(s);
            }
        }
    }

    public void addStatusEvent(Status event) {
        // Events that arrive before start() or after stop() are dropped, not buffered.
        if (isStarted)
            print(event);
    }

    public long getRetrospective() {
        return retrospective;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Set the duration of the retrospective set in
     * milliseconds. The default value is 300 milliseconds.
     * 
     *
     * @param ms the desired duration of retrospection.
     */
    public void setRetrospective(long ms) {
        retrospective = ms;
    }

    public void start() {
        isStarted = true;
        // A zero or negative retrospective skips the replay of earlier statuses entirely.
        if (retrospective > 0)
            retrospectivePrint();
    }

        public void stop() {
        isStarted = false;
    }
}
