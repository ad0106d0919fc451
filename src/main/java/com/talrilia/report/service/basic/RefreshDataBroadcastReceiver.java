/*
 * Receives the results that SystemBasicLocalDataService broadcasts and passes them on to a handler
 * object. onReceive reads the request ID, state, refresh flag and data list from the intent
 * extras, then calls the handler's public onDataRefeshHandle method through reflection. Both
 * setters must be called before a broadcast arrives, because the stored Activity and handler are
 * what get passed along. Any failure to find or run the handler method is logged, and nothing
 * reaches the caller.
 */
package com.talrilia.report.service.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrilia.report.com.ApplicationException;
import com.talrilia.report.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 *返回状态、数据、线程类别的广播接收器<br/>
 */
public class RefreshDataBroadcastReceiver extends BroadcastReceiver {

    /**
     * Passed unchanged as the first argument of the handler call; it may stay null if the setter
     * is never called.
     */
    private Activity activityObj=null;
    /**
     * Any object that has a public onDataRefeshHandle(Activity, int, int, ArrayList, boolean)
     * method, inherited or its own; no interface is required.
     */
    private Object eventHandleInterface=null;

    public void setActivityObj(Activity activityObj) {
        this.activityObj = activityObj;
    }

    public void setEventHandleInterface(Object eventHandleInterface) {
        this.eventHandleInterface = eventHandleInterface;
    }

    public void onReceive(Context context, Intent intent) {
        // Expects the extras that SystemBasicLocalDataService.sendBroadCast writes, under the keys
        // requestID, state, isRefresh and content.
        Bundle dataBundle = intent.getExtras();
        int requestID = dataBundle.getInt("requestID");
        int state = dataBundle.getInt("state");
        boolean isRefresh = dataBundle.getBoolean("isRefresh");
        ArrayList<?> dataList = (ArrayList<?>) dataBundle.getSerializable("content");
        LogUtils.d("BroadcastReceiver"+Integer.toHexString(requestID), "dataList is null "+(dataList==null));
        try {
            dataRefreshHandlerProxy(activityObj, requestID, state, dataList, isRefresh, eventHandleInterface);
        } catch (ApplicationException e) {
            LogUtils.e("dataRefreshHandlerProxy", e.getMessage());
        }
    }


    private void dataRefreshHandlerProxy(Activity activityObj, int id, int state, ArrayList<?> dataList, boolean isRefreshThread, Object eventHandlerObj) throws ApplicationException {
        try {
            String methodName = "onDataRefeshHandle";
            // getMethod needs exact parameter types, so a handler that declares List instead of
            // ArrayList, or Integer instead of int, is not found. The outer catch then logs a
            // NoSuchMethodException, or a NullPointerException when no handler is set.
            Method objMethod = eventHandlerObj.getClass().getMethod(methodName, new Class[] { android.app.Activity.class, int.class, int.class, ArrayList.class, boolean.class });
            try {
                // Exceptions thrown inside the handler arrive wrapped in an
                // InvocationTargetException; this catch prints and logs them so onReceive keeps
                // running.
                objMethod.invoke(eventHandlerObj, new Object[] {activityObj, id, state,dataList, isRefreshThread });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("dataRefreshHandlerProxy", e.getMessage());
            }
        } catch (Exception e) {
            LogUtils.e("dataRefreshHandlerProxy", e.getMessage());
        }
    }
}
