// Stand-in for the ePI application server (host): a service that the host starts, whose task it
// runs at the interval of the setting "interval" (ms, default 60000), one run at a time, and that
// it stops.
package mellano.epi.management;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SerialSchedulableCls extends ConfigurableCls implements Schedulable {
    private Timer timer;

    public SerialSchedulableCls(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
    }

    protected abstract void start();

    protected abstract void stop();

    protected abstract void doSerialScheduledTask();

    /** Starts the service and schedules its task. */
    public synchronized void startService() {
        start();
        Integer interval = (Integer) getSetting("interval");
        long period = (interval == null) ? 60000 : interval.longValue();
        timer = new Timer(getName(), true);
        timer.schedule(new TimerTask() {
            public void run() {
                runScheduledTask();
            }
        }, period, period);
    }

    /** Runs the scheduled task once, never alongside another run. */
    public synchronized void runScheduledTask() {
        doSerialScheduledTask();
    }

    public synchronized void stopService() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stop();
    }
}
