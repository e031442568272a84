/*
 * Base for the app's screens. onCreate wires up the event bus, the activity registry, the skin
 * manager and an optional ImageFetcher, then calls the subclass hooks setView, initView and
 * setListener in that order; onDestroy shuts the fetcher down and unregisters from the bus.
 * Launches and closes play slide animations through the overridden startActivity,
 * startActivityForResult, finish and onBackPressed. It also offers a double-press exit and
 * recursive folder emptying. Its update check posts the installed version code, shows a dialog,
 * downloads the package and opens the installer only when the download's package name and
 * signatures match the installed app.
 */
package com.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.base.event.AnsyEvent;
import com.base.event.BaseEvent;
import com.config.ContentUtils;
import com.imageUtils.ImageFetcher;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.DownLoad;
import com.internet.http.RequestEntity;
import com.obmeza.SkinManager;
import com.umeng.analytics.MobclickAgent;
import com.util.EventUtil;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.velmerex.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 
 * @classDescription : 主项目Activity
 */
@SuppressWarnings("unused")
public abstract class BaseActivity extends SwipeBackActivity {

	public SkinManager skinManager;

	public RequestQueue requestQueue;

	/** 上下文对象 */
	protected Context context;

	public boolean isStop = false;

	/** 删除文件结果标志 */
	public boolean isDelete = true;

	/** 加载本地图片工具 */
	protected ImageFetcher mImageFetcher;
	/**
	 * Read once in onCreate, before setView runs; when it is false, or when mImageFetcher is
	 * already set, no fetcher is created.
	 */
	protected boolean isCreatImageFetcher = true;

	/**
	 * Empty handlers for the event bus that onCreate registers with; subclasses override the ones
	 * they need.
	 */
	public void onEvent(Object event) {
	}

	public void onEventMainThread(BaseEvent event) {
	}

	public void onEventAsync(AnsyEvent event) {
	}

	public abstract void setView();

	public abstract void setListener();

