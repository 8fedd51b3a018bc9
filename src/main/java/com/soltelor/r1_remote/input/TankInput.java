/*
 * Drives the robot's two speeds from a touch pad whose two axes are the diagonal basis vectors set
 * here. Each of the two parameters becomes one speed.
 */
package com.soltelor.r1_remote.input;

import android.content.Context;

import com.soltelor.r1_remote.robot_interface.MotorDriver;

import java.io.IOException;

/**
 * Some simple input widget where you can send speed-values to the robot.
 */
public class TankInput extends VectorSpaceInput {
    private static final String TAG = "TankInput";
    private static final short SIGNED_BYTE_MAX = 127;

    public TankInput(Context context) {
        super(context);
        float[] b1 = {0.5f, -0.5f};
        float[] b2 = {-0.5f, -0.5f};
        // Replaces the identity basis from the super constructor. The drawn axes switch to this
        // basis at the next size or sensitivity change.
        setBasis(b1, b2);
    }

    @Override
    protected void sendCommands(float pParameter0, float pParameter1) throws IOException {
        // Scales to the signed byte range, then truncates and caps: 0.5 gives 63.5, sent as 63,
        // and 1.2 gives 152.4, capped to 127.
        getRobotInterface().setSpeeds(MotorDriver.capSigned(SIGNED_BYTE_MAX * pParameter0), MotorDriver.capSigned(SIGNED_BYTE_MAX * pParameter1));
    }
}
