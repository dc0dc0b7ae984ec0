package com.dortano.communication;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The com to the meter: the bytes for it and the bytes from it, queued for the write and read threads.
 */
public class ComManager {

    private static final BlockingQueue<byte[]> toMeter = new LinkedBlockingQueue<>();
    private static final BlockingQueue<byte[]> fromMeter = new LinkedBlockingQueue<>();
    private static volatile boolean comOpen = false;

    public static void openCom() {
        comOpen = true;
    }

    /** Closes the com and drops what is still queued. */
    public static void closeCom() {
        comOpen = false;
        toMeter.clear();
        fromMeter.clear();
    }

    public static boolean isComOpen() {
        return comOpen;
    }

    /** Queues bytes for the meter. */
    public static void write(byte[] bytes) {
        toMeter.add(bytes);
    }

    /** Queues what the meter sent. */
    public static void received(byte[] bytes) {
        fromMeter.add(bytes);
    }

    public static byte[] takeWritten() throws InterruptedException {
        return toMeter.take();
    }

    public static byte[] takeReceived() throws InterruptedException {
        return fromMeter.take();
    }
}
