package com.soltelor.r1_remote.input;

import android.view.View;

import com.soltelor.r1_remote.ErrorHandler;
import com.soltelor.r1_remote.robot_interface.RobotInterface;

import java.io.IOException;

/**
 * Interface input
 */
public interface RobotInterfaceInput {
    /**
     * completely initialize the interface
     */
    public void init(RobotInterface pRobotInterface,ErrorHandler pErrorhandler) throws IOException;

    /**
     * do cleanup
     */
    void onDestroy();
    
    /**
     * @return true, if the RobotInterfaceInput provides its own view, false if you should use the default view.
     */
    public boolean hasView();
    
    /**
     * Returns the view to show when hasView is true; VectorSpaceInput returns its inflated
     * container rather than itself.
     */
    public View getView();
}
