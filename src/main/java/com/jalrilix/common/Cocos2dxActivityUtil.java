package com.jalrilix.common;

import android.os.Handler;
import android.os.HandlerThread;

import org.cocos2dx.lua.GinRummyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the Java side runs its work: one background thread, in order; the activity's resumed
 * state, for answers to Lua; and the engine's GL thread.
 */
public class Cocos2dxActivityUtil
{
    private static Handler bgHandler = null;
    private static boolean resumed = false;
    private static final List<Runnable> resumedRunnables = new ArrayList<Runnable>();

    private static synchronized Handler getBGHandler()
    {
        if (bgHandler == null)
        {
            HandlerThread thread = new HandlerThread("Cocos2dxBGThread");
            thread.start();
            bgHandler = new Handler(thread.getLooper());
        }
        return bgHandler;
    }

    public static void runOnBGThread(Runnable runnable)
    {
        getBGHandler().post(runnable);
    }

    public static void runOnBGThreadDelay(Runnable runnable, long delayMillis)
    {
        getBGHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once while GinRummyActivity is resumed; otherwise holds the runnable until the
     * next onResume.
     */
    public static void runOnResumed(Runnable runnable)
    {
        synchronized (resumedRunnables)
        {
            if (!resumed)
            {
                resumedRunnables.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public static void runOnGLThread(Runnable runnable)
    {
        GinRummyActivity.getContext().runOnGLThread(runnable);
    }

    public static void onResume()
    {
        List<Runnable> held;
        synchronized (resumedRunnables)
        {
            resumed = true;
            held = new ArrayList<Runnable>(resumedRunnables);
            resumedRunnables.clear();
        }
        for (Runnable runnable : held)
        {
            runnable.run();
        }
    }

    public static void onPause()
    {
        synchronized (resumedRunnables)
        {
            resumed = false;
        }
    }
}
