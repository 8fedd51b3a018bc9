package com.soltelor.r1_remote.robot_interface;

import android.util.Pair;

import com.soltelor.r1_remote.view.RobotInterfaceView;

import java.io.IOException;

/**
 * Interface, that you can use talking to a motor-driver ( tank-drive vector-speed )
 */
public interface RobotInterface {
    /**
     * Implementations expect -127..127 as produced by capSigned. getSpeeds returns the values last
     * passed here or zeros after stop.
     */
    public void setSpeeds(int pLeft, int pRight) throws IOException;
    public Pair<Integer,Integer> getSpeeds();

    public void stop() throws IOException;
    public void init() throws IOException;

    public void setRobotInterfaceView(RobotInterfaceView pRobotInterfaceView);

    public void invalidate();
}
