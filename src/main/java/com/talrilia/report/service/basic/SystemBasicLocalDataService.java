/*
 * Runs network requests for bound clients in the same process and reports each result as a
 * broadcast on the caller's intent action. sendRequest starts one thread per DataPackage; the
 * thread calls Network.processPackage and then sendBroadCast with the decoded data. Packages
 * marked as needing refresh are kept per action in refreshCache, and a Timer re-sends that
 * action's packages every REFRESH_PERIOD with isRefresh set to true. refreshCache is changed under
 * mLock. The timer fields and isTimerRun are changed in the methods synchronized on the service.
 * Every bind also starts a background fetch of software update data.
 */
package com.talrilia.report.service.basic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.talrilia.report.R;
import com.talrilia.report.Report;
import com.talrilia.report.com.CommonUtils;
import com.talrilia.report.com.data.request.DataPackage;
import com.talrilia.report.com.data.request.SoftwareUpdate;
import com.talrilia.report.data.resolver.DataResolveInterface;
import com.talrilia.report.data.resolver.factory.DataResolveInterfaceFactory;
import com.talrilia.report.network.Network;
import com.talrilia.report.util.L;
import com.talrilia.report.util.LogUtils;
import com.talrilia.report.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 端内请求服务，启动单独线程处理服务请求 <br/>
 */
public class SystemBasicLocalDataService extends Service {
    //网络错误代码
    public static final int NETWORK_ERROR_TIMEOUT = -100; //链接超时
    public static final int NETWORK_ERROR_CONNECTEXCEPTION = -101;// 链接出错
    public static final int NETWORK_ERROR_OTHER = -102; //其它网络错误
    public static final int NETWORK_ERROR_UNKNOWNHOST = -103; //域名解析错误

    private static final int STOP_REFRESH = 1;

    /**
     * Period of the refresh timer in milliseconds; the first run comes one period after start.
     */
    private static final long REFRESH_PERIOD = 5000;
    
    /**
     * Static, so all instances share it. A request ID counts as exclusive when it is a key; the
     * values are never read here.
     */
    private static final HashMap<Integer, Integer> refreshExclude = new HashMap<Integer, Integer>();// 刷新排斥
    
    /**
     * 支持刷新的requestID缓存
     * 打开实时刷新的页面，加入对应的刷新缓存
     */
    private HashMap<String, ArrayList<DataPackage>> refreshCache;
    
    private RefreshTimerTask refreshTimerTask;// 刷新线程
    private Timer refreshTimer;// 刷新计时器  
    
    /**
     * Guards startRefresh and stopRefresh, both synchronized on the service, so that at most one
     * Timer and task exist at a time.
     */
    private volatile boolean isTimerRun;
    /**
     * Created lazily by getDataResolveInterface and then reused for every response.
     */
    private DataResolveInterface dataResolveInterface;
    /**
     * 同步锁
     */
    private final Object mLock = new Object();
    //支持Binder本地绑定的接口
    private final IBinder localBinder = new LocalBinder();
    /**
     * Lets clients in the same process reach the service object directly and call sendRequest and
     * the refresh methods.
     */
    public class LocalBinder extends Binder {
        public SystemBasicLocalDataService getService() {
            return SystemBasicLocalDataService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind starts its own update thread, so several binds mean several fetches.
        softupdate();
         
        return localBinder;
    }

    @Override
    public void onDestroy() {
        // Cancels the timer and drops the whole refresh cache before the service is torn down.
        stopTimer();

        super.onDestroy();
        super.stopSelf();
    }

    /**
     * A null package is ignored. The first response is sent by its own thread whatever happens
     * next; the cache steps that follow only decide which packages the timer repeats.
     */
    public void sendRequest(String intentAction, DataPackage requestPackage) {
        if (requestPackage != null) {
            new AsyncThread(intentAction, requestPackage, false).start();
            
            // 去除排斥的请求
            removeExcludeRequest(intentAction, requestPackage.getRequestID());
            if (requestPackage.isNeedRefresh()) {
                addToRefreshCache(intentAction, requestPackage);
            }
        }
    }
    
    
    /**
     * 广播发送消息
     * @param isRefreshThread  是否由刷新线程发送的广播
     */
    private void sendBroadCast(String intentAction, int id, int state, ArrayList<?> dataList, boolean isRefreshThread) {
        // The action chooses which registered receivers get the intent. The four bundle keys must
        // stay in step with RefreshDataBroadcastReceiver.onReceive.
        Intent intent = new Intent(intentAction);

        Bundle dataBundle = new Bundle();
        dataBundle.putInt("requestID", id);
        dataBundle.putInt("state", state);
        dataBundle.putBoolean("isRefresh", isRefreshThread);
        dataBundle.putSerializable("content", dataList);

        intent.putExtras(dataBundle);
        super.sendBroadcast(intent);
    }

