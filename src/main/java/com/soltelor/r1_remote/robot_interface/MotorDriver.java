/*
 * Implements RobotInterface by writing three-byte commands, each led by SYNC, through the blocking
 * serial base, without reading any replies. The last requested speeds are kept locally for
 * getSpeeds rather than read from the device, and every speed change refreshes the attached view.
 * setRobotInterfaceView comes from the base class, which also holds the view that invalidate
 * updates.
 */
package com.soltelor.r1_remote.robot_interface;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Communicate with MotorDriver 2x25 or 2x49
 */
public class MotorDriver extends SerialRobotInterface implements RobotInterface {
    // commands
    public static final int SYNC = 0;

    /**
     * Command codes follow SYNC as the second byte. The set commands carry one value byte after
     * the code.
     */
    public static final int SET_SPEED1 = 49;
    public static final int SET_SPEED2_OR_TURN = 50;
    public static final int SET_ACCELERATION = 51;
    public static final int SET_MODE = 52;

    public static final int RESET_ENCODERS = 53;

    public static final int GET_SPEED_MOTOR1 = 33;
    public static final int GET_SPEED_MOTOR2 = 34;
    public static final int GET_ENCODER_MOTOR1 = 35;
    public static final int GET_ENCODER_MOTOR2 = 36;
    public static final int GET_ENCODERS_BOTH = 37;
    public static final int GET_CURRENT_MOTOR1 = 39;
    public static final int GET_CURRENT_MOTOR2 = 40;
    public static final int GET_VOLTAGE_CURRENT_BOTH = 44;
    public static final int GET_VERSION = 41;
    public static final int GET_ACCELERATION = 42;
    public static final int GET_MODE = 43;
    public static final int GET_VOLTS_BATTERY = 38;

    public static final int DISABLE_REGULATOR = 54;
    public static final int ENABLE_REGULATOR = 55;
    public static final int DISABLE_TIMEOUT = 56;
    public static final int ENABLE_TIMEOUT = 57;

    public static final String TAG = "MotorDriver";
    private Pair<Integer,Integer> mCurrentSpeed = new Pair<Integer,Integer>(0,0);

    public MotorDriver(InputStream pInputStream, OutputStream pOutputStream) {
        super(pInputStream, pOutputStream);
    }

    @Override
    public void setSpeeds(int pSpeed1, int pSpeed2) throws IOException {
        // Stored before sending, so if a write throws, getSpeeds still reports the new values.
        mCurrentSpeed = new Pair<Integer,Integer>(pSpeed1,pSpeed2);
        // Values must lie in -128..127 or they wrap. capSigned output fits.
        // Every command starts with the SYNC byte. Each motor gets its own command.
        send(SYNC, SET_SPEED1, pSpeed1);
        // If the first write throws, this second one is never sent.
        send(SYNC, SET_SPEED2_OR_TURN, pSpeed2);
        invalidate();
    }

    @Override
    public Pair<Integer, Integer> getSpeeds() {
        return mCurrentSpeed;
    }

    @Override
    public void stop() throws IOException {
        mCurrentSpeed = new Pair<Integer,Integer>(0,0);
        send(SYNC, SET_SPEED1, 0);
        send(SYNC, SET_SPEED2_OR_TURN, 0);
        invalidate();
    }

    @Override
    public void init() throws IOException {
        // The only setup step, run once before speeds are sent: sets the mode to 1.
        send(SYNC, SET_MODE, 1);
    }

    @Override
    public void invalidate(){
        // Without an attached view this does nothing.
        if(robotInterfaceView!=null)robotInterfaceView.update(this);
    }

}
