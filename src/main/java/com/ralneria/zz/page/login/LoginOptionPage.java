/*
 * Lets a user sign in through WeChat, QQ (QZone) or Sina Weibo by way of ShareSDK, or go on to
 * phone sign-in. A tap checks the network, shows the loading dialog and starts platform
 * authorization. mPlatformActionListener receives the result, and myLogin packs the profile from
 * the platform's local db into a list and posts MSG_START_MY_LOGIN. handleMessage then calls
 * login3party, whose server reply comes back as a further message. That handler saves the user and
 * opens the next activity, or on failure closes the dialog and shows a toast. Each outcome reaches
 * the UI through sendMessageToPage and handleMessage.
 */
package com.ralneria.zz.page.login;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.AccountManageActivity;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.PumpListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.view.AutoPlayImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginOptionPage extends BasePage {
    private static final String TAG = LoginOptionPage.class.getSimpleName();
    private AutoPlayImageView mLoginDisplayPics;

    private View mLoginViaWeChat;
    private View mLoginViaQQ;
    private View mLoginViaWeibo;

    private View mLoginViaPhone;

    private LoadingDialog mLoadingDialog;

    /**
     * Message codes handled in handleMessage. Both success codes carry the user JSONObject,
     * MSG_LOGIN_FAILED carries the toast text, and MSG_START_MY_LOGIN carries the parameter list
     * built by myLogin.
     */
    private final int MSG_LOGIN_SUCCEED_NEWUSER = 0;
    private final int MSG_LOGIN_SUCCEED_USER = 1;
    private final int MSG_LOGIN_FAILED = 2;
    private final int MSG_START_MY_LOGIN = 3;

    public LoginOptionPage(Context context) {
        super(context);
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_login_option, null);
    }

    /**
     * Reads indices 0 to 5 of the list with casts that follow myLogin's order: account, nickname,
     * gender, avatar, accountType, token. A list in any other order fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public void login3party(List<Object> list) {
        UserAPI.login3party((String) list.get(0), (String) list.get(1), (Integer) list.get(2), (String) list.get(3),
                (Integer) list.get(4), (String) list.get(5), new RequestResultListener() {

                    @Override
                    public void requestSuccess(String result) {
                        // On success mData is a list: index 0 is the user JSON, which
                        // handleMessage casts to JSONObject, and index 1 is the new-user Boolean
                        // that picks the message code.
                        DataBean bean = UserAPI.parseLogin3party(result);
                        if (bean.mFlag) {
                            List<Object> datas = (List<Object>) bean.mData;
                            boolean isNewUser = (Boolean) datas.get(1);
                            if (isNewUser) {
                                sendMessageToPage(MSG_LOGIN_SUCCEED_NEWUSER, datas.get(0));
                            } else {
                                sendMessageToPage(MSG_LOGIN_SUCCEED_USER, datas.get(0));
                            }
                        } else {
                            sendMessageToPage(MSG_LOGIN_FAILED, bean.mInfo);
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // Network errors all become the same generic failure toast, and the dialog
                        // closes in handleMessage.
                        sendMessageToPage(MSG_LOGIN_FAILED, "登录失败");
                    }
                }, TAG);
    }

    /**
     * Shared by every platform. onError and onCancel end the attempt through MSG_LOGIN_FAILED, so
     * the loading dialog is dismissed.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            t.printStackTrace();
            sendMessageToPage(MSG_LOGIN_FAILED, "登录失败");
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            // For WeChat the openid from the result map becomes the account, and without it the
            // attempt fails. Other platforms go on only for ACTION_USER_INFOR, and myLogin then
            // takes the account from the db's user id.
            if (plat.getName().equals(Wechat.NAME)) {
                if (res.containsKey("openid")) {
                    String openid = (String) res.get("openid");
                    myLogin(plat.getName(), plat.getDb(), openid);
                } else {
                    sendMessageToPage(MSG_LOGIN_FAILED, "请求错误，请退出重试");
                }
            } else {
                if (action == Platform.ACTION_USER_INFOR)
                    myLogin(plat.getName(), plat.getDb(), null);
            }
        }

        @Override
        public void onCancel(Platform plat, int action) {
            sendMessageToPage(MSG_LOGIN_FAILED, "取消登录");
        }
    };

    /**
     * Clears the platform's stored account first, so each tap asks for a new authorization. It
     * then attaches the shared listener and calls showUser, whose result arrives in onComplete.
     */
    private void thirdPartAuth(Platform plat) {
        plat.getDb().removeAccount();
        plat.setPlatformActionListener(mPlatformActionListener);

        if (plat.equals("SinaWeibo")) {
            try{
            	String zzWeibo = "示例账号";
                plat.followFriend(zzWeibo);
            } catch(Exception ignore) {
            }
        }
        // True only when the platform is WeChat; QQ and Weibo get false.
        plat.SSOSetting(plat.getName().equals(Wechat.NAME));
        plat.showUser(null);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_LOGIN_SUCCEED_NEWUSER:
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                // The user is saved both as an object and as raw JSON before leaving, so the next
                // screen can read it from the stores.
                JSONObject userJson = (JSONObject) msg.obj;
                ZZUser me = new ZZUser(userJson);
                ZZUser.saveMe(me);
                MyInfoStore.saveMeJson(userJson.toString());

                Intent intent = new Intent();

                // The account type picks the target. 0 opens AccountManageActivity with from=0. 1,
                // 2 and 3 match the types myLogin gives to QQ, Weibo and WeChat, and they go to
                // HomeActivity with a per-platform analytics event.
                switch (me.getAccountType()) {
                    case 0:
                        intent.setClass(getContext(), AccountManageActivity.class);
                        intent.putExtra("from", 0);
                        MobclickAgent.onEvent(getContext(), "LOGIN_NEW_EMAIL");
                        break;
                    case 1:
                        go2HomeActivity(intent, "LOGIN_NEW_QQ");
                        break;
                    case 2:
                        go2HomeActivity(intent, "LOGIN_NEW_WEIB");
                        break;
                    case 3:
                        go2HomeActivity(intent, "LOGIN_NEW_WECHAT");
                        break;
                }

                // Finishing the activity keeps back navigation from returning to the login
                // options.
                getContext().startActivity(intent);
                getActivity().finish();
                break;

            case MSG_LOGIN_SUCCEED_USER:
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();

                MobclickAgent.onEvent(getContext(), "LOGIN_OLD_ALL");

                userJson = (JSONObject) msg.obj;
                me = new ZZUser(userJson);
                ZZUser.saveMe(me);
                MyInfoStore.saveMeJson(userJson.toString());

                intent = new Intent(getContext(), HomeActivity.class);
                // The register flag is used up here: when set, it is cleared and new_user=true is
                // passed. Only the first home launch after registering sees true.
                if(!MyInfoStore.getRegisterInfo()){
                    intent.putExtra("new_user",false);
                }else {
                    MyInfoStore.saveRegisterInfo(false);
                    intent.putExtra("new_user",true);
                }

                getContext().startActivity(intent);
                getActivity().finish();

                break;

            // msg.obj is the server's info text, a generic failure text or the cancel text,
            // depending on the sender.
            case MSG_LOGIN_FAILED:
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                Tool.showToast((String) msg.obj);
                break;

            case MSG_START_MY_LOGIN:
                // An exception from show is only logged, so the request below is still sent.
                if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                	try {
                		mLoadingDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                login3party((List) (msg.obj));
                break;
        }
    }

    /**
     * Shared by the QQ, Weibo and WeChat new-user branches. It aims the intent at HomeActivity,
     * sets new_user by taking the register flag the same way as the returning-user branch, and
     * records the given analytics event. The caller starts the intent.
     */
    private void go2HomeActivity(Intent intent, String statLoginPlatName) {
        intent.setClass(getContext(), HomeActivity.class);
        if(!MyInfoStore.getRegisterInfo()){
            intent.putExtra("new_user",false);
        }else{
            MyInfoStore.saveRegisterInfo(false);
            intent.putExtra("new_user", true);
        }

        if(MyInfoStore.getRegisterInfo()){
            MyInfoStore.saveRegisterInfo(false);
        }

        MobclickAgent.onEvent(getContext(), statLoginPlatName);
    }

    /**
     * Builds the server login parameters from the platform's db. The account is openId when
     * non-empty, otherwise the db user id. Gender "m" becomes 1 and anything else 0. Weibo maps to
     * type 2, WeChat to 3 and any other platform to 1, so QZone with gender "f" gives gender 0,
     * type 1. The result is posted as a message, so handleMessage shows the dialog before
     * login3party runs.
     */
    private void myLogin(String plat, PlatformDb db, String openId) {
    	String account;
    	if (TextUtils.isEmpty(openId)) {
			account = db.getUserId();
		} else {
			account = openId;
		}
        
        String nickname = db.getUserName();
        int gender = db.getUserGender().equals("m") ? 1 : 0;
        String avatar = db.getUserIcon();
        int accountType = plat.equals(SinaWeibo.NAME) ? 2 : (plat.equals(Wechat.NAME) ? 3
                : 1);
        
        String token = db.getToken();
        String tokenSceret = db.getTokenSecret();

        // Order must match the indices login3party reads. The token secret is appended at index 6.
        List<Object> params = new ArrayList<Object>();
        params.add(account);
        params.add(nickname);
        params.add(gender);
        params.add(avatar);
        params.add(accountType);
        params.add(token);
        params.add(tokenSceret);
        sendMessageToPage(MSG_START_MY_LOGIN, params);
    }

    @Override
    protected void initView() {
        super.initView();
        mLoginDisplayPics = (AutoPlayImageView) findViewById(R.id.login_display_pics);
        mLoginViaWeibo = findViewById(R.id.login_via_weibo);
        mLoginViaQQ = findViewById(R.id.login_via_qq);
        mLoginViaWeChat = findViewById(R.id.login_via_wechat);
        mLoginViaPhone = findViewById(R.id.txt_phonenum_login);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Each tap initializes the SDK again before use, and onDestroy stops it.
        ShareSDK.initSDK(getContext());

        mLoginDisplayPics.startTask();
        // Each entry acts in onPumpFinish and first checks connectivity. When offline it shows a
        // toast and does nothing else.
        mLoginViaPhone.setOnTouchListener(new PumpListener(0.98f, 100, null, true) {
            @Override
            public void onPumpFinish() {
                if (!Tool.isNetworkConnect()) {
                    Tool.showToast(getString(R.string.load_failed_network));
                    return;
                }
                LoginByPhonePage page = new LoginByPhonePage();
                page.show(getActivity());
            }
        });
        mLoginViaWeibo.setOnTouchListener(new PumpListener(0.98f, 100, null, true) {
            @Override
            public void onPumpFinish() {
                if(!Tool.isNetworkConnect())
                {
                    Tool.showToast(getString(R.string.load_failed_network));
                    return;
                }
                mLoadingDialog.show();
                ShareSDK.initSDK(getContext());
                thirdPartAuth(new SinaWeibo(getContext()));
            }
        });
        mLoginViaQQ.setOnTouchListener(new PumpListener(0.98f, 100, null, true) {
            @Override
            public void onPumpFinish() {
                if (!Tool.isNetworkConnect()) {
                    Tool.showToast(getString(R.string.load_failed_network));
                    return;
                }
                mLoadingDialog.show();
                ShareSDK.initSDK(getContext());
                thirdPartAuth(new QZone(getContext()));
            }
        });
        mLoginViaWeChat.setOnTouchListener(new PumpListener(0.98f, 100, null, true) {
            @Override
            public void onPumpFinish() {
                if(!Tool.isNetworkConnect()) {
                    Tool.showToast(getString(R.string.load_failed_network));
                    return;
                }
                // WeChat also needs its client installed, checked before any dialog is shown.
                if(!Tool.isWeixinAvilible(getContext())){
                    Tool.showToast("请安装微信");
                    return;
                }
                mLoadingDialog.show();
                ShareSDK.initSDK(getContext());

                // WeChat is set up inline through ShareSDK.getPlatform instead of thirdPartAuth.
                // It calls removeAccount(true) and SSOSetting(true) directly, then showUser, and
                // the reply reaches the same listener.
                final Platform weixin = ShareSDK.getPlatform(getContext(), Wechat.NAME);
                weixin.removeAccount(true);
                weixin.setPlatformActionListener(mPlatformActionListener);
                weixin.SSOSetting(true);
                weixin.showUser(null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the initSDK calls in initOthers and in the tap handlers.
        ShareSDK.stopSDK(getContext());
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed whenever the page stops, whether or not a login is still
        // pending.
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
    }
}