	public abstract void initView();

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so a subclass can configure swipe-back before the base
		// activity is created; it is empty here.
		setSwipe();
		super.onCreate(savedInstanceState);
		// context must be set before SkinManager.getInstance and the later code that uses it, such
		// as the toasts and the update dialog.
		context = this;
		EventUtil.register(this);
		MyApplication.getApp().addActivity(this);
		skinManager = SkinManager.getInstance(context);
		if (isCreatImageFetcher && mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(this);
			mImageFetcher.setLoadingImage(R.drawable.nopicture);
		}
		// Hook order matters: setView sets the layout before initView looks up views, and
		// setListener attaches handlers to the views found in initView.
		setView();
		initView();
		setListener();
		// Runs after the hooks so it also finds a title_topview in the layout that setView set,
		// and hides it.
		View view = findViewById(R.id.title_topview);
		if (null != view) {
			view.setVisibility(View.GONE);
		}
	}

	public void setTitleStyle() {
		// On API 19 and up the status bar is first made translucent; the tint manager then enables
		// tinting and turns dark mode off.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
		tintManager.setStatusBarDarkMode(false, this);
		tintManager.setStatusBarDarkMode(false, this);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// are; the change takes effect through setAttributes.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		// isOutLine is raised before shutdownNow, which attempts to interrupt running tasks and
		// discards queued ones.
		if (mImageFetcher != null && mImageFetcher.executorService != null) {
			mImageFetcher.isOutLine = true;
			mImageFetcher.executorService.shutdownNow();
		}
		// The fetcher's loading placeholder bitmap is recycled and cleared so it is not drawn
		// after destruction.
		if (mImageFetcher != null && mImageFetcher.mLoadingBitmap != null) {
			mImageFetcher.mLoadingBitmap.recycle();
			mImageFetcher.mLoadingBitmap = null;
		}
		mImageFetcher = null;
		// Pairs with the register call in onCreate so the bus stops delivering events to this
		// destroyed activity.
		EventUtil.unregister(this);
		super.onDestroy();
	}

	/**
	 * @Description: 递归删除文件夹内容
	 */
	public boolean deleteDirectory(File dir) {
		// Empties dir but keeps dir itself: files are deleted, and subfolders are emptied
		// recursively and left in place, stopping at the first failure. Returns true only if dir
		// exists, is a directory and every entry succeeded, so an empty folder gives true and a
		// missing path or a plain file gives false. isDelete is a shared field, so after a nested
		// call it holds that call's outcome.
		boolean result = false;
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			isDelete = true;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					isDelete = files[i].delete();
					if (!isDelete) {
						break;
					}
				} else {
					isDelete = deleteDirectory(files[i]);
					if (!isDelete) {
						break;
					}
				}
			}
			if (isDelete) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Number of exit presses in the current one-second window; the timer thread in exit resets it
	 * to 0.
	 */
	private int count;

	/**
	 * 提示关闭
	 */
	protected void exit(String str) {
		// The first call shows str and starts a thread that spins for about one second before
		// resetting count; a second call inside that second cancels the toast and finishes. For
		// example, presses at 0 ms and 600 ms close the screen, while presses at 0 ms and 1500 ms
		// each only show the toast.
		count++;
		if (count == 1) {
			ToastUtil.showToast(context, str);
			new Thread(new Runnable() {
				boolean flag = true;

				@Override
				public void run() {
					long time = System.currentTimeMillis();
					while (flag) {
						if (System.currentTimeMillis() - time > 1000) {
							flag = false;
							count = 0;
						}
					}
				}
			}).start();
		} else if (count >= 2) {
			ToastUtil.canleToast();
			finish();
			outActivityAnimation();
		}
	}

	public void setSwipe() {

	}

	public void goHome(View v) {
		finish();
		outActivityAnimation();
	}

	/**
	 * The launch goes through the overridden startActivity, so it plays the slide-in animation.
	 */
	public void startIntent(Class cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}

	public void onBackPressed() {
		super.onBackPressed();
		// 退出时动画
		outActivityAnimation();
	}

	/**
	 * Overridden so that every close, including those from exit and goHome, plays the slide-out
	 * transition.
	 */
	public void finish() {
		super.finish();
		// 退出时动画
		outActivityAnimation();
	}

	/**
	 * @Description: 关闭activity动画
	 */
	public void outActivityAnimation() {
		this.overridePendingTransition(R.anim.normal, R.anim.push_right_out);
	}

	/**
	 * @Description: 启动activity动画
	 */
	public void starOtherActivityAnimation() {
		this.overridePendingTransition(R.anim.push_right_in, R.anim.normal);
	}

	@Override
	public void startActivity(Intent intent) {
		// overridePendingTransition applies to the transition just requested, so it is called
		// right after the launch.
		super.startActivity(intent);
		starOtherActivityAnimation();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		starOtherActivityAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置计算session次数也时长
		MobclickAgent.onResume(this);
	}

	/**
	 * Installed versionCode as a decimal string, e.g. 12 becomes "12", so it can be sent as a
	 * request field and compared with the server's string.
	 */
	private String getVersionCode() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionCode + "";
	}

	private boolean isSignedAsInstalled(String path) {
		// Accepts a downloaded package only if it can be parsed, has at least one signature and
		// declares this app's package name. Its signature array must also equal the installed
		// app's element by element, in order. A failed lookup returns false.
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void checkAppUpdate(final boolean isTip) throws Exception {
		// Posts systype and the installed versionCode to updateversion.do; the callback reads the
		// updateversion object from the reply. isTip only decides whether an up-to-date result is
		// announced with a toast.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("systype", "android");
		map.put("apkversion", getVersionCode());
		RequestEntity requestEntity = new RequestEntity("updateversion.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				UpdateVersion update = JsonUtil.toObject(JsonUtil.getJsonValueByKey(result, "updateversion"),
						UpdateVersion.class);
				// A reply without a parsable updateversion object does nothing.
				if (update != null) {
					String title = update.title;
					String content = update.memo;
					String apk_url = update.updateurl;
					String serverVersionCode = update.versionCode;
					try {
						// The version strings are compared for equality, so any differing server
						// value opens the dialog when the URL is non-empty; equal values or a
						// missing URL fall to the up-to-date branch.
						if (!getVersionCode().equals(serverVersionCode) && apk_url != null && !apk_url.equals("")) {
							UpdateDialog(content, apk_url);
						} else {
							if (isTip)
								ToastUtil.showToast(context, "当前为最新版本");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * @Description: 更新说明以##分隔，每段换行显示
	 * 
	 */
	private String updateMessageFormat(String message) {
		// Each ##-separated segment becomes one line: "Fix A##Fix B" yields "Fix A\nFix B\n".
		// String.split drops trailing empty segments, so "A##B##" gives the same two lines.
		// message must be non-null.
		String[] segments = message.split("##");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < segments.length; i++) {
			sb.append(segments[i]).append("\n");
		}
		return sb.toString();
	}
	
	

	/**
	 * Holds the latest update dialog so the button and download callbacks can dismiss it.
	 */
	private Dialog aDialog;

	private void UpdateDialog(String content, final String apk_url) {
		aDialog = new Dialog(context, R.style.dialog);
		// BadTokenException, raised when the dialog window cannot be added (for example after the
		// activity has gone), is caught, so the dialog is simply not shown.
		try {
			if (context == null) {
				return;
			}
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.base_dialog_update_layout, null);
			TextView describe = (TextView) layout.findViewById(R.id.update_describe);
			TextView confirm = (TextView) layout.findViewById(R.id.update_confirm);
			TextView cancel = (TextView) layout.findViewById(R.id.update_cancel);
			final LinearLayout normalButtonLayout = (LinearLayout) layout.findViewById(R.id.normal_update_button);
			final LinearLayout progressLayout = (LinearLayout) layout.findViewById(R.id.update_progress_layout);
			final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.update_progress_bar);
			final TextView progressText = (TextView) layout.findViewById(R.id.update_progress_text);
			progressBar.setMax(100);
			progressLayout.setVisibility(View.GONE);
			describe.setText(updateMessageFormat(content));
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					aDialog.dismiss();
				}
			});
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding the buttons first keeps confirm from being pressed again while this
					// download runs.
					normalButtonLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					new DownLoad(new DownLoad.DownLoadCallBack() {

						@Override
						public void processUpate(Integer percent) {
							// percent becomes the bar value directly because the bar's max is 100,
							// and is also shown as text, e.g. 42 gives "42%".
							progressBar.setProgress(percent);
							progressText.setText(percent + "%");
						}

						@Override
						public void onLoadSuccess(String path) {
							// A package that fails the signature check is deleted and never handed
							// to the installer.
							if (!isSignedAsInstalled(path)) {
								new File(path).delete();
								ToastUtil.showToast(context, "安装包校验失败");
								aDialog.dismiss();
								return;
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(path)),
									"application/vnd.android.package-archive");
							// The installer starts in a new task, and the launch still passes
							// through the overridden startActivity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							aDialog.dismiss();
						}

						@Override
						public void onLoadFail(String message) {
							ToastUtil.showToast(context, message);
							aDialog.dismiss();
						}
					}, BaseActivity.this).starDownLoad(apk_url,
							Utils.getExternalCacheDir(MyApplication.getContext()).getPath() + File.separator
									+ ContentUtils.UpdateFile,
							getResources().getString(R.string.app_name));
				}
			});
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			aDialog.addContentView(layout, layoutParams);
			aDialog.setCanceledOnTouchOutside(true);
			aDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
}
