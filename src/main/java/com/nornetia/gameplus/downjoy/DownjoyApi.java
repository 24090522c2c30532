/*
 * Connects a game to the Downjoy SDK and a GamePlus backend. Login opens the Downjoy dialog, runs
 * a GamePlus handshake, then trades the Downjoy token for a backend ticket and user id. Payment
 * creates a backend order, opens the Downjoy payment dialog for its amount, then asks the backend
 * for the order status. All state is static and shared by every call, so my_initGame must run
 * before anything that uses downjoy, and my_loginView must run before logout or payment, which
 * read context and userid. Results reach callers on the UI thread through the doToastAndCallback
 * helpers.
 */
package com.nornetia.gameplus.downjoy;

import android.app.Activity;
import android.os.Bundle;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.MD5Util;
import com.nornetia.gameplus.util.SignUtil;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownjoyApi{
	/**
	 * Market code handed to GamePlus during the first initialization.
	 */
	private static final String CHANNEL_DOWNJOY_MARKET_CODE = "G22";
	/**
	 * Appears only on both sides of the payment signing string and is never put into a request
	 * itself.
	 */
	private static final String KEY = "YOUR_PAY_SIGN_KEY";
	/**
	 * Stored at initialization and sent as the appid parameter of the login URL.
	 */
	private static String appId;
	/**
	 * Activity from the latest my_loginView; the callback helpers, logout and the payment dialog
	 * all run through it, so login must come first.
	 */
	static Activity context;
	static Downjoy downjoy;
	/**
	 * Filled from the backend login response, then used in payment signing, the payment body and
	 * every payment result map.
	 */
	static String userid;

	static LoginCallback logincallback = null;
	private static PayCallback paycallback = null;
	/**
	 * Makes later my_initGame calls no-ops, even with different arguments, until my_exit clears it
	 * and a new Downjoy instance can be built.
	 */
	private static boolean initFlag = false;

	public static void setLogEnabled(boolean isLogEnabled){
		GamePlus.setLogEnabled(isLogEnabled);
	}
	public static void setReleaseEnvironment(boolean isRelease){
		GamePlus.setReleaseEnvironment(isRelease);
	}
	public static void my_initGame(Activity _context, String _gplusgameId, String _merchantId, String _appId, String _serverSeqNum, String _appKey){
		if(!initFlag){
			LogDebugger.println("Downjoy.my_initGame() -> gameId="+_gplusgameId);
			appId = _appId;
			GamePlus.setMarketCode(CHANNEL_DOWNJOY_MARKET_CODE);
			GamePlus.my_initGame(_context, _gplusgameId);
			downjoy = Downjoy.getInstance(_context,_merchantId,_appId,_serverSeqNum,_appKey);		
			initFlag = true;
		}
	}
	public static void my_exit(){
		initFlag = false;
		// After this, downjoy is null, so every SDK-backed method needs my_initGame again first.
		downjoy.destroy();
		downjoy = null;
	}

	public static void my_loginView(final Activity _context, final LoginCallback _callback){
		LogDebugger.println("DownjoyApi.my_loginView()");
		DownjoyApi.context = _context;
		DownjoyApi.logincallback = _callback;
		// The Downjoy dialog is opened on the UI thread; the nested network and handshake
		// callbacks may come back on other threads, so results are posted back through the
		// activity.
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downjoy.openLoginDialog(context, new CallbackListener() {  
					@Override
					public void onLoginSuccess(Bundle value) {  
						String memberId = value.getString("dj_mid");  
						final String token = value.getString("dj_token");

						GamePlus.my_handshake(_context, new my_handshakeCallback() {
							@Override
							public void callback(Map<?, ?> data) {
								// The code must be the string "0"; a numeric 0 fails equals and is
								// reported as a timeout.
								if(data != null && data.get("code") != null && "0".equals(data.get("code"))){//handshake--success
									String deviceId = GamePlus.getDeviceId(_context);
									String dataStr = "deviceid="+deviceId;
									String signStr = SignUtil.sign(dataStr);
									// If encryption throws, cipherStr stays empty and the login
									// request is still sent, with an empty cipher parameter.
									String cipherStr = "";
									try {
										cipherStr = DESUtil.des3encrypt(dataStr, Config.RANDOM_KEY);
									} catch (Exception e) {
										e.printStackTrace();
									}

									// The token, member id and cipher travel in the URL, the body
									// is empty, and the third argument carries the signature of
									// the plain deviceid string.
									GLRequestExecutor.doAsync(new GLPostRequest(getLoginUrl(token, memberId, cipherStr), "", signStr) {
										@Override
										protected void onSuccess(Map<?, ?> map) {
											final Map<String, String> data2 = new HashMap<String, String>();
											boolean callbackflag = false;
											try {
												// The data field holds a JSON string; a missing
												// ticket or user_id throws, leaving callbackflag
												// false so the timeout message is reported.
												String dataStr = (String) map.get("data");
												JSONObject mjson = new JSONObject(dataStr);

												String ticket = mjson.getString("ticket");
												userid = mjson.getString("user_id");
												LoginInfoModel from4SaveLoginInfo = new LoginInfoModel();
												from4SaveLoginInfo.setUserid(userid);
												from4SaveLoginInfo.setTicket(ticket);
												GamePlus.setLoginInfo(_context,from4SaveLoginInfo);
												data2.put("phone", "");
												data2.put("ticket", ticket);
												data2.put("userid", userid);

												context.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if(logincallback != null){
															logincallback.callback(0, "", data2);
														}
													}
												});

												// Set only after the success callback has been
												// posted, so a failure below this point cannot also
												// trigger the error path.
												callbackflag = true;
											} catch (Exception e) { e.printStackTrace(); }
											if(!callbackflag){
												doToastAndCallbackForLogin(-1,"网络超时，请稍候再试。",data2);
											}
										}
										@Override
										protected void onFailure(Map<?, ?> map) {
											// Shows the backend's own message when it gives one,
											// else the generic timeout text.
											if(map != null && map.get("message") != null){
												doToastAndCallbackForLogin(-1,map.get("message").toString(),new HashMap<String, String>());
											}else{
												doToastAndCallbackForLogin(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
											}
										}
									});
								}else{
									doToastAndCallbackForLogin(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
								}
							}
						});// end -> handshake
					}  
					@Override
					public void onLoginError(DownjoyError error) { 
						int errorCode = error.getMErrorCode();
						String errorMsg = error.getMErrorMessage();
						// An error message "x" with code 5 is shown as "x(5)".
						doToastAndCallbackForLogin(-1, String.format("%s(%d)", errorMsg,errorCode),new HashMap<String, String>());
					}
					@Override
					public void onError(Error error) { 
						String errorMsg = error.getMessage();
						doToastAndCallbackForLogin(-1, errorMsg,new HashMap<String, String>());
					}
				});
			}
		});
	}
	/**
	 * Results of the Downjoy and GamePlus logouts are only logged; the caller is handed code 0
	 * right away, without waiting for either.
	 */
	public static void my_logout(Activity _act, final LogoutCallback _callback){

		LogDebugger.println("DownjoyApi.my_logout()");
		// Uses the activity saved at login rather than _act.
		downjoy.logout(context, new CallbackListener() {
			@Override
			public void onLogoutSuccess() {  
				LogDebugger.println("logout ok");
			}  
			@Override
			public void onLogoutError(DownjoyError error) { 
				int errorCode = error.getMErrorCode();
				String errorMsg = error.getMErrorMessage();
				LogDebugger.println(String.format("%s(%d)", errorMsg,errorCode));
			}
			@Override
			public void onError(Error error) { 
				LogDebugger.println(error.getMessage());
			}
		});		
		GamePlus.my_logout(_act, new LogoutCallback() {
			@Override
			public void callback(int code, String msg, Map<String, String> data) {
				if(code != 0){
					LogDebugger.println(code + ":" + msg);
				}
			}
		});
		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_callback != null){
					_callback.callback(0, "", new HashMap<String, String>());
				}
			}
		});
	}

	public static void my_payInGame(final Activity _context, final String orderid,String areaId,String productId,String extend, final PayCallback _callback){
		LogDebugger.println("DownjoyApi.my_payInGame()");
		paycallback = _callback;
		// The same map goes back with every outcome after the order is created; if order creation
		// fails, an empty map is used instead.
		final Map<String, String> retMap = new HashMap<String, String>();
		retMap.put("orderid", orderid);
		retMap.put("areaid", areaId);
		retMap.put("productid", productId);
		retMap.put("extend", extend);
		retMap.put("userid", userid);
		final String deviceid = IMEIUtil.getDeviceIdAndroidId(_context);
		final String simid = IMEIUtil.getSimId(_context);

		//签名：未编码的参数按固定顺序拼接，前后加KEY并转小写后取md5
		StringBuffer oriParas = new StringBuffer();
		// Keys are in alphabetical order, and extend is signed under the name ext; e.g. areaId "1"
		// starts the string "areaid=1&deviceid=...".
		oriParas.append("areaid="+areaId);
		oriParas.append("&deviceid="+deviceid);
		oriParas.append("&ext="+extend);
		oriParas.append("&gameorder="+orderid);
		oriParas.append("&productid="+productId);
		oriParas.append("&simid="+simid);
		oriParas.append("&userid="+userid);
		String unsignedStr = (KEY + oriParas.toString() + KEY).toLowerCase();
		// The MD5 hex digest is upper-cased, while its input was lower-cased above.
		String signedStr = MD5Util.md5(unsignedStr).toUpperCase();

		// The body lists the parameters in a different order than the signing string, so only
		// their values, not this layout, tie it to the signature.
		String postStr = "areaid="+EncoderUtil.encode(areaId)+"&productid="+EncoderUtil.encode(productId)+"&userid="+EncoderUtil.encode(userid)+"&gameorder="+EncoderUtil.encode(orderid)+"&deviceid="+EncoderUtil.encode(deviceid)+"&simid="+EncoderUtil.encode(simid);
		postStr += "&ext="+extend; //ext参数值不做url编码

		String url = getOrderUrl();

		GLRequestExecutor.doAsync(new GLPostRequest(url, postStr, signedStr) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					String dataStr = (String) map.get("data");
					JSONObject json = new JSONObject(dataStr);

					// gorder_id is passed as the payment dialog's custom info; order_id is kept
					// for the later status query.
					final String customInfo = json.getString("gorder_id");
					final String serverorderid = json.getString("order_id");
					final  String productName = json.getString("item_name");
					final  String amount = json.getString("money");

					// A non-numeric money value throws here and ends in the catch below with code
					// -1.
					final float amountf = Float.parseFloat(amount);
					_context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downjoy.openPaymentDialog(context, amountf, productName, customInfo, new CallbackListener() {  
								@Override
								public void onPaymentSuccess(String orderNo) { 

									// Success in the Downjoy dialog is not treated as final: the
									// backend status decides the result reported to the caller.
									GLRequestExecutor.doAsync(new GLPostRequest(getPayResultUrl(serverorderid), "", "") {
										@Override
										protected void onSuccess(Map<?, ?> map) {
											String data = (String) map.get("data");
											// Outcomes are: status "1" gives 0, any other status
											// gives -3 with no toast, missing data or bad JSON
											// give -2, and a failure with a null map gives -1.
											if(data == null){
												doToastAndCallbackForPay(-2,"支付暂未成功。",retMap);
											}else{	
												try {
													JSONObject json = new JSONObject(data);
													String status = json.get("status").toString();
													if("1".equals(status)){
														doToastAndCallbackForPay(0,"支付成功。",retMap);
													}else{
														doToastAndCallbackForPay(-3,"支付暂未成功。",retMap,false);
													}
												} catch (Exception e) {
													doToastAndCallbackForPay(-2,"支付暂未成功。",retMap);
													e.printStackTrace();
												}
											}
										}
										@Override
										protected void onFailure(Map<?, ?> map) {
											if(map == null){
												doToastAndCallbackForPay(-1,"网络连接超时，请稍候再试。",retMap);
											}else{
												doToastAndCallbackForPay(-2,"支付暂未成功。",retMap);
											}
										}
									});
								}  
								@Override
								public void onPaymentError(DownjoyError error, String orderNo) { 
									int errorCode = error.getMErrorCode();
									String errorMsg = error.getMErrorMessage();
									doToastAndCallbackForPay(-1,String.format("%s(%d)", errorMsg,errorCode),retMap);
								}
								@Override
								public void onError(Error error) {  
									doToastAndCallbackForPay(-1,error.getMessage(),retMap);
								}
							});
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					doToastAndCallbackForPay(-1,"支付失败，请稍候再试。",retMap);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				if(map != null && map.get("message") != null){
					// Order creation failed, so an empty map is returned instead of retMap.
					doToastAndCallbackForPay(-1,map.get("message").toString(),new HashMap());
				}else{
					doToastAndCallbackForPay(-1,"网络超时，请稍候再试。",new HashMap());
				}
			}
		});
	}

	/**
	 * Each of these three passes through to the Downjoy instance and needs my_initGame first.
	 */
	public static void my_showDownjoyIconAfterLogined(boolean show){
		downjoy.showDownjoyIconAfterLogined(show);
	}
	public static void my_pause(Activity _context){
		downjoy.pause();
	}
	public static void my_resume(Activity _context){
		downjoy.resume(_context);
	}

	/**
	 * Posts to the UI thread of the login activity, shows msg as a toast, then notifies the login
	 * callback if one is set.
	 */
	static void doToastAndCallbackForLogin(final int code,final String msg,final Map<String,String> data){
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.showMessage(context, msg);
				if(logincallback != null){
					logincallback.callback(code, msg, data);
				}
			}
		});
	}

	/**
	 * Like the login helper, but the toast can be suppressed, as it is for the -3 pending status.
	 */
	static void doToastAndCallbackForPay(final int code,final String msg,final Map<String,String> data,final boolean showToast){
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(showToast)
					ToastUtil.showMessage(context, msg);
				if(paycallback != null){
					paycallback.callback(code, msg, data);
				}
			}
		});
	}

	/**
	 * Default form, always showing the toast.
	 */
	static void doToastAndCallbackForPay(final int code,final String msg,final Map<String,String> data){
		doToastAndCallbackForPay(code,msg,data,true);
	}
	/**
	 * Every query value is URL-encoded; appId comes from initialization.
	 */
	static final String getLoginUrl(String token,String mid,String cipher){
		return Config.DOMAIN + "/v1/account/downjoy/user?token="+EncoderUtil.encode(token)+"&mid="+EncoderUtil.encode(mid)+"&appid="+EncoderUtil.encode(appId)+"&cipher="+EncoderUtil.encode(cipher);
	}

	private static final String getOrderUrl() {
		return Config.DOMAIN+"/v1/downjoypay/order";
	}
	//获取订单查询url
	static final String getPayResultUrl(String orderid){
		// orderid is the backend order_id from the order response and is appended without
		// encoding.
		return Config.DOMAIN+"/v1/downjoypay/order/status?orderid="+orderid;
	}
}
