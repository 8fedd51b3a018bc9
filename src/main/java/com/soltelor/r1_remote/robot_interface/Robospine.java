/*
 * Implements RobotInterface over the background serial base. Each speed change or stop sends a
 * four-byte SCAN command and asks for a 60-byte reply. After init the object is its own listener
 * and keeps the compass bearing from each reply. getBearing therefore returns the value from the
 * latest reply, which is updated on the reply thread.
 */
package com.soltelor.r1_remote.robot_interface;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Communication with Robospine
 */
public class Robospine extends AsyncSerialRobotInterface implements RobotInterfaceListener, RobotInterface {

    public static final int ROBOSPINE = 90;

    public static final int DATA_BUFFER_SIZE = 60;
    public static final int CMPS = 26;

    /**
     * Offsets signed speeds into one unsigned byte, so -127..127 become 1..255.
     */
    public static final int SIGNED_TO_UNSIGNED = 128;
    public static final int HIGH_BYTE_MULT = 256;
    public static final int SAFE_VALUE = 255;
    public static final float TEN = 10;


    // commands
    public static final int GET_VERSION = 1;
    public static final int SCAN = 4;
    private static final String TAG = "Robospine";
    private Pair<Integer,Integer> mCurrentSpeed = new Pair<Integer,Integer>(0,0);

    private float mBearing = 0;

    public Robospine(InputStream pInputStream, OutputStream pOutputStream) {
        super(pInputStream, pOutputStream);
    }

    @Override
    public void setSpeeds(int pLeft, int pRight) throws IOException {
        mCurrentSpeed = new Pair<Integer,Integer>(pLeft,pRight);
        // For example -50 goes out as 78, and 127 as 255.
        final int boostedLeft = pLeft + SIGNED_TO_UNSIGNED;
        final int boostedRight = pRight + SIGNED_TO_UNSIGNED;
        sendForResult(DATA_BUFFER_SIZE, ROBOSPINE, SCAN, boostedLeft, boostedRight);
    }

    @Override
    public Pair<Integer, Integer> getSpeeds() {
        return mCurrentSpeed;
    }

    @Override
    public void stop() throws IOException {
        mCurrentSpeed = new Pair<Integer,Integer>(0,0);
        // 128 on both sides is the unsigned encoding of speed 0.
        sendForResult(DATA_BUFFER_SIZE, ROBOSPINE, SCAN, SIGNED_TO_UNSIGNED, SIGNED_TO_UNSIGNED);
    }

    @Override
    public void init() throws IOException {
        // Each call adds another registration, so calling init twice handles each reply twice.
        addListener(this);
    }

    @Override
    public void invalidate() {}

    @Override
    public void onDataReceived(int[] pInput) {
        // Bytes 26 and 27 hold the value in tenths: 1 and 44 give 300, a bearing of 30.0.
        mBearing = getInt(CMPS, pInput) / TEN;
    }

    public float getBearing() {
        return mBearing;
    }

    public static int getInt(int pPos, int[] pArray) {
        // High byte first. A null array or one shorter than pPos + 2 gives 0.
        if (pArray != null && pArray.length >= pPos + 2) {
            return pArray[pPos] * HIGH_BYTE_MULT + pArray[pPos + 1];
        } else {
            return 0;
        }
    }
}
