/*
 * Turns a finger position on a pad into two command parameters and passes them to sendCommands,
 * both on each noticeable move and again every 750 ms from a Handler loop. A touch offset from the
 * view center is divided by the pixel length of one unit, mapped through the inverted basis
 * matrix, clipped into [-1, 1] on both coordinates and divided by the sensitivity. The seek bar
 * sets the sensitivity, which also scales the drawn axes and the parallelogram boundary. init must
 * run before touches are handled, since it supplies the robot interface and error handler and
 * starts the loop, which onDestroy stops.
 */
package com.soltelor.r1_remote.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.soltelor.r1_remote.ErrorHandler;
import com.soltelor.r1_remote.R;
import com.soltelor.r1_remote.robot_interface.RobotInterface;
import com.soltelor.util.Matrix;

import java.io.IOException;

/**
 * Some simple input widget where you can send speed-values to the robot.
 */
public abstract class VectorSpaceInput extends View implements RobotInterfaceInput{
    public static final float SQRT2 = (float) Math.sqrt(2);
    private static final String TAG = "VectorSpaceInput";
    /**
     * Off-screen coordinate for the ball, used from init until the first touch.
     */
    public static final short HIDEBALL = -9999;
    /**
     * Interval, in milli seconds between repeatings of the messages from this input.
     */
    public static final int SEND_EVERY_MS = 750;
    private static final short BALL_RADIUS = 10;
    /**
     * Sensitivity is this divided by progress + 1, so progress 0 gives 60 and progress 59 gives 1.
     */
    private static final float SENSITIVITY_PARAMETER = 60;
    /**
     * Initial seek bar position, giving a sensitivity of 60 / 41, about 1.46.
     */
    private static final short INITIAL_PROGRESS = 40;
    /**
     * x, y is the drawn ball position in pixels, px, py the last position that was sent, and
     * normedX, normedY the sent offset from the center in units.
     */
    private float x = 0, y = 0, px = 0, py = 0, normedX = 0, normedY = 0;
    private int width = 0, height = 0;
    private float centerX = 0, centerY = 0;
    private float basis1X, basis1Y, basis2X, basis2Y;
    /**
     * Pixel length of one basis unit. The constructor sets it to 0 because the center is still 0,
     * and it stays 0 until the view has a size.
     */
    private float unit = 1;
    /**
     * Compared with the squared distance in pixels, so a move must exceed about 2.24 px to be
     * sent.
     */
    protected static final float CHANGE_THRESHOLD = 5;
    private Handler handler;
    private RobotInterface robotInterface;
    private ErrorHandler errorHandler = null;
    private ShapeDrawable ball = new ShapeDrawable(new OvalShape());
    private float sensitivity = 0;
    private float[] basis1, basis2;
    private Matrix matrix;
    private Path boundary = new Path();
    private Paint linePaint, bgPaint;
    private LinearLayout container;
    /**
     * Cleared by onDestroy and never set again, so a later init cannot restart the resend loop.
     */
    private boolean continueSending = true;
    private Runnable sendRegularly;

    protected abstract void sendCommands(float pParameter0, float pParameter1) throws IOException;

