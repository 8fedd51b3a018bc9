/*
 * Blocking serial base for controllers. Commands are given as ints and written as one byte each,
 * and sendForResult writes a command, then reads a fixed number of reply bytes on the calling
 * thread. capSigned keeps speed values in a range that survives the byte cast as a signed value.
 */
package com.soltelor.r1_remote.robot_interface;

import android.util.Log;

import com.soltelor.r1_remote.view.RobotInterfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Synchronous serial communication with a robot controller
 */
public abstract class SerialRobotInterface {


    private static final String TAG = "SerialRobotInterface";
    protected static final short COMMANDS_NUMBER = 256;


    private static final short SIGNED_BYTE_MAX = 127;

    protected InputStream inputStream;
    protected OutputStream outputStream;

    protected RobotInterfaceView robotInterfaceView = null;


    /**
     * Clamps to -127..127, so -128 is never produced: 300 gives 127 and -200 gives -127.
     */
    public static int capSigned(int pNumber) {
        int res;
        if (pNumber > SIGNED_BYTE_MAX) {
            res = SIGNED_BYTE_MAX;
        } else if (pNumber < -SIGNED_BYTE_MAX) {
            res = -SIGNED_BYTE_MAX;
        } else {
            res = pNumber;
        }
        return res;
    }

    public static int capSigned(float pNumber) {
        // The cast truncates toward zero before capping, so 126.9 gives 126, -3.7 gives -3 and NaN
        // gives 0.
        return capSigned((int) pNumber);
    }

    public SerialRobotInterface(InputStream pInputStream, OutputStream pOutputStream) {
        inputStream = pInputStream;
        outputStream = pOutputStream;
    }

    protected void sendBytes(byte... pBuffer) throws IOException {
        outputStream.write(pBuffer);
    }

    protected void send(int... pBuffer) throws IOException {
        byte[] byteBuffer = new byte[pBuffer.length];
        for (int i = 0; i < pBuffer.length; i++) {
            // Keeps the low 8 bits, so -1 and 255 send the same byte.
            byteBuffer[i] = (byte) pBuffer[i];
        }
        sendBytes(byteBuffer);
    }

    /**
     * Each read blocks until a byte or end of stream arrives. On end of stream the entry holding
     * -1 is kept, later entries stay 0, and the full-length array is still returned.
     */
    protected int[] sendForResult(int pExpectedReturnBytes, int... pBuffer) throws IOException {
        send(pBuffer);
        int[] inBuffer = new int[pExpectedReturnBytes];
        for (int i = 0; i < inBuffer.length; i++) {
            inBuffer[i] = inputStream.read();
            if (-1 == inBuffer[i]) {
                Log.d(TAG, "Premature end of stream at byte " + i);
                break;
            }
        }
        return inBuffer;
    }

    public void setRobotInterfaceView(RobotInterfaceView pRobotInterfaceView) {
        robotInterfaceView = pRobotInterfaceView;
    }

}
