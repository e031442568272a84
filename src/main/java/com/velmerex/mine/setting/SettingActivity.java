/*
 * Settings menu that shows the app version and the size of the cache folder named volley. Each row
 * leads to dialing, login, password change, feedback, a help page, cache cleaning, an update check
 * or logout. initView reads the version and cache size once, while onResume relabels the login
 * button each time the screen returns, since login state can change elsewhere. Cache cleaning
 * deletes on a new thread and hands back through handler, which resets the size label on the UI
 * thread. Help rows open HtmlActivity with a URL and a title.
 */
package com.velmerex.mine.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.base.HtmlActivity;
import com.base.event.BaseEvent;
import com.example.android.bitmapfun.util.ContentUtils;
import com.obmeza.SkinableActivity;
import com.util.EventUtil;
import com.util.FileUtils;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.MyProgressDialog;
import com.velmerex.R;
import com.velmerex.login.IsLogin;
import com.velmerex.login.LoginActivity;
import com.velmerex.login.UserLoginState;
import com.velmerex.mine.UIupdatePwd;

import java.io.File;

public class SettingActivity extends SkinableActivity implements View.OnClickListener {
	private Intent intent;
    private TextView loginOutBtn;
    private TextView titleName;
    private MyProgressDialog dialog;
    
    private File fileCache;
    private TextView cacheTv;
    
    /**
     * The handler is created while the activity is built on the main thread, so handleMessage runs
     * there and may touch views. Any message, whatever its what value, dismisses the dialog and
     * shows the size as zero.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
        	super.handleMessage(msg);
        	dialog.dismiss();
			// The label is set to zero directly; the folder is not measured again after deletion.
			cacheTv.setText("0.0MB");
        }    
    };
    
	@Override
	protected void changeSkin() {

	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_setting);
	}

	@Override
	public void initView() {
		loginOutBtn = (TextView) findViewById(R.id.mine_setting_login_out_buttonTv);
		titleName = (TextView)findViewById(R.id.title_name);
		titleName.setText("更多");
		
		//缓存显示
		cacheTv = (TextView)findViewById(R.id.mine_setting_Cache);
		
		String packagename = context.getApplicationContext().getPackageName();
		TextView versionTv = (TextView) findViewById(R.id.mine_setting_versionCodeId);
		String versionName;
		try {
			// Only versionName is used. If the package is not found, the label keeps its layout
			// text.
			versionName = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS).versionName;
			versionTv.setText("当前版本:" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		dialog = new MyProgressDialog(context);
		// This is the path external cache dir/volley. The same File is measured below and deleted
		// by the clean-cache row.
		fileCache = new File(Utils.getExternalCacheDir(context).getPath() + File.separator + "volley");

		// The size is read in megabytes, synchronously during initView, and kept to one decimal
		// place.
		String size = Utils.keepDecimal(FileUtils.getFileOrFilesSize(fileCache.getPath(), FileUtils.SIZETYPE_MB),1);
		cacheTv.setText(size + "MB");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from LoginActivity shows the current state.
		if(IsLogin.isLogin(context)){
			loginOutBtn.setText("注销登录");
		}else{
			loginOutBtn.setText("登    录");
		}
	}
	
    @Override
    public void setListener() {
        findViewById(R.id.mine_setting_custome).setOnClickListener(this);
		findViewById(R.id.mine_setting_feedBack).setOnClickListener(this);
		findViewById(R.id.mine_setting_aboutUs).setOnClickListener(this);
		findViewById(R.id.mine_setting_login_out_buttonTv).setOnClickListener(this);
		findViewById(R.id.mine_setting_checkUpdate).setOnClickListener(this);
		findViewById(R.id.mine_setting_send_goods).setOnClickListener(this);
		findViewById(R.id.mine_setting_return_goods).setOnClickListener(this);
		findViewById(R.id.mine_setting_update_password).setOnClickListener(this);
		findViewById(R.id.mine_setting_cleanCache).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting_custome:
			Utils.callDial(context, getResources().getString(R.string.customer_tel));
			break;
		case R.id.mine_setting_update_password:
			// Password change and feedback both send a logged-out user to LoginActivity instead of
			// the target screen.
			if (!IsLogin.isLogin(context)) {
				intent  = new Intent(context,LoginActivity.class);
				context.startActivity(intent);
			}else{
				intent = new Intent(context, UIupdatePwd.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_setting_cleanCache:
	        //清除缓存并且提示用户,在里面开启线程
	        new Thread(new Runnable() {
	            public void run() {
	            	// Deletion runs off the UI thread. Only the message to handler comes back to
	            	// the UI thread, since views must not be changed from here.
	            	deleteDirectory(fileCache);
	                handler.sendEmptyMessage(1);
	            }
	        }).start();
			break;
		case R.id.mine_setting_checkUpdate:
			try {
				// Any exception from the update check is caught and printed, so the settings
				// screen stays open.
				checkAppUpdate(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.mine_setting_aboutUs:
			// The codes 1, 3 and 2 choose the help page in AboutUsInfo, matching AboutActivity's
			// request codes for about, delivery and returns.
			AboutUsInfo("关于我们",1);
			break;
		case R.id.mine_setting_send_goods:
			AboutUsInfo("配送说明",3);
			break;
		case R.id.mine_setting_return_goods:
			AboutUsInfo("退货说明",2);
			break;
		case R.id.mine_setting_feedBack:
			if (!IsLogin.isLogin(context)) {
				intent  = new Intent(context,LoginActivity.class);
				context.startActivity(intent);
			}else{
				intent = new Intent(this, ContactUsActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_setting_login_out_buttonTv:
			// Stored user info is cleared and result 13 is set only when logged in. The log_out
			// event, the jump to LoginActivity and finish happen in either case, so this button
			// also serves as the login entry.
			if(IsLogin.isLogin(context)){
				UserLoginState.cleanUserInfo();
				setResult(13);
				ToastUtil.showToast(context, "注销成功");
			}
			EventUtil.sendEvent(new BaseEvent("log_out", null));
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * about us
	 * @param type
	 */
	private void AboutUsInfo( String Title,int type) {
		// An unknown type adds no "url" extra, so HtmlActivity receives only the title.
		Intent intent = new Intent(context, HtmlActivity.class);
		switch (type) {
		case 1:
			intent.putExtra("url", ContentUtils.BASE_URL+"jsp/helps/74.jsp");
			break;
		case 2:
			intent.putExtra("url", ContentUtils.BASE_URL+"jsp/helps/72.jsp");
			break;
		case 3:
			intent.putExtra("url", ContentUtils.BASE_URL+"jsp/helps/73.jsp");
			break;

		default:
			break;
		}
		intent.putExtra("title", Title);
		context.startActivity(intent);
	}

}
