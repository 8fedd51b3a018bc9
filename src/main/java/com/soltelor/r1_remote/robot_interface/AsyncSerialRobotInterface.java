/*
 * Gives serial controllers a non-blocking request path. sendForResult hands a command to one
 * background AsyncTask, which writes it, reads a reply of the requested length and passes the
 * reply to every registered listener. While a task is alive, new commands replace its pending
 * buffer instead of starting another task, so only the newest unsent command is kept. asyncIo,
 * guarded by this object's lock, marks whether a task is alive, and the task clears it when it
 * ends. Listeners are called on the task's worker thread, not on the caller's.
 */
package com.soltelor.r1_remote.robot_interface;

import android.os.AsyncTask;
import android.util.Log;

import com.soltelor.r1_remote.view.RobotInterfaceView;
import com.soltelor.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Serial interface protocol with ASync representation
 */
public abstract class AsyncSerialRobotInterface {
    private static final String TAG = "AsyncSerialRobotInterface";
    protected InputStream inputStream;
    protected OutputStream outputStream;
    /**
     * Called in registration order. A listener added twice is called twice.
     */
    private ArrayList<RobotInterfaceListener> listeners = new ArrayList<RobotInterfaceListener>();
    private AsyncStreamIo asyncIo = null;
    protected RobotInterfaceView robotInterfaceView = null;

    public AsyncSerialRobotInterface(InputStream pInputStream, OutputStream pOutputStream) {
        inputStream = pInputStream;
        outputStream = pOutputStream;
    }

    public void addListener(RobotInterfaceListener pRobotInterfaceListener) {
        listeners.add(pRobotInterfaceListener);
    }

    private void notifyListeners(Integer[] pData) {
        int[] uData = ArrayUtils.unbox(pData);
        for (RobotInterfaceListener rIL : listeners)
            rIL.onDataReceived(uData);
    }

    protected void sendBytes(byte... pBuffer) throws IOException {
        outputStream.write(pBuffer);
    }

    protected void send(int... pBuffer) throws IOException {
        byte[] byteBuffer = new byte[pBuffer.length];
        for (int i = 0; i < pBuffer.length; i++) {
            // The cast keeps the low 8 bits: 255 goes out as 0xFF and 128 as 0x80.
            byteBuffer[i] = (byte) pBuffer[i];
        }
        sendBytes(byteBuffer);
    }

    /**
     * A buffer given while the task reads a reply is sent after that read. One given before the
     * previous buffer was written replaces that buffer.
     */
    protected synchronized void sendForResult(int pExpectedReturnBytes, int... pBuffer) throws IOException {
        if (asyncIo != null) {
            asyncIo.setParameters(pExpectedReturnBytes, pBuffer);
        } else {
            asyncIo = new AsyncStreamIo();
            asyncIo.setParameters(pExpectedReturnBytes, pBuffer);
            asyncIo.execute();
        }
    }

    public void setRobotInterfaceView(RobotInterfaceView pRobotInterfaceView) {
        robotInterfaceView = pRobotInterfaceView;
    }

    private class AsyncStreamIo extends AsyncTask<Void, Void, Void> {
        private int[] sendBuffer = null;
        private int expectedReturnBytes;

        /**
         * Takes the task's lock, so this waits while doInBackground is writing the previous
         * buffer.
         */
        synchronized void setParameters(int pExpectedReturnBytes, int[] pSendBuffer) {
            sendBuffer = pSendBuffer;
            expectedReturnBytes = pExpectedReturnBytes;
        }

        @Override
        protected Void doInBackground(Void... pParams) {
            // Loops again when a new buffer was set while a reply was being read. The task ends
            // under sendForResult's lock, so no buffer is set on a task that is ending.
            while (true) {
                synchronized (AsyncSerialRobotInterface.this) {
                    if (sendBuffer == null) {
                        asyncIo = null;
                        return null;
                    }
                }
                if (inputStream == null || sendBuffer == null) {
                    return null;
                }
                final Integer[] inBuffer;
                synchronized (this) {
                    inBuffer = new Integer[expectedReturnBytes];
                    try {
                        // The buffer is sent and cleared under the task lock, so a buffer set
                        // during the write is not wiped by this clear.
                        send(sendBuffer);
                        sendBuffer = null;
                    } catch (IOException e1) {
                        sendBuffer = null;
                        e1.printStackTrace();
                        asyncIo = null;
                        return null;
                    }
                }
                try {
                    // After an early end of stream, the entry that got -1 keeps it and the later
                    // entries stay null.
                    for (int i = 0; i < inBuffer.length; i++) {
                        inBuffer[i] = inputStream.read();
                        if (-1 == inBuffer[i]) {
                            Log.d(TAG, "Premature end of stream at byte " + i);
                            break;
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, "Exception. Probably stream was closed from another thread");
                    e.printStackTrace();
                    // A read failure ends the task, so the next sendForResult starts a new one.
                    asyncIo = null;
                    return null;
                }
                notifyListeners(inBuffer);
            }
        }
    }
}
