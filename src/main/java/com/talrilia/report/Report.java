/*
 * Runs a single-WebView report browser with four bottom tabs, each loading a URL from string
 * resources. Navigation depth is counted in current by the history callback and the back button,
 * back key and tab clicks, and it drives back-button visibility and process exit. Load failures
 * hide the page behind a refresh icon and go through timed background threads that post codes 1 to
 * 4 to msgHandler, which does the UI work. After each page finishes, a JavaScript prompt returns
 * the page body, which is parsed into a title and content in urlTitleMap for sharing through
 * WeiXinUtils. At startup with a network, an update check may open a download dialog.
 */
package com.talrilia.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.report.activity.basic.PopGridView;
import com.talrilia.report.activity.basic.SystemBasicActivity;
import com.talrilia.report.com.ApplicationDialogUtils;
import com.talrilia.report.com.ApplicationException;
import com.talrilia.report.com.CommonUtils;
import com.talrilia.report.network.CheckNetwork;
import com.talrilia.report.util.L;
import com.talrilia.report.util.MyHandler;
import com.talrilia.report.util.ToastBasic;
import com.talrilia.report.util.Utility;
import com.talrilia.report.weixin.WeiXinUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Report extends SystemBasicActivity {
	private WebView webview;
	private Button btn_back;
	private ImageView btn_dp, btn_hy, btn_cl, btn_ss;
	private TextView tv_back, tv_btnDp, tv_btnHy, tv_btnCl, tv_btnSs;
	private LinearLayout btmnav;
	private String countedFailUrl = "";
	private String failUrl = "";
	/**
	 * current is the count of pages visited since the last tab click: history updates add one,
	 * back steps take one away, and the back button is hidden again at zero.
	 */
	private int progress, current;
	private ImageView refreshImageView;
	/**
	 * Set by the retry thread in checkCurrentNet and cleared by the thread that message 2 starts,
	 * so each retry asks for at most one delayed re-show of the page.
	 */
	private boolean threadFlag;
	/**
	 * Holds "url" from onPageFinished and "title"/"content" from Handler.show; the share listener
	 * reads all three, and the last two stay null until the prompt callback arrives.
	 */
	public Map<String,String> urlTitleMap=new HashMap<String, String>();
	private Timer timer;
	private Button share;
	public static IWXAPI api;
	private PopGridView popGridView;
	private LinearLayout container;
	
	/**
	 * Static, so the last network result outlives this instance; it is written both on the UI
	 * thread by checkNet and from a background thread after a load error.
	 */
	public static boolean ishasNet, isCheckNetwork = true;
	public static boolean isInit = false;
	private boolean isSend;
	private String updateUrl;
	/**
	 * Message codes: 1 shows the update dialog with the bundled names, 2 ends the progress dialog
	 * and may schedule code 3 after five seconds, 3 shows the page or the refresh icon by
	 * ishasNet, 4 reloads failUrl.
	 */
	MyHandler msgHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {// 处理消息，可以更新界面
			try {
				switch (msg.what) {
				case 1:
					Bundle b = msg.getData();
					String VersionName = b.getString("VersionName");
					String VersionCode = b.getString("VersionCode");
					Utility.isAvaiableSpace(Report.this);
					dialog(VersionName, VersionCode);
					break;
				case 2:
					System.out.println("2");
					if(timer!=null){
						timer.cancel();
						timer=null;
					}
					
					closeDialog(Process_Dialog);
					// threadFlag is true only after a retry from checkCurrentNet, so a plain tab
					// click with no network closes the dialog without scheduling code 3.
					if (ishasNet && threadFlag) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									threadFlag = false;
									Thread.sleep(5000);
									System.out.println("run");
									Message m = new Message();
									m.what = 3;
									msgHandler.sendMessage(m);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					break;
				
				case 3:
					setWebViewVisible(ishasNet);
					System.out.println("3");
					break;

				case 4:
						webview.loadUrl(failUrl);
					System.out.println("4");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Confirming the update dismisses the dialog, deletes earlier downloaded APK files on a
	 * background thread and starts the download of updateUrl, which checkUpdate set before posting
	 * message 1.
	 */
	public DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			removeOldApk();
			ApplicationDialogUtils dialogUtils = new ApplicationDialogUtils();
			dialogUtils.showDownLoadProgressDialog(Report.this, updateUrl);
		}
	};

	public DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	/**
	 * Counts delayed reloads since the last error or history update; checkCurrentNet stops
	 * scheduling at 2.
	 */
	private int retryCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
        WeiXinUtils.regToWeiXin(this);
        container = (LinearLayout) findViewById(R.id.newsDetailContainer);
        
		try {

			// Takes at most the first three characters of the release string, e.g. "4.4.2" gives
			// "4.4", parsed as 4.4 and so at least 4.0; a prefix that is not a number is caught
			// below and StrictMode is left off.
			String sdkint = Build.VERSION.RELEASE.substring(0,
					Math.min(3, Build.VERSION.RELEASE.length())).trim();
			try {
				float fv = Float.valueOf(sdkint);
				L.i("fv:" + fv);
				if (fv >= 4.0f) { // android 4.0以上版本处理
					StrictMode
							.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
									.detectDiskReads().detectDiskWrites()
									.detectNetwork()
									.penaltyLog().build());
					// penaltyDeath ends the process on a detected leaked SQLite object, not only
					// logs it.
					StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
							.detectLeakedSqlLiteObjects().penaltyLog()
							.penaltyDeath().build());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			PackageManager manager = this.getPackageManager();
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// The channel from manifest metadata is stored with spaces removed; if the package
			// lookup fails, the channel and version fields in Utility are left as they were.
			Utility.CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
			Utility.CHANNEL = Utility.CHANNEL.replace(" ", "");
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			Utility.VERSIONNAME = info.versionName;
			Utility.VERSIONCODE = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		refreshImageView = (ImageView) findViewById(R.id.iv_refresh);
		refreshImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				checkCurrentNet();
			}
		});
		webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		btmnav = (LinearLayout) findViewById(R.id.btmnav);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Utility.systemWidth = dm.widthPixels;
		// The nav bar keeps an 800:133 ratio to screen width; e.g. 720 px wide gives 720*133/800 =
		// 119 px tall after integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utility.systemWidth,
				(Utility.systemWidth * 133 / 800));
		btmnav.setLayoutParams(params);
		tv_btnDp = (TextView) findViewById(R.id.tv_btnDp);
		tv_btnHy = (TextView) findViewById(R.id.tv_btnHy);
		tv_btnCl = (TextView) findViewById(R.id.tv_btnCl);
		tv_btnSs = (TextView) findViewById(R.id.tv_btnSs);
		btn_dp = (ImageView) findViewById(R.id.btnDp);
		btn_hy = (ImageView) findViewById(R.id.btnHy);
		btn_cl = (ImageView) findViewById(R.id.btnCl);
		btn_ss = (ImageView) findViewById(R.id.btnSs);
		btn_back = (Button) findViewById(R.id.btnBack);
		tv_back = (TextView) findViewById(R.id.tv_back);
		share = (Button) findViewById(R.id.share);
		if (!Utility.isShareShow) {
			share.setVisibility(View.GONE);
		} else {
			share.setVisibility(View.VISIBLE);
		}
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onShareAction();
			}
		});
		changeMenu(0);
		checkNet();
		webview.loadUrl(getString(R.string.dp_url));
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				System.out.println("should" + url);

				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				
				// The prompt's message "handler" is matched in onJsPrompt, which receives the body
				// HTML as the default value.
				view.loadUrl("javascript:prompt('handler', document.body.innerHTML);");
				super.onPageFinished(view, url);
				//分享模块添加
				if(!urlTitleMap.isEmpty())urlTitleMap.clear();
				urlTitleMap.put("url", url);
				
			}
			
			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg,
					Message continueMsg) {
				super.onTooManyRedirects(view, cancelMsg, continueMsg);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
				setWebViewVisible(false);
				// The failing URL is kept so that checkCurrentNet can reload it through message 4.
				// Resetting retryCount gives that URL two new retries.
				failUrl = failingUrl;
				retryCount = 0;
				ToastBasic.showMessage(Report.this,
						getString(R.string.networkInfo));

				System.out.println("Error:" + failingUrl);
				// countedFailUrl holds the last failing URL counted in current. Repeat failures of
				// the same URL, and failures of ".php" URLs, do not advance current and do not show
				// the share button.
				if (!countedFailUrl.equals(failingUrl) && !failingUrl.endsWith(".php")) {

					countedFailUrl = failingUrl;
					btn_back.setVisibility(View.VISIBLE);
					share.setVisibility(View.VISIBLE);
					current++;
				} else {
					share.setVisibility(View.GONE);
				}

				// The network state is checked again off the UI thread, so a later checkCurrentNet
				// or tab click sees the updated ishasNet.
				new Thread(new Runnable() {
					@Override
					public void run() {

						ishasNet = Utility.CheckNetwork(Report.this);

					}
				}).start();
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				System.out.println("doUpdateVisitedHistory:" + url);
				// A history update means a page loaded, so the retry budget for the next failure
				// starts over.
				retryCount = 0;
				if (!url.endsWith(".png")) {

					setWebViewVisible(true);

				}
				// ".php" and ".png" pages are not counted in current and hide share; all other
				// pages show back and count one step.
				if (url.endsWith(".php") || url.endsWith(".png")) {
					share.setVisibility(View.INVISIBLE);
				} else {
					btn_back.setVisibility(View.VISIBLE);

					if (tv_back.getText().equals("研报搜索"))
						share.setVisibility(View.INVISIBLE);
					else
						share.setVisibility(View.VISIBLE);

					current++;
				}
				// 搜索详情分享隐藏处理
				if(url.contains("page")){
					share.setVisibility(View.INVISIBLE);
				}
				// At the first history entry there is nothing to go back to, so this overrides the
				// visibility set above.
				if (!webview.canGoBack()) {
					btn_back.setVisibility(View.INVISIBLE);
					share.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				super.onFormResubmission(view, dontResend, resend);
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm,
					String account, String args) {
				super.onReceivedLoginRequest(view, realm, account, args);
				System.out.println("onReceivedLoginRequest");
			}

		});
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

				System.out.println(consoleMessage.toString());
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Returning true after confirm means no prompt dialog is shown; other prompts go
				// to the default handling.
				if ("handler".equals(message)) {
					if (defaultValue != null) {
						new Handler().show(defaultValue);
					}
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			

		});
		// Each tab resets current to zero, redraws the menu, shows the progress dialog when
		// offline, loads its resource URL and records an analytics event.
		btn_dp.setOnClickListener(new View.OnClickListener() { // 公司
					public void onClick(View arg0) {
						current = 0;
						changeMenu(0);
						if (!ishasNet) // 网络未连接，显示进度条并刷新网页
							timerPb();
						webview.loadUrl(getString(R.string.dp_url));

						try{
						MobclickAgent.onEvent(Report.this, getString(R.string.OnClickModuleType), "公司");
						}catch(Exception ex){}
					}
				});
		btn_hy.setOnClickListener(new View.OnClickListener() { // 行业
					public void onClick(View arg0) {
						current = 0;
						changeMenu(1);
						if (!ishasNet)
							timerPb();

						webview.loadUrl(getString(R.string.hy_url));
						try{
						MobclickAgent.onEvent(Report.this, getString(R.string.OnClickModuleType), "行业");
						}catch(Exception ex){}

					}
				});
		btn_cl.setOnClickListener(new View.OnClickListener() { // 策略
					public void onClick(View arg0) {
						current = 0;
						changeMenu(2);
						if (!ishasNet)
							timerPb();

						webview.loadUrl(getString(R.string.cl_url));
						MobclickAgent.onEvent(Report.this, getString(R.string.OnClickModuleType), "策略");

					}
				});
		btn_ss.setOnClickListener(new View.OnClickListener() { // 搜索
					public void onClick(View arg0) {
						current = 0;

						changeMenu(3);
						if (!ishasNet)
							timerPb();

						webview.loadUrl(getString(R.string.ss_url));
						MobclickAgent.onEvent(Report.this, getString(R.string.OnClickModuleType), "搜索");
					}
				});
		btn_back.setOnClickListener(new View.OnClickListener() { // 返回上一页按钮，注：非返回键
					public void onClick(View v) {

						if (webview.canGoBack()) {
							// Decrementing before goBack keeps current equal to the remaining
							// counted pages, so the button hides when the count reaches zero.
							current--;
							if (current == 0) {
								btn_back.setVisibility(View.INVISIBLE);
							}
							System.out.println("current:" + current);
							webview.goBack();
						} else {

							btn_back.setVisibility(View.INVISIBLE);

						}
					}
				});

		// ishasNet here is the result of checkNet earlier in onCreate; the connection monitor is
		// started on its own thread only while Utility.systemConnection is -1.
		if (ishasNet) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(Utility.systemConnection==-1){
					CheckNetwork cnw = new CheckNetwork();
					cnw.startCheckNetwork();
					}
				}
			}).start();
			checkUpdate();
			
		}
		try{
		MobclickAgent.onEvent(this, getString(R.string.OnClickModuleType), "默认");
		}catch(Exception ex){}

		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		// 获取屏幕的高和宽
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();
		System.out.println(screenHeight + ":" + screenWidth);
	}

	

	/**
	 * Each failure allows at most two delayed reloads, because retryCount is reset on error and on
	 * each history update. The page is hidden and the progress dialog is shown whether or not a
	 * retry was scheduled.
	 */
	void checkCurrentNet() {
		// Refreshing the network state first decides between scheduling a reload and showing the
		// offline toast.
		isSend = false;
		checkNet();
		if (ishasNet) {

			if (retryCount < 2) {
				retryCount++;
				// After three seconds this marks a retry in threadFlag and posts code 4, which
				// reloads failUrl on the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							threadFlag = true;
							Message m = new Message();
							m.what = 4;
							msgHandler.sendMessage(m);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			ToastBasic.showMessage(Report.this, getString(R.string.networkInfo));

		}
		webview.setVisibility(View.GONE);
		refreshImageView.setVisibility(View.VISIBLE);
		timerPb();

	}
	/**
	 * Receives the body HTML from the JS prompt and stores the parsed title and content for the
	 * share popup.
	 */
	class Handler{
		public void show(String data){
			
			
			String title=splitTitle(data);
			String content=splitContent(data);
			urlTitleMap.put("title", title);
			urlTitleMap.put("content", content);
			
		}
	}
	
	//研报页面title分享处理

	public String splitTitle(String data){
			
		
			Pattern p = Pattern.compile("<div class=\"titc\">(.*)</div>");
			Matcher m = p.matcher(data);
			
			StringBuffer sb=new StringBuffer();
			while(m.find()){
				sb.append(m.group(1));
				sb.append("___"); 
			}
				
			String title=sb.toString().split("___")[0];
	
			return title;
		}
	//研报页面content分享处理
	public String splitContent(String data){
			String a = null;
			if(data.contains("<div class=\"slipcont\">")){
				
				 a=data.substring(data.indexOf("<div class=\"slipcont\">")).split("</div>")[0].trim()
									.replace("<br />", "").replace("<div class=\"slipcont\">", "").
									replace(" ", "").replace("<br>", "").replace("\n", "").replace("\t", "")
									;
			
				Log.i("Report", a);
			}
			return a;
		}
	
	/**
	 * Two calls close together start two sleeping threads, so message 2 is handled twice; its
	 * timer check allows that.
	 */
	void timerPb() {
		System.out.println("pb");
		
		showDialog(Process_Dialog);

		// timer is kept in a field so that message 2 can cancel it; an earlier one still
		// running is cancelled here. About one second later, message 2 closes Process_Dialog.
		if (timer != null)
			timer.cancel();
		timer = new Timer(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Message m = new Message();
					m.what = 2;

					msgHandler.sendMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * changeMenu(int currentMenuID)<br>
	 * Methods for change the img and text's color of choose menu
	 * 
	 * @param currentMenuID
	 *            chosen menu ID
	 */
	void changeMenu(int currentMenuID) { // 改变菜单选择时的背景图与文字颜色

		btn_dp.setImageDrawable(getResources().getDrawable(R.drawable.company));
		btn_hy.setImageDrawable(getResources().getDrawable(R.drawable.industry));
		btn_cl.setImageDrawable(getResources().getDrawable(R.drawable.strategy));
		btn_ss.setImageDrawable(getResources().getDrawable(R.drawable.search));

		btn_back.setVisibility(View.INVISIBLE);

		switch (currentMenuID) {
		case 0:
			btn_dp.setImageDrawable(getResources().getDrawable(
					R.drawable.companypress));
			tv_back.setText(R.string.menu_company);
			tv_btnDp.setTextColor(Color.parseColor("#FFFFFF"));
			tv_btnHy.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnCl.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnSs.setTextColor(Color.parseColor("#a8a7a7"));

			break;
		case 1:
			btn_hy.setImageDrawable(getResources().getDrawable(
					R.drawable.industrypress));
			tv_back.setText(R.string.menu_industry);
			tv_btnDp.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnHy.setTextColor(Color.parseColor("#FFFFFF"));
			tv_btnCl.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnSs.setTextColor(Color.parseColor("#a8a7a7"));

			break;
		case 2:
			btn_cl.setImageDrawable(getResources().getDrawable(
					R.drawable.strategypress));
			tv_back.setText(R.string.menu_strategy);
			tv_btnDp.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnHy.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnCl.setTextColor(Color.parseColor("#FFFFFF"));
			tv_btnSs.setTextColor(Color.parseColor("#a8a7a7"));

			break;
		case 3:
			btn_ss.setImageDrawable(getResources().getDrawable(
					R.drawable.searchpress));
			tv_back.setText(R.string.menu_search);
			tv_btnDp.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnHy.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnCl.setTextColor(Color.parseColor("#a8a7a7"));
			tv_btnSs.setTextColor(Color.parseColor("#FFFFFF"));

			// Only the search tab also hides the share button.
			share.setVisibility(View.GONE);
			break;
		}

	}

	void setWebViewVisible(boolean flag) {
		if (flag) {
			webview.setVisibility(View.VISIBLE);
			refreshImageView.setVisibility(View.GONE);
		} else {
			webview.setVisibility(View.GONE);
			refreshImageView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * isInit is static and set on the first offline result, so the no-network alert is shown at
	 * most once per process while later checks stay silent.
	 */
	void checkNet() {
		ishasNet = Utility.CheckNetwork(Report.this);
		if (!ishasNet) {
			if (!isInit) {
				Utility.alertNotActiveNetDialog(Report.this);
			}
			isInit = true;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.out.println("resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.out.println("onpause");
	}

	/**
	 * @Title: checkUpdate
	 * @Description: check for a newer version and offer the update
	 */
	private void checkUpdate() {
		try {
			String updateResult = Utility.getSoftUpdateData(this);
			L.i("updateResult:" + updateResult);
			// The string "null" means there is no update data. The fields are split on "$|": [0]
			// is the newest version, [2] is the download URL, and [3] is the name shown to the
			// user. Versions are compared part by part, a missing part counting as 0, so "1.1" is
			// newer than "1.0.5". Any parse or index failure is swallowed, and then no prompt is
			// shown.
			if (!"null".equals(updateResult)) {
				String[] updateStr = CommonUtils.split(updateResult, "$|");
				// 验证当前版本
				String[] version = CommonUtils.split(Utility.VERSIONNAME, ".");
				// 当前最新版本
				String[] newversion = CommonUtils.split(updateStr[0], ".");
				updateUrl = updateStr[2];
				int compare = 0;
				// The loop stops at the first differing part; "2.3" against "2.3.0" ends with
				// compare 0, so no prompt is shown.
				for (int i = 0; compare == 0 && i < Math.max(version.length, newversion.length); i++) {
					compare = Integer.compare(i < version.length ? Integer.parseInt(version[i]) : 0,
							i < newversion.length ? Integer.parseInt(newversion[i]) : 0);
				}

				if ((compare < 0) && (updateUrl != null)) {
					// 升级
					Message m = new Message();
					m.what = 1;
					Bundle data = new Bundle();
					data.putString("VersionName", updateStr[3]);
					data.putString("VersionCode", updateStr[0]);
					m.setData(data);
					msgHandler.sendMessage(m);
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * The dialog cannot be cancelled, and the key listener below consumes search, menu and back by
	 * showing it again, so only its two buttons close it.
	 */
	protected void dialog(String versionName, String versionCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("新版" + versionName);
		builder.setTitle("提示");
		builder.setPositiveButton("确 定", positiveButtonListener);
		builder.setNegativeButton("取 消", negativeButtonListener);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					alertDialog.show();
					return true;
				} else {
					return false;
				}
			}

		});
		alertDialog.show();
	}

	/**
	 * Removes two fixed-name APK files from the external storage root on a background thread; the
	 * delete results are not checked.
	 */
	private void removeOldApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ROOT = Environment.getExternalStorageDirectory()
						.toString();
				// 删除下载的老的APK文件
				File oldApkFile = new File(ROOT, "report.apk");
				if (oldApkFile.exists()) {
					oldApkFile.delete();
				}
				File oldApkFile1 = new File(ROOT, "TalriliaReport.apk");
				if (oldApkFile1.exists()) {
					oldApkFile1.delete();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 返回键处理
		// Without WebView history the key goes to the default handling; with history current drops
		// by one, and reaching -1, more back steps than counted pages, ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			current--;

			if (current == 0) {
				btn_back.setVisibility(View.INVISIBLE);
			}
			if(current==-1){
				 System.exit(0); 
			}
			System.out.println("current:" + current);
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These overrides of SystemBasicActivity return fixed values; the views themselves are wired
	 * in onCreate.
	 */
	@Override
	public void setViewsProperty() {
	}

	@Override
	public String SetViewOnClickListener() {
		return null;
	}

	@Override
	public Object setEventHandlerInterface() throws ApplicationException {
		return null;
	}

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	public boolean isNeedBindService() {
		return true;
	}

	@Override
	public boolean isMainActivity() {
		return true;
	}
	/**
	 * The popup is built once with the grid data and reused, then shown at the bottom of container
	 * each time.
	 */
	private void onShareAction() {
		if (popGridView == null) {
			popGridView = new PopGridView(this, getGridData());
			popGridView.setOnItemClickListener(shareClickListener);
		}
		popGridView.showAtLocation(container, Gravity.BOTTOM, 0, 0);
	}
	private AdapterView.OnItemClickListener shareClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// api is recreated on each item click and stored in the static field; position 0
			// shares to a friend, 1 to the timeline, and any other position only closes the popup.
			api = WXAPIFactory.createWXAPI(Report.this, WeiXinUtils.APP_ID);
			String url=urlTitleMap.get("url");
			String title=urlTitleMap.get("title");
			String content=urlTitleMap.get("content");
			switch (position) {
			case 0://send to wexin friend
				moveToWeiXinShare(0,title,content,url);
				break;
			case 1://send to weixin timeline
				moveToWeiXinShare(1,title,content,url);
				break;
			default:
				break;
			}
			if (popGridView != null) {
				popGridView.dismiss();
			}
		}
	};
	private static String[] ItemsText = { "微信好友", "微信朋友圈"};
	private static Integer[] ItemsImage = { R.drawable.share_wx,
			R.drawable.share_pyq};
	/**
	 * Builds one map per entry of ItemsText, pairing it with ItemsImage at the same index, so
	 * ItemsImage must be at least as long as ItemsText.
	 */
	private static List<HashMap<String, Object>> getGridData(){
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int ii = 0; ii < ItemsText.length; ii++) {
			HashMap<String, Object> map = new HashMap<String, Object>(2);
			map.put("item_image", ItemsImage[ii]);
			map.put("item_text", ItemsText[ii]);
			data.add(map);
		}
		return data;
	}
	
	/****处理微信分享****/
	public void moveToWeiXinShare(int isFirends,String title,String content,String url) {
		// When there is no content, the title is used instead; before the page body has arrived
		// both are null and only the url is sent. Content longer than 50 characters is cut to 50
		// and followed by ".....". The last argument is true only for the timeline.
		if(content==null)content=title;
		// For example 60 characters of content become the first 50 plus ".....", 55 characters in
		// all.
		if(content!=null&&content.length()>50)content=content.substring(0,50)+".....";
		if(isFirends==1)WeiXinUtils.sendToWx(this, title, content, null, url, null,true);
		else WeiXinUtils.sendToWx(this, title, content, null, url, null,false);
	}
	/**
	 * Appends the current time in milliseconds to type, e.g. type "img" at time 12345 gives
	 * "img12345"; a null type gives only the time.
	 */
	public static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

}
