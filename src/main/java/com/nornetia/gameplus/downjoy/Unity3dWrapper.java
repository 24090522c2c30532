package com.nornetia.gameplus.downjoy;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.ReflectorUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>类描述: call back mananger clazz
 */
public class Unity3dWrapper
{

    /**
     * Written by the Unity3d entry points on the caller's thread and read in sendMessage from SDK
     * callbacks. Volatile makes the latest receiver visible across threads.
     */
    public static volatile String unityMessageReceiver;
    
    /**
	 * login call back
	 * 
	 * message: any string text reason
	 * code: the login result
	 * data: 
	 * {
	 * userid 用户Id
	 * ticket 本次登录凭证
	 * phone  不填为空字符串
	 * }
	 * or "" when no userid is returned
	 */
    public static final String LOGIN_CALLBACK = "GLLoginCallback";
    /**
	 * logout call back
	 * 
	 * message: any string text reason
	 * code:  the logout result
	 * data: ""
	 */
    public static final String LOGOUT_CALLBACK = "GLLogoutCallback";
    /**
	 * pay call back 
	 * 
	 * message: any string text reason
	 * code:  the pay result
	 * data: 
	 * {
	 * userid 用户ID
	 * areaid 游戏区服ID
	 * productid 商品ID
	 * extend 透传参数
	 * orderid 订单ID
	 * }
	 * or "" when no userid is returned
	 */
    public static final String PAY_CALLBACK = "GLPayCallback";
    /**
     * initial call back
     */
    public static final String INITIAL_CALLBACK = "GLInitialCallback";

	
	/**
	 * everyCallback mananger clazz
	 * its call back will be send by this api
	 * 
	 */
	public static void sendMessage(String call,String para){
		// When Unity3D support is off, messages are dropped without any log.
		if(Assembly.supportUnity3D){
			try {
				//invoke unity3d call function
				LogDebugger.println("unity3d:method="+call+";para="+para);
				// Called through reflection so this class compiles without Unity's classes.
				// UnitySendMessage takes the object name, the method name and one string argument.
				ReflectorUtil.invoke("com.unity3d.player.UnityPlayer", "UnitySendMessage", unityMessageReceiver, call,para);	
			} catch (UnsatisfiedLinkError e) {
				if (Assembly.showDebugLog) {
					e.printStackTrace();
				}
			}
		}	
	}
	
	public static String getLoginCallbackToJson(int code,String msg,Map<String, String> map){
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			// "data" is a nested object only when a userid is present and an empty string
			// otherwise, so the Unity side must accept both types.
			if(map.get("userid")!=null){
				JSONObject mdata = new JSONObject();
				mdata.put("userid", map.get("userid"));
				// The phone key is always present, as "" when null; JSONObject escapes it itself. A
				// null userid or ticket removes its key, since JSONObject.put with null removes the
				// key.
				mdata.put("phone", map.get("phone") == null ? "" : map.get("phone"));
				mdata.put("ticket", map.get("ticket"));
				mjson.put("data", mdata);
			}else{
				mjson.put("data", "");
			}
		} catch (JSONException e) {
			if (Assembly.showDebugLog) {
				e.printStackTrace();
			}
		}
		
		// On JSONException, whatever fields were already put are still returned.
		return mjson.toString();
	}
	
	public static String getLogoutCallbackToJson(int code,String msg,Map<String, String> map){
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			mjson.put("data", "");
		} catch (JSONException e) {
			if (Assembly.showDebugLog) {
				e.printStackTrace();
			}
		}
		
		return mjson.toString();
	}
	
	public static String getPayCallbackToJson(int code,String msg,Map<String, String> map){
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			if(map.get("userid")!=null){
				JSONObject mdata = new JSONObject();
				mdata.put("userid", map.get("userid"));
				// Only orderid and extend always appear, as "" when null; JSONObject escapes them
				// itself. A null areaid or productid leaves its key out.
				mdata.put("orderid", map.get("orderid") == null ? "" : map.get("orderid"));
				mdata.put("extend", map.get("extend") == null ? "" : map.get("extend"));
				mdata.put("areaid", map.get("areaid"));
				mdata.put("productid", map.get("productid"));
				mjson.put("data", mdata);
			}else{
				mjson.put("data", "");
			}
		} catch (JSONException e) {
			if (Assembly.showDebugLog) {
				e.printStackTrace();
			}
		}
		return mjson.toString();
	}
	
	  /** 
		 * <br>功能简述:将含有特殊字符值转换为json转义字符串
	      */
		public static String string2Json(String s) {
			// Null and empty input both return "", never null.
			if(s==null||s.equals("")){
				return "";
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '\"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				// A slash is escaped too, e.g. a/b becomes a\/b.
				case '/':
					sb.append("\\/");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;

				// All other characters are copied unchanged, including control characters not
				// listed above.
				default:
					sb.append(c);
				}
			}
			return sb.toString();
		}
	
}
