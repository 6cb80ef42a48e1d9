/*
 * Stand-in for the Cocos2d-x engine's helper: only the activity that the engine runs in.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper
{
    static Activity activity = null;

    public static Activity getActivity()
    {
        return activity;
    }
}
