/*
 * A base Activity that connects each screen to a shared local data service and to a broadcast
 * channel for that instance. onCreate saves the app context and the current activity in
 * ResourceManagerUtils and makes this.toString() the instance's channel key. It can register a
 * RefreshDataBroadcastReceiver on that key, bind the service when the subclass is the main
 * activity, or reuse a service that is already bound. A DataPackage passed under "initRequest" is
 * queued in requestCache and sent through mHandler once a service is available. onResume and
 * onPause start and stop refresh for the key, and onDestroy removes the key, unregisters the
 * receiver and unbinds. Clicks reach the subclass's handler object by reflection, and progress
 * dialogs are tracked by flags so that closeDialog removes only dialogs it created.
 */
package com.talrilia.report.activity.basic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.talrilia.common.MisUserAnalysis;
import com.talrilia.report.com.ApplicationException;
import com.talrilia.report.com.CommonUtils;
import com.talrilia.report.com.ResourceManagerUtils;
import com.talrilia.report.com.data.request.DataPackage;
import com.talrilia.report.service.basic.RefreshDataBroadcastReceiver;
import com.talrilia.report.service.basic.SystemBasicLocalDataService;
import com.talrilia.report.util.LogUtils;
import com.talrilia.report.util.Utility;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

public abstract class SystemBasicActivity extends Activity {
	/**
	 * These dialog ids go to showDialog and closeDialog, and onCreateDialog maps each one to a
	 * ProgressDialog with its own message.
	 */
	public static final int Process_Dialog = 0;
	public static final int Syn_Dialog = 1;
	public static final int Share_Dialog = 2;//分享

	public static boolean isMainActive = false;//主Activity
	/**
	 * This is static and shared by all instances. ViceMainActivity sets it when a bind starts, and
	 * it is cleared when a main activity is created or when the vice-main instance unbinds.
	 */
	public static boolean isViceMainActivity = false;//副主Activity
	/**
	 * unbindService checks this flag for each instance, so a non-main activity releases the
	 * service only if it bound the service itself through ViceMainActivity.
	 */
	public boolean viceMainActivity=false;//副主Activity
	
	private Object eventInterfaceObj = null; // 事件实际承载对象

	public Object getEventHandlerInterface() {
		return this.eventInterfaceObj;
	}

	/**
	 * Set in onCreate to this.toString(), so each instance gets its own key. It is used as the
	 * broadcast action and as the key for every refresh and request call to the service.
	 */
	private String intentAction;//绑定对象ID
	private RefreshDataBroadcastReceiver dataRecevier;//广播接收者
	private SystemBasicLocalDataService localService;//服务
	/**
	 * Becomes true once a service reference exists, either from onServiceConnected or from
	 * ResourceManagerUtils. sendRequest and unbindService check it.
	 */
	private boolean hasBindService;//是否有服务标识
	/**
	 * Because it is static, one lock guards the request caches of all instances.
	 */
	private static final Object mLock = new Object();//线程锁
	private static final int SERVICE_OK = 1;//服务标识程
	private boolean isShowProcessDialog = false;//是否显示加载提示框标识
	private boolean isShowSynDialog = false;
	private boolean isShowShareDialog = false;

