/*
 * Two unbounded blocking queues decouple the app from the BLE threads: write feeds WriteThread
 * through takeWritten, and received, called by GattBroadcastReceiver, feeds ReadThread through
 * takeReceived. comOpen is only a volatile flag; write and received do not check it.
 */
package com.dortano.communication;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The com to the meter: the bytes for and from it, queued for the write and read threads. */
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
        // Clearing does not wake threads blocked in take; they go on waiting for the next bytes.
        toMeter.clear();
        fromMeter.clear();
    }

    public static boolean isComOpen() {
        return comOpen;
    }

    public static void write(byte[] bytes) {
        // add never blocks on an unbounded LinkedBlockingQueue and throws NullPointerException for
        // a null array.
        toMeter.add(bytes);
    }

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