    public VectorSpaceInput(Context context) {
        super(context);
        float[] b1 = {1, 0};
        float[] b2 = {0, 1};
        setBasis(b1, b2);

        ball.getPaint().setColor(getResources().getColor(R.color.ball_color));
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.line_color));
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.input_bg));

        // The container holds this view and the seek bar. getView hands out the container, not
        // this view.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vs_input_layout, null);
        ViewGroup vg = (ViewGroup) container.findViewById(R.id.input_container);
        vg.addView(this);
        SeekBar sensitivitySeekBar = (SeekBar) container.findViewById(R.id.sensitivity_seekbar);

        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
                // A larger progress gives a smaller sensitivity, so the pad is drawn smaller and
                // the commands get larger.
                sensitivity = SENSITIVITY_PARAMETER / (pProgress + 1f);
                onSensitivityChanged();
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar pSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar pSeekBar) {
            }
        });
        // The direct onSensitivityChanged call rebuilds the geometry even when setProgress leaves
        // the value unchanged and fires no listener.
        sensitivitySeekBar.setProgress(INITIAL_PROGRESS);
        onSensitivityChanged();
    }

    public RobotInterface getRobotInterface() {
        return robotInterface;
    }

    public View getView() {
        return container;
    }

    public boolean hasView() {
        return true;
    }

    /**
     * Stores the basis vectors as (x, y) and the inverse of the matrix built from their entries,
     * which sendParameters applies to touch offsets. The arrays are kept by reference. The pixel
     * axes and boundary are recomputed only in onSensitivityChanged.
     */
    public void setBasis(float[] pB1, float[] pB2) {
        basis1 = pB1;
        basis2 = pB2;
        matrix = new Matrix(pB1[0], pB2[0], pB1[1], pB2[1]);
        matrix.invert();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filled boundary is drawn first, so the axes inside it stay visible. The ball is drawn
        // last.
        canvas.drawPath(boundary, bgPaint);
        // Each axis is drawn as a segment from the center minus its scaled basis vector to the
        // center plus it.
        canvas.drawLine(centerX + basis1X, centerY + basis1Y, centerX - basis1X, centerY - basis1Y, linePaint);
        canvas.drawLine(centerX + basis2X, centerY + basis2Y, centerX - basis2X, centerY - basis2Y, linePaint);
        // The bounds are a 20 px square around (x, y). At HIDEBALL this square lies outside the
        // canvas.
        ball.setBounds((int) (x - BALL_RADIUS), (int) (y - BALL_RADIUS), (int) (x + BALL_RADIUS), (int) (y + BALL_RADIUS));
        ball.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP stops the robot. Every other action, including ACTION_DOWN, is treated as
        // a position.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x = centerX;
            y = centerY;
            normedX = 0;
            normedY = 0;
            try {
                // stop is sent at once. After that the resend loop keeps sending the zero offset.
                robotInterface.stop();
                invalidate();
            } catch (IOException e) {
                Resources r = getResources();
                errorHandler.handleError(r.getString(R.string.stop_failed));
            }
            return false;
        } else {
            x = event.getX();
            y = event.getY();
            // A move from (100, 100) to (102, 101) has a squared distance of 5 and is not sent. A
            // move to (102, 102) gives 8 and is sent.
            if ((x - px) * (x - px) + (y - py) * (y - py) > CHANGE_THRESHOLD) {
                px = x;
                py = y;
                // With unit 200, a touch 100 px right of the center gives normedX 0.5. Screen y
                // grows downward, so a touch above the center gives a negative normedY.
                normedX = (x - centerX) / unit;
                normedY = (y - centerY) / unit;
                sendParameters();
            }
            invalidate();
            // Returning true keeps the gesture's later move and up events coming to this view.
            return true;
        }
    }

    /**
     * Called both from touches and from the resend loop, so it always works from the last stored
     * offset.
     */
    private void sendParameters() {
        float[] point = {normedX, normedY};
        point = matrix.apply(point);
        final float d = Math.max(Math.abs(point[0]), Math.abs(point[1]));
        // Only points outside the unit square are scaled, keeping their direction: (2, 0.5)
        // becomes (1, 0.25), while (0.4, -0.3) stays as it is.
        final float max = (d < 1) ? 1 : d;
        point[0] /= max;
        point[1] /= max;

        try {
            // This limits each value to 1 / sensitivity, about 0.68 at the initial 1.46.
            sendCommands(point[0] / sensitivity, point[1] / sensitivity);
        } catch (IOException e1) {
            Resources r = getResources();
            errorHandler.handleError(r.getString(R.string.command_failed));
        }

    }

    @Override
    public void init(RobotInterface pRobotInterface, ErrorHandler pErrorhandler) throws IOException {
        robotInterface = pRobotInterface;
        errorHandler = pErrorhandler;
        // The robot interface is initialized first. If it throws, the ball is not hidden and no
        // resend loop starts.
        pRobotInterface.init();
        x = HIDEBALL;
        y = HIDEBALL;
        normedX = 0;
        normedY = 0;
        // The no-argument Handler uses the calling thread's Looper, so init must run on a thread
        // that has one, and the resends run on that thread.
        handler = new Handler();
        sendRegularly = new Runnable() {
            @Override
            public void run() {
                if (continueSending) {
                    sendParameters();
                    // Reposts itself only while continueSending holds, so the chain ends at the
                    // first tick after onDestroy.
                    handler.postDelayed(sendRegularly, SEND_EVERY_MS);
                }
            }
        };
        handler.postDelayed(sendRegularly, SEND_EVERY_MS);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Integer halving: a 401 px wide view gets centerX 200.
        centerX = width / 2;
        centerY = height / 2;
        onSensitivityChanged();
    }


    protected void onSensitivityChanged() {
        final float halfAvailablePlace = Math.min(centerX, centerY);
        unit = sensitivity * halfAvailablePlace;
        // Caps the unit at the full smaller side. For a 400 x 600 view the half is 200: progress
        // 40 gives a unit of about 293, while progress 0 (sensitivity 60) would give 12000 and is
        // capped to 400.
        unit = Math.min(2 * halfAvailablePlace, unit);
        basis1X = basis1[0] * unit;
        basis1Y = basis1[1] * unit;
        basis2X = basis2[0] * unit;
        basis2Y = basis2[1] * unit;

        // The boundary is the parallelogram with corners at center ± basis1 ± basis2, where both
        // basis coordinates reach ±1.
        boundary = new Path();
        boundary.moveTo(centerX + basis1X + basis2X, centerY + basis1Y + basis2Y);
        boundary.lineTo(centerX - basis1X + basis2X, centerY - basis1Y + basis2Y);
        boundary.lineTo(centerX - basis1X - basis2X, centerY - basis1Y - basis2Y);
        boundary.lineTo(centerX + basis1X - basis2X, centerY + basis1Y - basis2Y);
        boundary.close();
        invalidate();
    }

    @Override
    public void onDestroy() {
        // Only the resend loop is stopped. The view and the robot interface are left as they are.
        continueSending = false;
    }
}
