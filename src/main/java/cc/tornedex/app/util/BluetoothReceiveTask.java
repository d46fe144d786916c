/*
 * Reads a reply from a Bluetooth input stream on an AsyncTask background thread, polling like
 * BluetoothDeviceUtil.readBytes but with cancellation checks and debug logging. The optional first
 * parameter is the expected byte count and the optional second is the idle timeout in seconds. The
 * result is the bytes collected, which may be fewer than asked for.
 */
package cc.tornedex.app.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class BluetoothReceiveTask extends AsyncTask<Integer, Void, byte[]> {

    private final String tag = "BTReceiverAsyncTask";

    private final InputStream input;
    private int expectedLength = -1;
    private int timeoutSeconds = 10;
    private int pollIntervalMs = 250;

    public BluetoothReceiveTask(InputStream input) {
        this.input = input;
    }

    @Override
    protected byte[] doInBackground(Integer... params) {
        // Missing parameters keep the defaults: read up to 7168 bytes and allow 10 seconds of idle
        // time.
        if (params.length >= 1) {
            this.expectedLength = params[0];
        }
        if (params.length >= 2) {
            this.timeoutSeconds = params[1];
        }

        BufferedInputStream buffer = new BufferedInputStream(input);
        byte[] tempData = new byte[2048];
        ByteBuffer finalBuffer = null;

        // Only the sleeps count against the timeout, so 10 seconds allows 40 empty polls of 250
        // ms.
        int remainingMs = this.timeoutSeconds * 1000;
        int processedBytes = 0;

        if (this.expectedLength > 0) {
            finalBuffer = ByteBuffer.allocate(this.expectedLength);
        } else {
            finalBuffer = ByteBuffer.allocate(7168);
        }

        Log.d(tag, "Read from socket...");

        int readBytes = 0;
        // The loop stops once the buffer is full, the idle time is used up, a read returns -1, the
        // task is cancelled, or any exception is thrown.
        while (!isCancelled()) {
            try {
                int size = buffer.available();

                if (size > 0) {
                    // Reads no more than the buffer still holds, so bytes past it stay unread.
                    readBytes = buffer.read(tempData, 0, Math.min(tempData.length, finalBuffer.remaining()));
                    finalBuffer.put(tempData, 0, readBytes);
                    processedBytes += readBytes;
                } else {
                    Thread.sleep(this.pollIntervalMs);
                    remainingMs -= this.pollIntervalMs;
                }

                if (!finalBuffer.hasRemaining()) {
                    Log.d(tag, "Payload met break.");
                    break;
                }

                if (remainingMs <= 0) {
                    Log.d(tag, "Timeout break.");
                    break;
                }

                if (readBytes < 0) {
                    Log.d(tag, "Read to end break.");
                    break;
                }
            } catch (Exception ex) {
                break;
            }
        }

        // Trimmed to the bytes actually read and logged as hex before it is returned.
        byte[] output = Arrays.copyOf(finalBuffer.array(), processedBytes);
        Log.d(tag, "FINAL: length=" + output.length + ", byte[]=" + AppUtil.bytesToHex(output));

        return output;
    }

}
