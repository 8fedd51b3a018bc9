package com.soltelor.r1_remote.view;

import android.content.Context;
import android.view.View;

import com.soltelor.r1_remote.robot_interface.RobotInterface;

/**
 * Superclass for views that can progammatically represent
 * the state of a {@link RobotInterface} to the user.
 */
public abstract class RobotInterfaceView extends View {
    /**
     * Only the Context constructor exists, so subclasses can be created in code but not inflated
     * from an XML layout.
     */
    public RobotInterfaceView(Context pContext) {
        super(pContext);
    }

    /**
     * Update the view to a given state of a {@link RobotInterface}
     *
     * Call this method to update the view to represent the
     * current state of the {@link RobotInterface}.
     *
     * @param pRobotInterface tank state to use for updating
     */
    public abstract void update(RobotInterface pRobotInterface);

}