    //获取转换对象接口
    public DataResolveInterface getDataResolveInterface() {
        // If the factory throws, the error is swallowed and null is returned; the next call tries
        // again.
        if (dataResolveInterface == null) {
            try {
                dataResolveInterface = (DataResolveInterface) DataResolveInterfaceFactory.getConverterInterface();
            } catch (Exception e) {

            }
        }
        return dataResolveInterface;
    }

    /**
     * 启动计时器：缓存中有对应数据时才创建计时器和刷新任务
     * 
     * @param intentAction
     */
    public synchronized void startRefresh(String intentAction) {
        //第一次启动定时器,如果Cache为空不执行刷新操作
        if (!isTimerRun && refreshCache != null && !refreshCache.isEmpty() && refreshCache.containsKey(intentAction)) {
            // Only one timer runs, tied to the action that started it. If page A starts refresh
            // and page B later adds packages, B's packages are not repeated until the timer is
            // stopped and started again for B.
            refreshTimer = new Timer();
            
            refreshTimerTask = new RefreshTimerTask(intentAction);
            refreshTimer.schedule(refreshTimerTask, REFRESH_PERIOD, REFRESH_PERIOD);
            
            isTimerRun = true;

            LogUtils.i("开始刷新", "start refresh "+intentAction);
        }
    }

    /**
     * 停止计时器
     * @param intentAction
     */
    public synchronized void stopRefresh(String intentAction) {
        // intentAction is used only for the log, so this stops whichever action's timer is
        // running. A cancelled Timer cannot be scheduled again, which is why startRefresh builds a
        // new one each time.
        if (isTimerRun) {
            // 取消定时器任务
            if (refreshTimer != null)
                refreshTimer.cancel();
            if (refreshTimerTask != null)
                refreshTimerTask.cancel();
            isTimerRun = false;

            LogUtils.i("停止刷新", "stop refresh "+intentAction);
        }
    }

    /**
     * Unlike stopRefresh, this also nulls the timer fields and discards the cache, so a later
     * addToRefreshCache starts from a new map.
     */
    private synchronized void stopTimer() {
        // 取消定时器
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            }
            if (refreshTimerTask != null) {
                refreshTimerTask.cancel();
                refreshTimerTask = null;
            }
            if (refreshCache != null) {
                refreshCache.clear();
                refreshCache = null;
            }
             isTimerRun = false;

        LogUtils.d("Destroy Timer", "......................");
    }

    /**
     * 生命周期结束，清理消息列表
     * 
     * @param intentAction
     */
    public void removeFromRefreshCache(String intentAction) {
        // The timer is left running; on its next tick the task finds no list for this action and
        // does nothing.
        if (refreshCache != null && !refreshCache.isEmpty() && refreshCache.containsKey(intentAction)) {
            synchronized (mLock) {
                refreshCache.remove(intentAction);
                LogUtils.i("取消缓存", "Clear "+intentAction+" refreshCache");
                }
            }
    }
    
    /**
     * Keeps at most one package per request ID per action. Adding ID 0x10 twice leaves only the
     * newer 0x10 package, placed at the end of the list. Afterwards startRefresh is called outside
     * mLock, so the first refreshable request for an action also starts the timer.
     */
    private void addToRefreshCache(String intentAction, DataPackage requestPackage) {
        synchronized (mLock) {
            if (refreshCache == null) {
                refreshCache = new HashMap<String, ArrayList<DataPackage>>();
            }

            // When the map is empty, the result is the same as the else branch with no list found;
            // both leave a one-element list.
            if (refreshCache.isEmpty()) {
                ArrayList<DataPackage> packageList = new ArrayList<DataPackage>();
                packageList.add(requestPackage);
                refreshCache.put(intentAction, packageList);

                LogUtils.i("刷新缓存为空", "add 0x"+Integer.toHexString(requestPackage.getRequestID())+" to "+intentAction);
            } else {
                ArrayList<DataPackage> packageList = refreshCache.get(intentAction);
                if (packageList != null) {
                    for (int ii = 0; ii < packageList.size(); ii++) {
                        DataPackage pack = packageList.get(ii);
                        if (pack.getRequestID() == requestPackage.getRequestID()) {
                            packageList.remove(ii);
                            LogUtils.i("删除刷新缓存中旧请求", Integer.toHexString(requestPackage.getRequestID())+" to "+intentAction);
                            break;
                        }
                    }
                } else {
                    packageList = new ArrayList<DataPackage>();
                }
                packageList.add(requestPackage);
                refreshCache.put(intentAction, packageList);

                LogUtils.i("刷新缓存有数据", "add 0x"+Integer.toHexString(requestPackage.getRequestID())+" to "+intentAction);
            }

        }
        startRefresh(intentAction);
    }

