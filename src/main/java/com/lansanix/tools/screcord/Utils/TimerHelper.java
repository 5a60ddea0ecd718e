package com.lansanix.tools.screcord.Utils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the seconds of a recording and tells the listeners every second, off the UI thread. The
 * total stays readable after stop, until the next start.
 */
public class TimerHelper {

    private static final TimerHelper instance = new TimerHelper();

    private final CopyOnWriteArrayList<TimerUpdate> listeners = new CopyOnWriteArrayList<>();
    private Timer timer;
    private volatile int time;

    public interface TimerUpdate {
        void timeUpdate(String timeString, int timeInt);

        void timeStop(int totalTime);
    }

    public static TimerHelper getInstance() {
        return instance;
    }

    /**
     * A listener registered again stays registered once, so one unregister removes it.
     */
    public void registerListener(TimerUpdate listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterListener(TimerUpdate listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        // A start while running restarts from 0, and no timeStop is sent for the old count.
        if (timer != null) {
            timer.cancel();
        }
        time = 0;
        // A cancelled Timer cannot be scheduled again, so each start makes a new one.
        timer = new Timer("record_timer", true);
        // The first tick comes after 1 s, so the first update reads 1. At fixed rate, late ticks
        // are caught up.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Only the timer thread writes time; volatile makes each new value visible to
                // getTime().
                time++;
                // For example, 3725 s gives "01:02:05"; past 99 hours the hour field just grows
                // wider.
                String text = String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
                for (TimerUpdate listener : listeners) {
                    listener.timeUpdate(text, time);
                }
            }
        }, 1000, 1000);
    }

    public synchronized void stop() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        // timeStop runs on the caller's thread, inside this lock.
        for (TimerUpdate listener : listeners) {
            listener.timeStop(time);
        }
    }

    /**
     * @return the seconds counted since the last start
     */
    public int getTime() {
        return time;
    }
}
