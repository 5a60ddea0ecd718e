package com.lansanix.common.util;

import com.lansanix.common.da.Const;

import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends queued log messages to the log api one at a time; the thread starts with the first
 * message, and each message is logged as it is queued.
 */
public class UpThread extends Thread {
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();

    public UpThread() {
        // As a daemon, the thread never keeps the process alive while it waits on an empty queue.
        setDaemon(true);
    }

    /**
     * Synchronized so two first callers cannot both see NEW; a second start() would throw
     * IllegalThreadStateException.
     */
    public synchronized void add(String msg) {
        Util.debug("up>>" + msg);
        queue.offer(msg);
        if (getState() == State.NEW) {
            start();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                String msg = queue.take();
                Util.httpBytes(Const.getLogApi(), "POST", "msg=" + URLEncoder.encode(msg, "utf-8"), 30);
            } catch (Exception e) {
                Util.debug("up:" + e.getMessage());
            }
        }
    }
}
