package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

 /**
  * Thin wrapper over UMGameAgent. The static reporters use the activity returned by
  * GinRummyActivity.getContext().
  */
 public class UmengPlugin {
     private static final String TAG = "UmengPlugin";

     public void initUmeng(Context context){
         UMGameAgent.init(context);
     }

     /**
      * Pairs with onPause; both take the same context.
      */
     public void onResume(Context context) {
         UMGameAgent.onResume(context);
     }

     public void onPause(Context context) {
         UMGameAgent.onPause(context);
     }

    /**
     * 函数名称 : luaReportError
     * 功能描述 : 报告错误日志
     * 参数及返回值说明：
     * @param error 报告错误memo
     */
    public static void luaReportError(String error){
        Log.d(TAG, error);
        UMGameAgent.reportError(GinRummyActivity.getContext(), error);
    }

    /**
     * 函数名称 : reportCountHandler
     * 功能描述 : reportCountHandler
     * 参数及返回值说明：
     * @param eventId 被统计的eventId
     * @param key key值
     * @param value value值
     */
    public static void reportCountHandler(String eventId,String key,String value){
        // The map always holds exactly one key/value pair.
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        UMGameAgent.onEvent(GinRummyActivity.getContext(), eventId, map);
    }

    /**
     * 函数名称 : reportComputeHandler
     * 功能描述 : reportComputeHandler
     * 参数及返回值说明：
     * @param eventId 被统计的事件
     * @param key key 值
     * @param value value 值
     */
    public static void reportComputeHandler(String eventId,String key,String value){
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        // Every computed event reports the same fixed value, 120, whatever key and value are
        // passed.
        int du = 120;
        UMGameAgent.onEventValue(GinRummyActivity.getContext(), eventId, map, du);
    }

    /**
     * 函数名称 : killProcess
     * 功能描述 : 通知友盟进程即将结束
     */
    public static void killProcess(){
        UMGameAgent.onKillProcess(GinRummyActivity.getContext());
    }
 }
