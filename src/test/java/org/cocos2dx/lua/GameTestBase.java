package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts GinRummyActivity as Android does; what reached Lua is read from the bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
    protected ActivityController<GinRummyActivity> controller;
    protected GinRummyActivity activity;

    @Before
    public void startActivity()
    {
        controller = Robolectric.buildActivity(GinRummyActivity.class).setup();
        activity = controller.get();
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    /** What reached Lua, without the releases of callbacks. */
    protected static List<String> luaCalls()
    {
        List<String> calls = new ArrayList<String>();
        for (String call : Cocos2dxLuaJavaBridge.calls)
        {
            if (call.startsWith("call "))
            {
                calls.add(call);
            }
        }
        return calls;
    }

    protected static void idleMain()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what was posted to the background thread (delays included), then the GL thread. */
    protected static void runPosted()
    {
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread instanceof HandlerThread && thread.getName().equals("Cocos2dxBGThread"))
            {
                shadowOf(((HandlerThread) thread).getLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        idleMain();
    }
}
