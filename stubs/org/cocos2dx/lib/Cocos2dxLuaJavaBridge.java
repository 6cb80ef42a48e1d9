/*
 * Stand-in for the Cocos2d-x engine's Lua bridge. There is no Lua VM here, so each call that
 * would reach Lua is kept in calls, in order, for a run or a test to read:
 * "call <id> <value>" and "release <id>".
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge
{
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value)
    {
        Log.d(TAG, "call " + luaFunctionId + " " + value);
        calls.add("call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId)
    {
        calls.add("release " + luaFunctionId);
        return 0;
    }
}
