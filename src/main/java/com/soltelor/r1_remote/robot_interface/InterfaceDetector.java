/*
 * Identifies the attached controller by sending each kind's version request over the blocking
 * streams. Any reply byte that arrives in time counts as a sign of that controller. Only whether a
 * byte came back matters, and its value is never inspected. Reading polls available(), so a silent
 * device cannot block forever, but the calling thread is held for up to about one second when
 * neither kind answers.
 */
package com.soltelor.r1_remote.robot_interface;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * When connected to some controller, this class is here to detect what exactly is
 * on the other side.
 */
public class InterfaceDetector extends SerialRobotInterface {
    /**
     * Return codes of detect.
     */
    public static final int INTERFACE_AMBIGUOUS = 1;
    public static final int INTERFACE_ROBOSPINE = 2;
    public static final int INTERFACE_MD_25_49 = 3;
    public static final int INTERFACE_UNKNOWN = 0;
    public static final String TAG = "InterfaceDetector";
    private static final long TIMEOUT = 500;
    private static final long TIMEOUT_STEP = 10;

    public InterfaceDetector(InputStream pInputStream, OutputStream pOutputStream) {
        super(pInputStream, pOutputStream);
    }

    /**
     * MotorDriver is probed first and each probe waits up to 500 ms. Neither answering gives
     * INTERFACE_UNKNOWN and both answering gives INTERFACE_AMBIGUOUS.
     */
    public int detect() throws IOException {
        int ret = INTERFACE_UNKNOWN;
        if (isMd()) {
            Log.d(TAG, "MotorDriver found");
            ret = INTERFACE_MD_25_49;
        } else {
            Log.d(TAG, "There is no MotorDriver");
        }
        if (isRobospine()) {
            Log.d(TAG, "Robospine found");
            if (ret == INTERFACE_UNKNOWN) {
                ret = INTERFACE_ROBOSPINE;
            } else {
                ret = INTERFACE_AMBIGUOUS;
                Log.d(TAG, "I believe there is md25/49 and robospine. This should never happen");
            }
        } else {
            Log.d(TAG, "There is no Robospine");
        }

        return ret;
    }

    private boolean isRobospine() throws IOException {
        int[] result = sendForResultWithTimeout(1, Robospine.ROBOSPINE, Robospine.GET_VERSION, Robospine.SAFE_VALUE, Robospine.SAFE_VALUE);
        return result.length > 0;
    }

    private boolean isMd() throws IOException {
        int[] result = sendForResultWithTimeout(1, MotorDriver.SYNC, MotorDriver.GET_VERSION);
        return result.length > 0;
    }

    /**
     * Waits only while nothing is available. Each empty poll costs 10 ms, so the 500 ms budget
     * allows 50 sleeps, and time spent reading bytes is not counted. Returns just the bytes
     * received, possibly none.
     */
    private int[] sendForResultWithTimeout(int pExpectedReturnBytes, int... pBuffer) throws IOException {
        send(pBuffer);
        int[] inBuffer = new int[pExpectedReturnBytes];
        long timeLeft = TIMEOUT;
        int bytesRead = 0;
        int i;
        for (i = 0; i < inBuffer.length; i++) {
            // With the single-byte requests used here, this loop reads at most one byte, into slot
            // 0, and ends on it or on the timeout.
            while (timeLeft > 0 && bytesRead < pExpectedReturnBytes) {
                if (inputStream.available() > 0) {
                    inBuffer[i] = inputStream.read();
                    bytesRead++;
                } else {
                    timeLeft -= TIMEOUT_STEP;
                    try {
                        Thread.sleep(TIMEOUT_STEP);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        int[] ret = new int[bytesRead];
        for (i = 0; i < bytesRead; i++) ret[i] = inBuffer[i];
        return ret;
    }
}
