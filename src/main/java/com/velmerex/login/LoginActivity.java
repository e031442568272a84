/*
 * Runs the sign-in screen with phone and password fields, third-party sign-in buttons and a
 * looping background cross-fade. Password login, auto-login in onResume and onNewIntent, and the
 * already-registered third-party path all go through Login.login with this activity as listener. A
 * third-party sign-in reaches authorizeCallBack, which sets registerType and asks the server
 * whether that account is bound. An unbound account gets its head image saved on a worker thread,
 * and handler then opens RegisterActivity. Every RegisterActivity launch uses request 11, and a
 * result code of 12 closes this screen. loginSuccess routes the user to the city list or the main
 * screen and always finishes.
 */
package com.velmerex.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.event.BaseEvent;
import com.synenia.CityListActivity2;
import com.config.URLUtils;
import com.example.android.bitmapfun.util.ContentUtils;
import com.fastLogin.AuthorizeCallBack;
import com.fastLogin.FastLoginQQ;
import com.fastLogin.FastLoginWB;
import com.fastLogin.FastLoginWX;
import com.fastLogin.OtherUserInfo;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.EventUtil;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ShowLog;
import com.util.ToastUtil;
import com.util.Utils;
import com.velmerex.R;
import com.velmerex.base.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends SkinableActivity implements View.OnClickListener, Login.LoginListener {

    private EditText phoneEdit, pwdEdit;
    private String uName = "", pWord = "";
    private int registerType = 0; // 0 普通注册; 1 微信; 2 QQ; 3 新浪微博
    private OtherUserInfo otherUserInfo;
    /**
     * Receives the message posted after the third-party head image is saved, so RegisterActivity
     * starts on the main thread with otherUserInfo and registerType already set.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(context, RegisterActivity.class);
            intent.putExtra("userInfo", otherUserInfo);
            intent.putExtra("registerType", registerType);
            startActivityForResult(intent, 11);
        }

    };
    private FastLoginWB fastLoginWB;
    private FastLoginWX fastLoginWX;
    private View loginLayout;
    private ImageView imgBg;

    @Override
    public void setView() {
        setContentView(R.layout.mine_activity_login);
        /** 微博、微信授权 **/
        fastLoginWB = new FastLoginWB(this, authorizeCallBack);
        // Created here so that onClick and onActivityResult can use them; authorizeCallBack is the
        // shared entry point for every sign-in type.
        fastLoginWX = FastLoginWX.getInstance(context, authorizeCallBack);
    }


    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        loginLayout = findViewById(R.id.login_Layout);
        imgBg = (ImageView) findViewById(R.id.login_bg);
        phoneEdit = (EditText) findViewById(R.id.login_phone_edt);
        pwdEdit = (EditText) findViewById(R.id.login_pasword_edt);
        starAnimation();
        findViewById(R.id.login_title).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The title tap toggles the static BASE_URL and BASE_URL_IMAGE pair
                        // process-wide. Only when BASE_URL equals BASE_URL1 does it switch to set
                        // 2; any other value switches to set 1. This ContentUtils comes from the
                        // bitmapfun package, not the com.config one used in loginSuccess.
                        if (ContentUtils.BASE_URL.equals(ContentUtils.BASE_URL1)) {
                            ToastUtil.showToast(context, "切换到外网");
                            ContentUtils.BASE_URL = ContentUtils.BASE_URL2;
                            ContentUtils.BASE_URL_IMAGE = ContentUtils.BASE_URL_IMAGE2;
                        } else {
                            ToastUtil.showToast(context, "切换到内网");
                            ContentUtils.BASE_URL = ContentUtils.BASE_URL1;
                            ContentUtils.BASE_URL_IMAGE = ContentUtils.BASE_URL_IMAGE1;
                        }
                    }
                });
    }

    /**
     * Fades imgBg from opaque to clear over 5 s, then swaps the two drawables and restarts the
     * same animation from its own end callback. The loop therefore never stops while the view
     * lives.
     */
    private void starAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(5000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On the first end, flag goes from 1 to 2: the layout shows extra28_login_bg while
                // imgBg, now bg2, fades out. On the next end the roles reverse, so each revealed
                // image becomes the one that fades next.
                if (flag == 1) {
                    flag = 2;
                    loginLayout.setBackgroundResource(R.drawable.extra28_login_bg);
                    imgBg.setImageResource(R.drawable.extra28_login_bg2);
                } else {
                    flag = 1;
                    imgBg.setImageResource(R.drawable.extra28_login_bg);
                    loginLayout.setBackgroundResource(R.drawable.extra28_login_bg2);
                }
                imgBg.startAnimation(animation);
            }
        });
        imgBg.startAnimation(animation);
    }

    /**
     * Alternates between 1 and 2 only; it selects which drawable goes to which view.
     */
    private int flag = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // The password field is filled with the stored token that Login saves under "password",
        // not a typed password.
        phoneEdit.setText(MyShared.getString("username", "", context));
        pwdEdit.setText(MyShared.getString("password", "", context));
        /** 检测登陆并自动登陆 **/
        if (getIntent().getBooleanExtra("login", false)) {
            isFirst = true;
            Login.login(this, MyShared.getString("username", "", context),
                    MyShared.getString("password", "", context), this);
        } else if (!pwdEdit.getText().toString().equals("")) {
            Login.login(this, MyShared.getString("username", "", context),
                    MyShared.getString("password", "", context), this);
        }
    }

    private boolean isFirst;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the new intent directly, because getIntent() keeps returning the one the activity
        // started with unless setIntent is called.
        if (intent != null) {
            if (intent.getBooleanExtra("login", false)) {
                isFirst = true;
                Login.login(this, MyShared.getString("username", "", context),
                        MyShared.getString("password", "", context), this);
            }
        }
    }

    @Override
    public void setListener() {
        findViewById(R.id.mine_login_fast_qq).setOnClickListener(this);
        findViewById(R.id.mine_login_fast_weibo).setOnClickListener(this);
        findViewById(R.id.mine_login_fast_weixin).setOnClickListener(this);
        findViewById(R.id.mine_login_registBtn).setOnClickListener(this);
        findViewById(R.id.mine_login_btn).setOnClickListener(this);
        findViewById(R.id.login_forgetPasswordId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_login_btn: // 登录
                // Input is trimmed, so a password of only spaces reaches Login as empty and is
                // rejected there.
                uName = phoneEdit.getText().toString().trim();
                pWord = pwdEdit.getText().toString().trim();
                Login.login(this, uName, pWord, this);
                break;
            case R.id.login_forgetPasswordId: // 忘记密码
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("registerType", 1);
                // Uses request 11 like the other RegisterActivity launches, so a result code of 12
                // closes this screen.
                startActivityForResult(intent, 11);
                break;
            case R.id.mine_login_registBtn: // 注册
                Intent i = new Intent(this, RegisterActivity.class);
                startActivityForResult(i, 11);
                break;
            case R.id.mine_login_fast_weixin:// 微信

                fastLoginWX.authorize();
                break;
            case R.id.mine_login_fast_qq:// QQ
                new FastLoginQQ(this, authorizeCallBack);
                break;
            case R.id.mine_login_fast_weibo:// 微博
                fastLoginWB.soHandler();
                break;

            default:
                break;
        }

    }

    // 第三方用户信息回调
    private AuthorizeCallBack authorizeCallBack = new AuthorizeCallBack() {

        @Override
        public void success(OtherUserInfo userInfo, String type) {
            // Maps the type code to registerType 3, 2 or 1; any other code leaves the previous
            // value.
            if (type.equals("wb")) {
                registerType = 3;
            } else if (type.equals("qq")) {
                registerType = 2;
            } else if (type.equals("wx")) {
                registerType = 1;
            }
            String user = userInfo.nickName + "||" + userInfo.head_img + "||" + userInfo.sex;
            ShowLog.showLog(user);
            otherUserInfo = userInfo;
            isRegisterOtherLogin(otherUserInfo);
        }
    };

    private void isRegisterOtherLogin(final OtherUserInfo userInfo) {
        // Asks the server whether this third-party login type and bind id already belong to an
        // account.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("userBean.loginType", userInfo.type);
        map.put("userBean.loginBindId", userInfo.bindId);

        RequestEntity requsetEntity = new RequestEntity(
                URLUtils.IS_REGISTER_OTHER_LOGIN, map);

        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // "0" means not yet registered: the head image is downloaded to head_ico.png off
                // the main thread, and its local path is stored in headImg_local before
                // registration opens.
                if (JsonUtil.getJsonValueByKey(result, "isRegister").equals("0")) {
                    // 头像本地化
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            otherUserInfo.headImg_local = Utils.saveImageToDisk(
                                    otherUserInfo.head_img, "head_ico.png",
                                    LoginActivity.this.context);
                            LoginActivity.this.handler.sendEmptyMessage(1);
                        }
                    }).start();

                } else {
                    // Already registered: logs in with the server's mobile number and the token as
                    // the password, the same token form that auto-login replays.
                    String phone = JsonUtil.getJsonValueByKey(result, "mobile");
                    String token = JsonUtil.getJsonValueByKey(result, "token");
                    Login.login(LoginActivity.this, phone, token, LoginActivity.this);
                }

            }
        });
        apiCaller.call(requsetEntity, context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the weibo helper first, because its authorization reports back
        // through this callback.
        if (fastLoginWB != null) {
            fastLoginWB.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 11) {
            if (resultCode == 12) {
                finish();
            }

        }

    }

    @Override
    public void loginSuccess() {
        // With no shopId the user goes to the city list to pick one. Otherwise shopId and cityId
        // are saved, the main screen opens, and a Login event is posted, which MineFragment uses
        // to refresh its header.
        if (UserLoginState.getUserInfo().shopId == null || UserLoginState.getUserInfo().shopId.equals("")) {
            Intent intent = new Intent(context, CityListActivity2.class);
            startActivity(intent);
        } else {
            com.config.ContentUtils.saveShopId(context, UserLoginState.getUserInfo().shopId,
                    UserLoginState.getUserInfo().cityId);
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            EventUtil.sendEvent(new BaseEvent("Login", null));

        }
        finish();
    }

    @Override
    public void loginFailed(String result) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void changeSkin() {

    }

}
