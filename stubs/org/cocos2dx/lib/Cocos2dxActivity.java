/*
 * Stand-in for the Cocos2d-x engine's activity. The engine (its GL view, renderer and Lua VM)
 * is not part of this project; there is no GL thread here, so runOnGLThread runs the runnable
 * on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.activity = this;
    }

    public void runOnGLThread(Runnable runnable)
    {
        runOnUiThread(runnable);
    }
}
