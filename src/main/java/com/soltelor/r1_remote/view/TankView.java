package com.soltelor.r1_remote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.soltelor.r1_remote.R;
import com.soltelor.r1_remote.robot_interface.RobotInterface;

/**
 * Displays the current state of a {@link RobotInterface}.
 *
 * Uses two vertical bars, one for each control of the robot.
 * Length of the bars changes depending on current state.
 */
public class TankView extends RobotInterfaceView {
    private static final String TAG = "TankView";

    // Horizontal positions of the bars' edges, as fractions of the view width.
    private static final double LEFT_BAR_LEFT = 0.3;
    private static final double LEFT_BAR_RIGHT = 0.4;
    private static final double RIGHT_BAR_LEFT = 0.6;
    private static final double RIGHT_BAR_RIGHT = 0.7;

    private int motor1;
    private int motor2;

    private ShapeDrawable rect = new ShapeDrawable(new RectShape());

    {
        // Runs after the View constructor, so getResources() already has the context.
        rect.getPaint().setColor(getResources().getColor(R.color.bar_color));
    }

    /**
     * Create new TankView
     *
     * @param pContext parent context
     */
    public TankView(Context pContext) {
        super(pContext);
    }

    /**
     * Draw the bars on the view.
     *
     * This method is called automatically by Android.
     */
    @Override
    protected void onDraw(Canvas pCanvas) {
        float width = getWidth();
        float height = getHeight();
        int zero = (int) (height / 2.0f);
        // Each bar extends from the vertical centre by twice its speed in pixels, upward for
        // positive speeds. For example, height 400 and motor2 50 give zero 200 and top 100.
        int top = (int) (height / 2.0f - motor2 * 2);

        // min and max keep top above bottom, so a negative speed draws the bar below the centre
        // rather than an empty rectangle.
        rect.setBounds((int) (width * RIGHT_BAR_LEFT), Math.min(zero, top),
                (int) (width * RIGHT_BAR_RIGHT), Math.max(zero, top));
        rect.draw(pCanvas);

        top = (int) (height / 2.0f - motor1 * 2);
        rect.setBounds((int) (width * LEFT_BAR_LEFT), Math.min(zero, top),
                (int) (width * LEFT_BAR_RIGHT), Math.max(zero, top));
        rect.draw(pCanvas);


    }

    /**
     * Update the tank view with a tank state.
     *
     * @param pRobotInterface tank state to use for updating
     */
    @Override
    public void update(RobotInterface pRobotInterface) {
        motor1 = pRobotInterface.getSpeeds().first;
        motor2 = pRobotInterface.getSpeeds().second;
        // Schedules onDraw with the new speeds.
        invalidate();
    }

}
