/*
 * Shows which phone and social accounts are linked to the current user, and lets the user link the
 * ones that are not. initView wires the four rows and calls loadData, which reads the server's
 * bind flags and turns each linked row into a bound label that can't be tapped. Tapping a Weibo,
 * QQ or WeChat row starts a ShareSDK authorization. When that authorization returns user info, its
 * listener sends the platform's id to the server through bindSeedAccount, and a successful bind
 * calls loadData again to refresh the rows. The loading dialog is shown before each request and
 * dismissed by that request's callbacks or by handleMessage.
 */
package com.ralneria.zz.page.login;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.smslayout.RegisterPage;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountPage extends BasePage implements View.OnClickListener{

	private TextView  isBindPhone,isBindQQ,isBindWinbo,isBindWinxin;
	/**
	 * These hold the last bind flags read by loadData. A flag counts as linked only when it equals
	 * Binded, and a key missing from the response reads as 0.
	 */
	private int qq_bind,sina_bind,tel_bind,wx_bind;
	private final int Binded = 1;
	private RelativeLayout bindTelRL,bindWxRL,bindWbRL,bindQQRL;
	
	/**
	 * These are the message codes the platform listener passes to sendMessageToPage, and
	 * handleMessage switches on them.
	 */
	private final int MSG_AUTHORIZE_CANCELD = 0;
	private final int MSG_AUTHORIZE_FAILED = 1;
	private final int MSG_AUTHORIZE_SUCCESS = 2;
	private String TAG = getClass().getSimpleName();

	private LoadingDialog mLoadingDialog;
	
	public BindAccountPage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		return inflateView(R.layout.page_bindaccount, null);
	}
	
	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getActivity(), "账号绑定");
	}
	
	@Override
	protected void initView() {
		super.initView();
		isBindPhone = (TextView) findViewById(R.id.tv_phone_isbind);
		isBindQQ = (TextView) findViewById(R.id.tv_qq_isbind);
		isBindWinbo = (TextView) findViewById(R.id.tv_weibo_isbind);
		isBindWinxin = (TextView) findViewById(R.id.tv_weixin_isbind);
		mLoadingDialog = new LoadingDialog(getActivity());
		
		bindTelRL = (RelativeLayout) findViewById(R.id.rl_bindtel);
		bindTelRL.setOnClickListener(this);
		bindWxRL = (RelativeLayout) findViewById(R.id.rl_bind_wx);
		bindWxRL.setOnClickListener(this);
		bindWbRL = (RelativeLayout) findViewById(R.id.rl_bind_wb);
		bindWbRL.setOnClickListener(this);
		bindQQRL = (RelativeLayout) findViewById(R.id.rl_bind_qq);
		bindQQRL.setOnClickListener(this);
		
		// The dialog stays up until loadData's request answers, because both of its callbacks
		// dismiss it.
		mLoadingDialog.show();
		loadData();
	}

	/**
	 * come from server ,return which type account is bind
	 */
	private void loadData() {
		UserAPI.getBindInfo(new RequestResultListener() {

			@Override
			public void requestSuccess(String json) {
				mLoadingDialog.dismiss();
				try {
					JSONObject object = new JSONObject(json);
					JSONObject objData = object.optJSONObject("data");
					// If the data or bind object is missing, objBind is null, so no row changes
					// and the content view is not made visible.
					JSONObject objBind = objData == null ? null : objData.optJSONObject("bind");
					if(objBind != null){
						findViewById(R.id.content).setVisibility(View.VISIBLE);
						qq_bind = objBind.optInt("qq_bind");
						sina_bind = objBind.optInt("sina_bind");
						tel_bind = objBind.optInt("tel_bind");
						wx_bind = objBind.optInt("wx_bind");
						if(qq_bind == Binded){
							// Clearing the drawables and making the row unclickable stops a linked
							// account from being tapped to start a second bind. The other three
							// blocks repeat this for their own platform.
							isBindQQ.setCompoundDrawables(null, null, null, null);
							isBindQQ.setText("已绑定");
							isBindQQ.setTextColor(getActivity().getResources().getColor(R.color.about_us_fragment_text01));
							bindQQRL.setClickable(false);
						}
						
						if(sina_bind == Binded){
							isBindWinbo.setCompoundDrawables(null, null, null, null);
							isBindWinbo.setText("已绑定");
							isBindWinbo.setTextColor(getActivity().getResources().getColor(R.color.about_us_fragment_text01));
							bindWbRL.setClickable(false);
						}
						
						if(tel_bind == Binded){
							isBindPhone.setCompoundDrawables(null, null, null, null);
							isBindPhone.setText("已绑定");
							isBindPhone.setTextColor(getActivity().getResources().getColor(R.color.about_us_fragment_text01));
							bindTelRL.setClickable(false);
						}
						
						if(wx_bind == Binded){
							isBindWinxin.setCompoundDrawables(null, null, null, null);
							isBindWinxin.setText("已绑定");
							isBindWinxin.setTextColor(getActivity().getResources().getColor(R.color.about_us_fragment_text01));
							bindWxRL.setClickable(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				mLoadingDialog.dismiss();
				Tool.showToast("获取数据失败");
			}
		}, TAG);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bindtel:
			// Phone linking goes to RegisterPage rather than through a ShareSDK platform.
			RegisterPage page = new RegisterPage();
			page.setFrom(3);
			page.show(getActivity());
			break;
			
		case R.id.rl_bind_wx:
			if(!Tool.isWeixinAvilible(getContext())){
				Tool.showToast("请安装微信");
			}else{
				mLoadingDialog.show();
				ShareSDK.initSDK(getContext());
				Platform wx = ShareSDK.getPlatform(getContext(), Wechat.NAME);
				// Removing the stored account first forces a fresh WeChat authorization, so
				// showUser reports this tap's result to mPlatformActionListener instead of reusing
				// an earlier login.
				wx.removeAccount(true);
				wx.setPlatformActionListener(mPlatformActionListener);
				wx.SSOSetting(true);
				wx.showUser(null);
				// 判断网络是否已连接
				if(!Tool.isNetworkConnect()){
					// This check runs after the authorization has already started, so an offline
					// device only gets a toast, and the open dialog is left for handleMessage to
					// dismiss.
					Tool.showToast(getString(R.string.load_failed_network));  
				}  
			}
			break;
			
		case R.id.rl_bind_wb:
			if(!Tool.isWeiboInstalled(getContext())){
				Tool.showToast("请安装微博");
			}else{
				mLoadingDialog.show();
				ShareSDK.initSDK(getContext());
				Platform weibo = new SinaWeibo(getContext());
				thirdPartAuth(weibo);
				// 判断网络是否已连接
				if(!Tool.isNetworkConnect()){
					Tool.showToast(getString(R.string.load_failed_network));  
				}
			}
			break;	
			
		case R.id.rl_bind_qq:
			if(!Tool.isQQClientAvailable(getContext())){
				Tool.showToast("请安装QQ");
			}else{
				mLoadingDialog.show();
				ShareSDK.initSDK(getContext());
				Platform qq =new QZone(getContext()); 
				thirdPartAuth(qq);
				// 判断网络是否已连接
				if(!Tool.isNetworkConnect()){
					Tool.showToast(getString(R.string.load_failed_network));  
				} 
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * authorize sina qq
	 * @param platname
	 */
	private void thirdPartAuth(Platform platname) {
		Platform plat = platname;
		// Clearing the stored account makes each tap authorize again. The listener must be set
		// before showUser so that its result reaches this page.
		plat.getDb().removeAccount();
		plat.setPlatformActionListener(mPlatformActionListener);
		if (plat.equals("SinaWeibo")) {
			try {
				String zzWeibo = "种子习惯";
				plat.followFriend(zzWeibo); // 关注
			} catch (Exception e) {
			}
		}
		// The flag is true only for a platform whose name is Wechat.NAME, so the Weibo and QZone
		// callers both pass false.
		plat.SSOSetting(plat.getName().equals(Wechat.NAME)); // 是否启用SSO
		plat.showUser(null);
	}
	
	/** 回调监听*/
	private PlatformActionListener mPlatformActionListener = new PlatformActionListener(){

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			sendMessageToPage(MSG_AUTHORIZE_FAILED, "授权失败");
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// 8: user info fetched
			if (action == 8) {
				// WeChat's id comes from the result's openid entry. When that entry is absent,
				// openId stays empty and bindSeedAccount still sends it.
				String openId = "";
				if(res.containsKey("openid")){
					openId = (String)res.get("openid");
				}
				
				bindSeedAccount(plat.getName(),plat.getDb(),openId);
			} 
			// This is sent for every completed action, not only action 8, and handleMessage then
			// just dismisses the dialog without a toast.
			sendMessageToPage(MSG_AUTHORIZE_SUCCESS, "");
		}

		@Override
		public void onCancel(Platform plat, int action) {
			sendMessageToPage(MSG_AUTHORIZE_CANCELD, "");
		}
		
	};
	
	@Override
	public void handleMessage(Message msg) {
		// Dismissing first closes the dialog opened in onClick for every message code, including
		// unknown ones.
		mLoadingDialog.dismiss();
		switch (msg.what) {
		case MSG_AUTHORIZE_CANCELD:
			Tool.showToast("取消授权");
			break;
		case MSG_AUTHORIZE_FAILED:
			Tool.showToast((String) msg.obj);
			break;
		case MSG_AUTHORIZE_SUCCESS:
			break;
		default:
			break;
		}
	}
	
	/**
	 * 绑定社交为账号提供绑定社交账号
	 * @param plat
	 */
	public void bindSeedAccount(String plat,PlatformDb db,String openId){
		// This maps the platform name to the server's account type. Weibo sends type 2 with the
		// stored user id, WeChat sends type 3 with the openid, and any other name, such as QZone
		// from the QQ row, sends type 1 with the stored user id.
		if(plat.equals(SinaWeibo.NAME)){
			int accountType = 2;
			UserAPI.bindAccount(db.getUserId(), "", accountType, new ResponseListener(), TAG);
		}else if(plat.equals(Wechat.NAME)){
			int accountType = 3;
			UserAPI.bindAccount(openId, "", accountType, new ResponseListener(), TAG);
		}else{
			int accountType = 1;
			UserAPI.bindAccount(db.getUserId(), "", accountType, new ResponseListener(), TAG);
		}
	}
	
	private class ResponseListener implements RequestResultListener{

		@Override
		public void requestSuccess(String json) {
			try {
				JSONObject object = new JSONObject(json);
				int status = object.optInt("status");
				String info =  object.optString("info");
				// A status of 0 means the bind succeeded, and reloading refreshes the rows so the
				// new account shows as bound. A response with no status also reads as 0 and lands
				// here.
				if(0 == status){
					Tool.showToast(info);
					loadData();
				}else{
					// Any non-zero status is shown as the account already being bound to another
					// user, whatever the server's info says.
					Tool.showToast("该社交账号已被其他种子账号绑定");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void requestError(VolleyError e) {
			Tool.showToast("绑定失败");
		}
		
	}

}
