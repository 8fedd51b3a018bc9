package com.soltelor.r1_remote.robot_interface;

/**
 * Callback to get data from the robot_interface
 */
public interface RobotInterfaceListener {
    /**
     * Called on the AsyncSerialRobotInterface background thread, not the UI thread.
     */
    public void onDataReceived(int[] pInput);
}
