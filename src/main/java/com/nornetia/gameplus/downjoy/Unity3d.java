/*
 * Bridges Unity script calls to the DownjoyApi SDK through static methods. Init, login, logout,
 * pay, pause and resume post their SDK call to the activity's UI thread, while log switching and
 * destroy run on the caller's thread. Login, logout and pay first store the target Unity object
 * name in the shared Unity3dWrapper.unityMessageReceiver field. Their SDK callbacks then turn the
 * result into a JSON string and send it to that object through Unity3dWrapper.sendMessage.
 */
package com.nornetia.gameplus.downjoy;

import android.app.Activity;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;

import java.util.Map;

/**
 * <br>类描述: 此类为unity3d专用，其他游戏引擎不要引入
 */
public class Unity3d
{
   
    /**
	 * <br>功能简述:设置日志开/关
	 * @param _act 主activity
	 * @param enable 是否开启日志调试
	 */
	public static void setLogEnable(final Activity _act,boolean enable){
		// Runs directly on the calling thread, and the activity argument is not used.
		DownjoyApi.setLogEnabled(enable);
	}
	
    /**
     * 
     * <br>功能简述: 初始化游戏，在UI线程中执行
     * @param _act activity
     */
    public static void init(final Activity _act,
    						final String _gplusgameId,
    						final String _merchantId,
    						final String _appId,
    						final String _serverSeqNum,
    						final String _appKey){
        // On the UI thread the SDK call runs at once; from any other thread it is queued and this
        // method returns before initialization happens.
        _act.runOnUiThread(new Runnable() {
            public void run() {
                DownjoyApi.my_initGame(_act, _gplusgameId, _merchantId, _appId, _serverSeqNum,_appKey);
            }
        });
    }
    
    /**
     * <br>功能简述: 销毁游戏
     */
    public static void destroy() {
    	// Unlike most calls here, this runs on the caller's thread without posting to the UI
    	// thread.
    	DownjoyApi.my_exit();
    }
    
    /**
	 * <br>功能简述: 登录
	 * @param _act activity
	 * @param _unityObj 设置此次接口调用后回调所需要向其发送消息的unityObject名称
	 */
	public static void login(final Activity _act,final String _unityObj) {
		// Stored before posting because the callback may fire later and reads this one static
		// field; a later login, logout or pay call replaces it, so any pending callback reports to
		// the most recently set object.
		Unity3dWrapper.unityMessageReceiver = _unityObj;
		_act.runOnUiThread(new Runnable() {
			public void run() {
				DownjoyApi.my_loginView(_act, new LoginCallback() {
					
					@Override
					public void callback(int code, String msg, Map<String, String> map) {
						// Unity receives method name GLLoginCallback on the stored object, with a
						// JSON string holding code, message and data.
						Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK, Unity3dWrapper.getLoginCallbackToJson(code, msg, map));	
					}
				});
			}
		});
	}
	
	/**
	 * <br>功能简述: 登出
	 * @param _act 主activity
	 * @param _unityObj 设置此次接口调用后回调所需要向其发送消息的unityObject名称
	 */
    public static void logout(final Activity _act,final String _unityObj){
    	Unity3dWrapper.unityMessageReceiver = _unityObj;
		_act.runOnUiThread(new Runnable() {
			public void run() {
				DownjoyApi.my_logout(_act, new LogoutCallback() {
					
					@Override
					public void callback(int code, String msg, Map<String, String> map) {
						Unity3dWrapper.sendMessage(Unity3dWrapper.LOGOUT_CALLBACK, Unity3dWrapper.getLogoutCallbackToJson(code, msg, map));	
					}
				});
			}
		});
	}

    /**
     * <br>功能简述: 支付
     * @param _act 主activity
     * @param _unityObj 设置此次接口调用后回调所需要向其发送消息的unityObject名称
     * @param _orderid 订单号
     * @param _areaId  游戏区服Id
     * @param _productId 商品Id
     * @param _extend 透传参数
     */
    public static void pay(final Activity _act,final String _unityObj,final String _orderid,
    		               final String _areaId,final String _productId,final String _extend){
    	
    	// Shares the same receiver field as login and logout, so the pay result goes to whichever
    	// object name was set last.
    	Unity3dWrapper.unityMessageReceiver = _unityObj;
    	
		_act.runOnUiThread(new Runnable() {
			public void run() {
				
				DownjoyApi.my_payInGame(_act, _orderid, _areaId, _productId, _extend, new PayCallback() {
					
					@Override
					public void callback(int code, String msg, Map<String, String> map) {
						Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, Unity3dWrapper.getPayCallbackToJson(code, msg, map));	
					}
				});
			}
		});
    }
	
    /**
     * <br>功能简述: 切入后台运行
     * @param _act
     */
    public static void pause(final Activity _act) {
    	// No callback is involved, so the stored Unity receiver is left unchanged.
    	_act.runOnUiThread(new Runnable() {
			public void run() {
				DownjoyApi.my_pause(_act);
			}
		});
	}
    
    /**
     * <br>功能简述: 回到前台运行
     * @param _act
     */
    public static void resume(final Activity _act) {
    	_act.runOnUiThread(new Runnable() {
			public void run() {
				DownjoyApi.my_resume(_act);
			}
		});
	}
    
}
