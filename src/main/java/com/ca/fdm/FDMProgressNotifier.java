/*
 * Keeps job metrics as strings in a synchronized map and, on a background thread, writes them
 * every few seconds as JSON between marker tags through Datamasker.processOutputs. The constructor
 * seeds the job state and counters only when enabled. startUp launches the thread, set, inc and
 * add update values under the map's lock, and close stops the loop and waits briefly for the
 * thread. The thread always sends one final report as it exits, so values set before close still
 * reach the client.
 */
package com.ca.fdm;

import com.torbetix.products.datamasker.Datamasker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;

/**
 * FDM Progress Notifier
 *
 * Periodically reports the job's metrics and state to the client.
 *
 */
public class FDMProgressNotifier implements Runnable {

    private static long NOTIFICATION_INTERVAL = 3000;    // send notifications every 3 seconds
    private static long COMPLETIONTIMEOUT     = 5_000;   // wait up to 5 seconds for thread to exit
    private static String MET_HEADER  = "#FDM_METRICS";
    private static String MET_FOOTER  = "#END_FDM_METRICS";
    
    /**
     * Stays null until startUp runs; close does nothing while it is null.
     */
    private Thread  notificationTh = null;
    private boolean enabled = true;
    
    /**
     * Compound steps such as read-then-write in inc and JSON serialization also lock this map, so
     * they see one consistent set of values.
     */
    private final Map<String,String> counters = Collections.synchronizedMap(new HashMap<>());
    
    public static final String RUNNING = "RUNNING";
    public static final String COMPLETED  = "COMPLETED";
    public static final String FAILED  = "FAILED";
    
    // Metrics tags
    public static final String TOTALROWS = "totalRows";
    public static final String ROWSMASKED = "rowsMasked";
    public static final String JOBSTATE = "jobState";
    public static final String ERRORS = "errors";
    
    public FDMProgressNotifier(boolean enabled) {
        this.enabled = enabled;
    
        // When disabled, the map stays empty and get returns "0" for every name.
        if ( !enabled ) {
            return;
        }
        
        set(JOBSTATE, RUNNING);
        set(TOTALROWS, 0);
        set(ROWSMASKED, 0);
        set(ERRORS, "");
    }

    
    public void startUp() {
        if ( enabled ) {
            notificationTh = new Thread(this);
            notificationTh.start();
        }
    }
    
    public void close() {
        String fname="close:";
        if ( notificationTh == null || !enabled ) return;
        
        log("%s closing down. Final job state: %s", fname, get(JOBSTATE));
        // Clearing the flag ends the while loop, and the interrupt wakes the thread from its sleep
        // so it need not wait out the three-second interval.
        enabled = false;
        try {
            notificationTh.interrupt();
            // If the thread has not finished within the timeout, close still returns and drops the
            // reference.
            notificationTh.join(COMPLETIONTIMEOUT);
            notificationTh = null;
        } catch (Exception ex) {
            log("%s failed with Exception: %s: %s", fname, ex.getClass().getName(), ex.getMessage());
        }
    }

    @Override
    public void run() {
        String fname = "run: FDM progress thread: ";
        
        try {
            while ( enabled ) {
                notifyClient();
                Thread.sleep(NOTIFICATION_INTERVAL);
            }
        } catch (InterruptedException ex){
            // Restores the interrupt flag; the finally block below still sends the final report.
            Thread.currentThread().interrupt();
        } catch ( Exception ex ) {
            log("%s failed with exception: %s: %s", fname, ex.getClass().getName(), ex.getMessage());
        } finally {
            log("%s Sending final notification: state: %s", fname, get(JOBSTATE));
            notifyClient();
        }
    }

    private void notifyClient() {
        synchronized(counters) {
            // Produces output such as #FDM_METRICS{"jobState":"RUNNING",...}#END_FDM_METRICS,
            // serialized under the lock so updates cannot change the map mid-iteration.
            String countersJson = JSONObject.toJSONString(counters);
            Datamasker.processOutputs(MET_HEADER + countersJson + MET_FOOTER);
        }
    }
    
    public synchronized void set(String name, String value) {
        synchronized(counters) {
            // Non-empty errors accumulate: existing "a" plus "b" becomes "a, b", and a blank
            // existing value is replaced. An empty value skips this branch and clears the list.
            if ( name.equals(ERRORS) && !value.isEmpty() ) {
                String curvalue = get(name);
                value = curvalue.trim().isEmpty() ? value : curvalue + ", " + value;
            }
            counters.put(name, value);
        }
    }
    
    public void set(String name, long value) {
        synchronized(counters) {
            counters.put(name, String.valueOf(value));
        }
    }

    public synchronized void set(String name, int value) {
        synchronized(counters) {
            counters.put(name, String.valueOf(value));
        }
    }
    
    public void checkCounter(String name) {
        synchronized(counters) {
            // Seeds missing counters with "0" so the Long.valueOf in inc and add never receives
            // null.
            if ( counters.get(name) == null )
                set(name, 0L);
        }
    }
    
    /**
     * For example, "41" becomes "42". A non-numeric value such as "RUNNING" makes Long.valueOf
     * throw, which is logged, and the value is left unchanged.
     */
    public void inc(String name) {
        try {
            synchronized(counters) {
                checkCounter(name);
                set(name, Long.valueOf(counters.get(name))+1);
            }
        } catch ( Exception ex ) {
            log("inc: attempt to increment a non-numeric value: %s", name);
        }
    }
    
    /**
     * Same as inc but adds an arbitrary amount, for example "100" plus 25 gives "125".
     */
    public void add(String name, long value) {
        try {
            synchronized(counters) {
                checkCounter(name);
                set(name, Long.valueOf(counters.get(name))+value);
            }
        } catch ( Exception ex ) {
            log("add: attempt to add to a non-numeric value: %s", name);
        }
    }
    
    public String get(String name){
        synchronized(counters) {
            String value = counters.get(name);
            return value == null ? "0" : value;
        }
    }
    
    /**
     * If formatting fails, for example because of a bad format specifier, the raw message is
     * emitted together with the exception text.
     */
    private void log(String msg, Object... args) {
        try {
            Datamasker.processOutputs(String.format(msg, args));
        } catch ( Exception ex ) {
            Datamasker.processOutputs(String.format("log: exception raised: %s: msg: %s", ex.getMessage(), msg));
        }
    }
    
}