    /**
     * 去除排斥的请求,不同列表间的请求不去除
     * 
     * @param requestID
     */
    private void removeExcludeRequest(String intentAction, int requestID) {
        // isTimerRun is volatile, so this early exit is read without taking a lock.
        if (!isTimerRun)
            return;
        synchronized (mLock) {
            if (refreshCache == null || refreshCache.isEmpty() || !refreshCache.containsKey(intentAction))
                return;
            boolean isExcludeRequest = refreshExclude.containsKey(requestID);
            // Only one cached package is dropped because of the break. Example: the list is [0x01,
            // 0x02 exclusive] and 0x03 (exclusive) arrives, so 0x02 is removed. If 0x03 needs
            // refresh, the list becomes [0x01, 0x03].
            if (isExcludeRequest) {
                ArrayList<DataPackage> requestList = refreshCache.get(intentAction);
                int size = requestList.size();
                for (int ii = 0; ii < size; ii++) {
                    DataPackage pack = requestList.get(ii);
                    if (refreshExclude.containsKey(pack.getRequestID())) {
                        requestList.remove(ii);

                        LogUtils.i("删除刷新缓存中的排斥请求", Integer.toHexString(requestID)+" to "+intentAction);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Removes every package whose ID matches any of the given IDs. The ii-- after a removal makes
     * the loop look again at the element that moved into that slot.
     */
    private void removeList(ArrayList<DataPackage> requestList, int ...requestCommand){
        for (int ii = 0; ii < requestList.size(); ii++) {
            DataPackage pack = requestList.get(ii);
            for(int requestID:requestCommand){
                if(pack.getRequestID()==requestID){
                    requestList.remove(ii--);
                    break;
                }
            }     
        }
    }

    /**
     * Removes only the first package whose ID matches.
     */
    private void removeList(ArrayList<DataPackage> requestList, int requestCommand){
        for (int ii = 0; ii < requestList.size(); ii++) {
            DataPackage pack = requestList.get(ii);
                if(pack.getRequestID()==requestCommand){
                    requestList.remove(ii);
                    break;
                }
        }
    }

    /**
     * 执行网络请求线程
     */
    class AsyncThread extends Thread {
        DataPackage dataPackage;

        String intentAction;

        /**
         * True only for threads started by RefreshTimerTask; it travels to receivers as the
         * isRefresh extra.
         */
        boolean isRefreshThread = false;

        public AsyncThread(String intentAction, DataPackage dataPackage, boolean isRefreshThread) {
            this.intentAction = intentAction;
            this.dataPackage = dataPackage;
            this.isRefreshThread = isRefreshThread;
        }

        @Override
        public void run() {
            try {
                // processPackage fills the state and data into the same DataPackage object, so
                // repeated refresh runs reuse and overwrite the cached package.
                Network.processPackage(dataPackage);
                // A state of 1 from any response, first or refreshed, stops the refresh timer.
                if (dataPackage.getState() == 1) {
                    stopRefresh(intentAction);
                    LogUtils.d("停盘", "停止刷新");
                }
            } catch (Exception e) {
                LogUtils.e("Network", e.getMessage()+" requestID 0x"+Integer.toHexString(dataPackage.getRequestID()));
            } 

            // Runs even after an exception, so receivers always get a broadcast carrying whatever
            // state the package holds.
            sendBroadCast(intentAction, dataPackage.getRequestID(), dataPackage.getState(), getDataResolveInterface().getData(dataPackage),
                    isRefreshThread);
        }

    }

    private class RefreshTimerTask extends TimerTask {
        private String intentAction;

        public RefreshTimerTask(String intentAction) {
            this.intentAction = intentAction;
        }
        @Override
        public void run() {
            // Cheap checks made before the lock, so a stopped timer or an empty cache costs
            // nothing per tick.
            if (!isTimerRun || refreshCache == null || refreshCache.isEmpty()){
                return;
            }

            synchronized (mLock) {
                ArrayList<DataPackage> refreshPack = refreshCache.get(intentAction);
                if (refreshPack != null) {
                    for (int ii = 0; ii < refreshPack.size(); ii++) {
                        // Starts one thread per package on each tick without waiting for them. If
                        // a request takes longer than REFRESH_PERIOD, the next tick's threads
                        // overlap with it.
                        new AsyncThread(intentAction, refreshPack.get(ii), true).start();
                        }
                    }
                }
            }
    }

    /**
     * 获取软件更新数据
     */
    private void softupdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("service softupdate ", "start....");
                // The update fetch is skipped entirely when Report.ishasNet is false at that
                // moment.
                if(Report.ishasNet){
                    String responseData = null;
                    SoftwareUpdate su = new SoftwareUpdate(R.string.COMMAND_SOFT_UPDATE);
                    // Any failure is swallowed, so responseData may remain null and is then only
                    // logged.
                    try{
                        Network.processPackage(su);
                        responseData = String.valueOf(su.getData());
                        
                        L.i("responseData:"+responseData);
                    }catch(Exception e){}

                    LogUtils.d("service softupdate ", responseData);
                    // The response is stored only when CommonUtils.isNull rejects it.
                    if(!CommonUtils.isNull(responseData)){
                        Utility.saveSoftUpdateData(getApplicationContext(), responseData);
                    }

                }
                LogUtils.d("service softupdate ", "end....");

            }
        }).start();
        
    }


}
