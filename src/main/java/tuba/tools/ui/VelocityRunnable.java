/*
 * Posts a decaying velocity to a handler in a loop to drive a fling. Each pass sends the current
 * value, sleeps sqrt(step)*10 ms and moves velocity 100 closer to zero. The loop stops once the
 * value crosses zero or stop is called.
 */
package tuba.tools.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * This is the runnable responsible for generating animations
 *
 */
public class VelocityRunnable implements Runnable {
    private int initialStep = 2;
    private float velocity;

    private boolean stopped = false;
    private Handler handler;
    /**
     * Volatile, so a stop call from another thread ends the loop at its next check.
     */
    private volatile boolean running = true;

    public VelocityRunnable(Handler handler, float v) {
        this.handler = handler;
        this.velocity = v;
    }

    public void stop() {
        running = false;
        stopped = true;
    }

    @Override
    public void run() {
        int step = 1;

        while (running) {
            Message message = handler.obtainMessage();

            Bundle bundle = new Bundle();
            bundle.putFloat("velocity", velocity);
            message.setData(bundle);

            handler.sendMessage(message);

            // For example, 350 sends 350, 250, 150 and 50 with sleeps of about 10, 14, 17 and 20
            // ms, then becomes -50 and stops. A start of 0 takes the else branch, sends one 0 and
            // stops.
            if (velocity > 0) {
                try {
                    Thread.sleep((long) (Math.sqrt(step) * 10.0));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                velocity -= 100;

                if (velocity < 0)
                    running = false;

            } else {
                try {
                    Thread.sleep((long) (Math.sqrt(step) * 10.0));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                velocity += 100;

                if (velocity > 0)
                    running = false;
            }
            step += 1;
        }
    }
}