	/**
	 * onServiceConnected shares the service through ResourceManagerUtils so later activities can
	 * reuse it. It then posts SERVICE_OK so that requests queued before the connection get sent.
	 * On disconnect hasBindService keeps its value, so only the localService null check in
	 * sendRequest stops further sends.
	 */
	private ServiceConnection localConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName arg0, IBinder service) {//绑定服务
			localService = ((SystemBasicLocalDataService.LocalBinder) service).getService();
			hasBindService = true;
			ResourceManagerUtils.setLocalService(localService);//服务设置公用
			mHandler.sendEmptyMessage(SERVICE_OK);//发送消息处理
			LogUtils.d("onServiceConnected", "bind service to" + intentAction);
		}

		public void onServiceDisconnected(ComponentName arg0) {//解绑服务
			localService = null;
			LogUtils.d("onServiceDisconnected", "unbind service from" + intentAction);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set first so the subclass hooks called below can already use the resource
		// manager.
		ResourceManagerUtils.setAppContext(getApplicationContext());//资源管理器设置应用上下文
		ResourceManagerUtils.setActivity(this);//设置资源管理器

		try {
			// requestWindowFeature must run before the content view is set, and that happens later
			// in setViewsProperty.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题配置
			// Registration and every service call depend on this key, so it must be set before
			// them.
			this.intentAction = this.toString();
			this.eventInterfaceObj = setEventHandlerInterface();//设置实际承载对象
			// The receiver is handed getEventHandlerInterface(), so eventInterfaceObj has to be
			// set above first.
			if (isRegisterReceiver()) {
				registerDataRefreshBroadcast(); // 注册广播接收机
			}
			// Binding is asynchronous, so the service reference arrives later in
			// onServiceConnected, not here.
			if(isMainActivity()){
				isViceMainActivity = false;
				bindService();
			}
			// A non-main activity reuses the service that a main activity has shared. If none has
			// been shared yet, hasBindService stays false and queued requests wait.
			if (isNeedBindService()) {
				// 从资源管理器获取已绑定的服务
				localService = ResourceManagerUtils.getLocalService();
				if (localService != null) {
					hasBindService = true;
				}
			}
			
			LogUtils.d("SystemBasicActivity", "isNeedBindService11111==" + hasBindService);
			
			// This runs after the service lookup, so a request from the Intent can be sent at once
			// when the service is already there.
			getInitBundle();

			// 设置界面视图属性
			setViewsProperty();

		} catch (Exception e) {
			LogUtils.e(this.getClass().getSimpleName() + " OnCreate", e.getMessage());
		}
	}

	protected void onStart() {//开始
		super.onStart();
	}

	public void onResume() {//继续
		// 打开数据刷新通道;
		startRefresh();

		System.out.println("MisUserAnalysis:onResume:"+Utility.systemConnection);
		MisUserAnalysis.onResume(this, Utility.systemConnection, false);// 传入Context对象

		// 应用默认设置为当前的activity
		ResourceManagerUtils.setActivity(this);
		super.onResume();
	};

	public void onPause() {//暂停
		// 停止数据刷新通道;
		stopRefresh();
		
		System.out.println("MisUserAnalysis:onPause:"+Utility.systemConnection);
		MisUserAnalysis.onPause(this, Utility.systemConnection, false);// 传入Context对象

		super.onPause();
	};

	protected void onStop() {//停止
		super.onStop();
	}

	
	protected void onDestroy() {//销毁
			// 将request请求移除缓存
			removeFromRefreshCache();
			unregisterDataRefreshBroadcast();
			unbindService();
			super.onDestroy();
	};

	protected void onRestart() {//再次开始
		super.onRestart();
	};
	
	/**
	 * 事件代理控制
	 * 
	 * @param eventSource
	 * @param event
	 * @param eventArgs
	 * @param eventInterfaceObj
	 * @throws Exception
	 */
	protected final void eventHandlerProxy(View eventSource, String event, HashMap<String, Object> eventArgs,
			Object eventInterfaceObj) throws Exception {
		try {
			// Only a public method whose parameters are exactly (View, HashMap) matches. An error
			// in the lookup or in the called method is rethrown as a plain Exception that keeps
			// only the class.method name and the message.
			Method runMethod = eventInterfaceObj.getClass().getMethod(event, new Class[] { View.class, HashMap.class });
			runMethod.invoke(eventInterfaceObj, eventSource, eventArgs);
		} catch (Exception e) {
			throw new Exception(eventInterfaceObj.getClass().getName() + "." + event + " " + e.getMessage());
		}
	}

	/**
	 * 事件代理控制
	 * 
	 * @param eventSource
	 * @param eventArgs
	 * @param eventInterfaceObj
	 * @throws ApplicationException
	 */
	protected void eventHandlerProxy(View eventSource, HashMap eventArgs, Object eventInterfaceObj)
			throws ApplicationException {
		// A view without a tag throws here, outside the try. If the tag is "save" and
		// upperCaseString raises the character at index 0, the method name becomes onClickSave.
		// Lookup and invocation errors below are only logged, unlike in the four-argument
		// overload.
		String temp = eventSource.getTag().toString();// 一律以对象tag作为对应方法名称
		temp = CommonUtils.upperCaseString(temp, 0);
		temp = "onClick" + temp; // 定义方法名称为:onClick+tag
		LogUtils.d("eventHandlerProxy", "get Implement Method: " + temp);
		try {
			Method runMethod = eventInterfaceObj.getClass().getMethod(temp, new Class[] { View.class, HashMap.class });
			try {
				runMethod.invoke(eventInterfaceObj, eventSource, eventArgs);
			} catch (Exception e) {
				LogUtils.e("eventHandlerProxy", e.getMessage());
			}
		} catch (Exception e) {
			LogUtils.e("eventHandlerProxy", e.getMessage());
		}
	}

	private final void registerDataRefreshBroadcast() {//注册数据刷新下播
		IntentFilter filter = new IntentFilter();
		filter.addAction(this.intentAction);//添加对象
		this.dataRecevier = new RefreshDataBroadcastReceiver();//获取广播接收者
		this.dataRecevier.setActivityObj(this);//绑定当前对象到广播接收者
		this.dataRecevier.setEventHandleInterface(getEventHandlerInterface());//设置事件接口到广播接收者
		super.registerReceiver(this.dataRecevier, filter);
		LogUtils.d("registerBroadcast", "register broadcase recevier to " + this.intentAction);
	}

	private final void unregisterDataRefreshBroadcast() {//取消注册广播
		// dataRecevier stays null when isRegisterReceiver was false or onCreate failed before
		// registering, so that case is skipped here.
		if (isRegisterReceiver() && this.dataRecevier != null) {//如果注册标识成功，且广播接收者不为空取消注册广播接收者
			super.unregisterReceiver(this.dataRecevier);
			LogUtils.d("unRegisterBroadcast", "unregister broadcase recevier from " + this.intentAction);
		}
	}

	/**
	 * Returns false when binding did not start or threw an exception.
	 */
	private boolean bindService() {//绑定服务
		boolean isbind = false;
		try {
			Intent localIntent = new Intent(this, SystemBasicLocalDataService.class);//开启服务
			// The result only says whether binding started; the service arrives later in
			// onServiceConnected.
			isbind = bindService(localIntent, this.localConnection, Context.BIND_AUTO_CREATE);//绑定服务
			LogUtils.d("bindService", String.valueOf(this.isMainActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isbind;
	}

	private void unbindService() {//解绑服务
		try {
			// Only the instance that actually bound the service unbinds it. A main activity clears
			// the shared service so later screens do not reuse it after unbinding. A vice-main
			// instance resets both vice flags and leaves the shared reference in place.
			if (isNeedBindService() && this.hasBindService && (this.isMainActivity() || this.viceMainActivity)) {//需要绑定服务且有服务标识开启，且当前服务是主服务或者是副主服务的时候终止服务
				if(!this.viceMainActivity){
					ResourceManagerUtils.setLocalService(null);
				}else{
					isViceMainActivity = false;
					this.viceMainActivity = false;
				}
				unbindService(this.localConnection);//解绑服务
				this.hasBindService = false;//设置服务未开启标识
				LogUtils.d("unbindService", "unbindService from " + this.intentAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRefresh() {//停止刷新
		if (isRegisterReceiver() && localService != null) {//如果注册了广播接收者并且服务不为空
			this.localService.stopRefresh(this.intentAction);//停止刷新
		}
	}

	private void startRefresh() {//开始刷新
		// Refresh runs only while this instance has a receiver and a service reference, and it is
		// keyed by intentAction.
		if (isRegisterReceiver() && localService != null) {
			this.localService.startRefresh(this.intentAction);
		}
	}

	private void removeFromRefreshCache() {//从刷新缓存中移除
		if (isRegisterReceiver() && this.localService != null) {
			this.localService.removeFromRefreshCache(this.intentAction);
		}
	}

	protected DataPackage initRequest = null;

	/**
	 * Adding to the cache and the flush-and-clear in sendRequest both hold mLock, so a request
	 * added during a flush is not cleared without being sent.
	 */
	private final Vector<DataPackage> requestCache = new Vector<>();//请求缓存
	/*
	 * 跳转到下一个Activity
	 * 
	 * @param nextActivity 跳转到下一个Activity
	 * 
	 * @param exceptionInfo 传递给下一个Activity的请求参数
	 * 
	 * @param type 跳转类型
	 */
	public void moveNextActivity(Class<?> nextActivity, DataPackage exceptionInfo, int type) {//跳转下一Activity
		Intent intent = new Intent();
		// Classes are matched by simple name. For these two targets an existing instance is reused
		// and the activities above it are cleared.
		if (nextActivity.getSimpleName().equals("ExchangeRateActivity")
				|| nextActivity.getSimpleName().equals("Splash")) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		if (exceptionInfo != null) {
			Bundle bundle = new Bundle();
			// getInitBundle reads this same key, so the next activity queues the request and shows
			// the loading dialog.
			bundle.putSerializable("initRequest", exceptionInfo);
			intent.putExtras(bundle);
		}
		intent.setClass(this, nextActivity);//设置跳转内容标识
		startActivity(intent);//开启Activity
	}
	
	/*
	 * 跳转到下一个Activity
	 * 
	 * @param nextActivity 跳转到下一个Activity
	 * 
	 * @param exceptionInfo 传递给下一个Activity的参数
	 * 
	 * @param type 跳转类型
	 */
	public void moveNextActivityAddBundle(Class<?> nextActivity, Bundle exceptionInfo, int type) {//跳转下一Activity
		Intent intent = new Intent();
		// The whole bundle becomes the extras. The target sees an "initRequest" only if the bundle
		// holds a DataPackage under that key.
		intent.putExtras(exceptionInfo);
		intent.setClass(this, nextActivity);//设置跳转内容标识
		startActivity(intent);//开启Activity
	}

	public void moveNextActivity(Class<?> nextActivity, boolean boo, int type) {
		Intent intent = new Intent();
		if (nextActivity.getSimpleName().equals("GridActivity")) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		Bundle bundle = new Bundle();
		// The flag is passed under the key "boo".
		bundle.putBoolean("boo", boo);
		intent.putExtras(bundle);
		intent.setClass(this, nextActivity);
		startActivity(intent);
	}

	/**
	 * 得到跳转传递的参数
	 */
	public void getInitBundle() {//获取初始化束
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The value is cast to DataPackage, so a value of another type throws a
				// ClassCastException, which onCreate catches.
				this.initRequest = (DataPackage) bundle.getSerializable("initRequest");
				if (this.initRequest != null) {
					// 显示加载提示框
					super.showDialog(SystemBasicActivity.Process_Dialog);//显示加载提示框
					addRequestToRequestCache(this.initRequest);//添加请求到请求缓存数据包
				}
			}
		}
	}

	/**
	 * Works like the version without arguments but reads the given Intent instead of getIntent().
	 */
	public void getInitBundle(Intent intent) {//获取初始化束
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					this.initRequest = (DataPackage) bundle.getSerializable("initRequest");
					if (this.initRequest != null) {
						// 显示加载提示框
						super.showDialog(SystemBasicActivity.Process_Dialog);
						addRequestToRequestCache(this.initRequest);
					}
				}
			}
	}

	public String getInnerCode() {//获取系统码
		return innerCode;
	}

	/**
	 * A null request is ignored. With a service already known, SERVICE_OK is posted so the flush
	 * runs later on mHandler's thread, not inline. Otherwise the request waits for the message
	 * sent by onServiceConnected.
	 */
	public void addRequestToRequestCache(DataPackage request) {
		if (request != null) {
			synchronized (mLock) {
				this.requestCache.add(request);
			}
			if (this.hasBindService) {
				this.mHandler.sendEmptyMessage(SERVICE_OK);
			}
		}
	}

	/**
	 * The Handler is created when the activity is constructed, so it is tied to that thread's
	 * looper, and flushes run one at a time there.
	 */
	private final Handler mHandler = new Handler() {//定义处理类
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVICE_OK:
				sendRequest();//向服务端发送请求
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		// A finishing activity gets no dialog.
		if (this.isFinishing()) {
			return mDialog;
		}
		switch (id) {
		case Process_Dialog:
			// Managed dialogs are created once for each id until removeDialog is called.
			// closeDialog removes them, so the next showDialog builds a new dialog and sets the
			// flag again.
			this.isShowProcessDialog = true;
			mDialog = new ProgressDialog(this);
			((ProgressDialog) mDialog).setMessage("加载中，请稍候...");
			break;
		case Syn_Dialog:
			this.isShowSynDialog = true;
			mDialog = new ProgressDialog(this);
			((ProgressDialog) mDialog).setMessage("同步中，请稍候...");
			break;
		case Share_Dialog:
			this.isShowShareDialog = true;
			mDialog = new ProgressDialog(this);
			((ProgressDialog) mDialog).setMessage("分享中，请稍候...");
			break;
		default:
			mDialog = super.onCreateDialog(id);
			break;
		}
		return mDialog;
	}

	/**
	 * 关闭加载框
	 */
	public void closeDialog(int id) {//关闭加载框
		// Only the Process_Dialog, Syn_Dialog and Share_Dialog ids are handled here.
		if (this.isShowProcessDialog == true && id == Process_Dialog) {//如果显示加载框标识为true并且id为加载框id时关闭记载框
			this.removeDialog(id);
			isShowProcessDialog = false;
		} else if (this.isShowSynDialog == true && id == Syn_Dialog) {//如果同步标识为true并且id为加载框id时关闭记载框
			this.removeDialog(id);
			isShowSynDialog = false;
		} else if (this.isShowShareDialog == true && id == Share_Dialog) {
			this.removeDialog(id);
			isShowShareDialog = false;
		}
	}

	private void sendRequest() {//发送请求
		synchronized (mLock) {
			if (this.hasBindService && this.localService != null && !this.requestCache.isEmpty()) {//如果服务标识为true并且有请求
				// Without a connected service the requests wait until onServiceConnected. The
				// cache is emptied after one pass, null entries included.
				for (int ii = 0; ii < this.requestCache.size(); ii++) {
					DataPackage eachRequest = this.requestCache.get(ii);
					if (eachRequest != null) {
						this.localService.sendRequest(this.intentAction, eachRequest);
					}
				}
				this.requestCache.clear();//清除请求
			}
		}
	}

	/**
	 * 转存跳转页面
	 */
	public void splashMoveNextActivity() {//跳转下一个Activity
	};

	/**
	 * Called once in onCreate. The result is both the target of the reflective calls and the
	 * handler object given to the broadcast receiver.
	 */
	public abstract Object setEventHandlerInterface() throws ApplicationException;// 设置事件代理模块接口对象

	/**
	 * Checked again on resume, pause and destroy, so refresh and unregistering follow its value at
	 * each of those calls.
	 */
	public abstract boolean isRegisterReceiver(); // 是否启用数据主动刷新接收器

	public abstract String SetViewOnClickListener();// //视图控区 绑定视图及其事件

	public abstract void setViewsProperty();// 设置界面视图属性 写上属性的具体实现

	public String stockName = null;
	public String stockCode = null;
	public String innerCode = null;
	
	private int requestCommand = -1;
	private Class requestClass = null;
	

	public String getStockName() {
		return stockName;
	}

	public String getStockCode() {
		return stockCode;
	}
	
	public void setRequestParams(String stockCode, String stockName, String innerCode) {
	}

	public Class getRequestClass() {
		return requestClass;
	}

	public int getRequestCommand() {
		return requestCommand;
	}

	/**
	 * 是否需要绑定服务
	 */
	public abstract boolean isNeedBindService();

	/**
	 * 是否主Activity
	 */
	public abstract boolean isMainActivity();

	/**
	 * 设置为次主Activity
	 */
	public void ViceMainActivity() {
		// Acts only when no service is held. The bind is asynchronous, so the reference read next
		// is whatever ResourceManagerUtils holds right now and may still be null. A bind that has
		// started marks the instance as vice-main, so onDestroy unbinds it.
		try {
			if(this.localService==null||!this.hasBindService ){
				boolean isbind = bindService();
				this.localService = ResourceManagerUtils.getLocalService();
				if(isbind){
					viceMainActivity = true;
					isViceMainActivity = true;
				}
				if(this.localService!=null){
					this.hasBindService = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
