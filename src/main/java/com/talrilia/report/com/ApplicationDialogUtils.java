/*
 * Builds Android dialogs: a two-button alert whose buttons dispatch by reflection to a
 * caller-named handler, and a horizontal progress dialog that drives an APK download. The download
 * runs on a new thread. A Handler created on the calling thread carries progress updates and the
 * final result back to that thread. download reports failure by returning false rather than
 * throwing. The posted completion runnable always dismisses the dialog first, then either starts
 * the installer or shows a failure toast.
 */
package com.talrilia.report.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.talrilia.report.util.LogUtils;
import com.talrilia.report.util.ToastBasic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ApplicationDialogUtils {

	/**
	 * One of the two names that Report.removeOldApk clears before the next download.
	 */
	private static final String APK_NAME = "report.apk";

	/**
	 * Shows the alert the config describes. Each button closes it and calls the named method of
	 * the config's event object with the dialog and that button's map; without an event object
	 * or a method name a button only closes the alert.
	 */
	public void createCustomDialog(AlertCommonDialogConfig config, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(config.getTitle());
		builder.setMessage(config.getMessage());
		builder.setPositiveButton(config.getYesButton(), buttonListener(config.getEventClickobj(),
				config.getYesButtonClickName(), config.getYesButtonClickMethodParam()));
		builder.setNegativeButton(config.getNoButton(), buttonListener(config.getEventClickobj(),
				config.getNoButtonClickName(), config.getNoButtonClickMethodParam()));
		builder.create().show();
	}

	private DialogInterface.OnClickListener buttonListener(final Object eventObj, final String methodName,
			final HashMap<String, Object> param) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing first closes the dialog even when the method lookup or the handler
				// throws.
				dialog.dismiss();
				if (eventObj == null || methodName == null) {
					return;
				}
				try {
					// getMethod finds only public methods, inherited ones included, whose
					// parameter types are exactly DialogInterface and HashMap. A handler declared
					// with Map is not found, so the click only logs. Exceptions thrown inside the
					// handler arrive wrapped in InvocationTargetException, whose message may be
					// null; LogUtils logs that as "null".
					eventObj.getClass().getMethod(methodName, DialogInterface.class, HashMap.class)
							.invoke(eventObj, dialog, param);
				} catch (Exception e) {
					LogUtils.e("createCustomDialog", e.getMessage());
				}
			}
		};
	}

	/**
	 * Downloads the APK at url into the external storage root on a background thread while a
	 * progress dialog shows, then opens the package installer on it. A failed download closes the
	 * dialog and says so.
	 */
	public void showDownLoadProgressDialog(final Activity activity, final String url) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("正在下载新版，请稍候...");
		// Not cancelable, so the user cannot close the dialog while the thread is still writing;
		// only the completion runnable closes it.
		dialog.setCancelable(false);
		dialog.show();
		// Bound to the calling thread's Looper. Constructing it on a thread without a Looper
		// throws, so this method has to be called from such a thread, normally the main one.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The same fixed path every time, so each new download overwrites the previous
				// file.
				final File apk = new File(Environment.getExternalStorageDirectory(), APK_NAME);
				final boolean done = download(url, apk, dialog, handler);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The package-archive MIME type on a file Uri is what routes this
							// intent to the system's package installer.
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						} else {
							ToastBasic.showMessage(activity, "下载失败，请稍后再试");
						}
					}
				});
			}
		}).start();
	}

	private boolean download(String url, File apk, final ProgressDialog dialog, Handler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 answer returns before the file is opened, so an earlier APK at that path
			// stays as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength gives -1 when the server sends no length. In that case no progress
			// is posted and the bar stays at 0 for the whole download.
			long length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long read = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					read += n;
					if (length > 0) {
						// read is a long, so read * 100 cannot overflow an int on large files. For
						// example, 4,096,000 of 8,192,000 bytes gives 50.
						final int percent = (int) (read * 100 / length);
						// One post per buffer read. setProgress has to run on the dialog's thread,
						// which is why it goes through the Handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				// Closing in finally releases both streams even when a read or write throws. That
				// exception then reaches the outer catch and the method returns false.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			LogUtils.e("showDownLoadProgressDialog", e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
