package com.nornetia.gameplus.downjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON that Unity gets in each callback. */
@RunWith(RobolectricTestRunner.class)
public class Unity3dWrapperTest {

	@Test
	public void loginJsonNestsDataOnlyWithAUserId() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		assertEquals("", new JSONObject(Unity3dWrapper.getLoginCallbackToJson(-1, "no", map)).getString("data"));

		map.put("userid", "dj7");
		JSONObject data = new JSONObject(Unity3dWrapper.getLoginCallbackToJson(0, "", map)).getJSONObject("data");
		assertEquals("dj7", data.getString("userid"));
		assertEquals("", data.getString("phone"));
		assertFalse(data.has("ticket"));
	}

	@Test
	public void payJsonKeepsOrderAndExtendButDropsMissingArea() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productid", "gold60");
		assertEquals("", new JSONObject(Unity3dWrapper.getPayCallbackToJson(-1, "no", map)).getString("data"));

		map.put("userid", "dj7");
		map.put("extend", "a/\"b");
		JSONObject json = new JSONObject(Unity3dWrapper.getPayCallbackToJson(0, "ok", map));
		JSONObject data = json.getJSONObject("data");
		assertEquals(0, json.getInt("code"));
		assertEquals("", data.getString("orderid"));
		assertEquals("a/\"b", data.getString("extend"));
		assertEquals("gold60", data.getString("productid"));
		assertFalse(data.has("areaid"));
	}

	@Test
	public void string2JsonEscapesSpecialCharacters() {
		assertEquals("", Unity3dWrapper.string2Json(null));
		assertEquals("a\\\"b\\\\c\\/d\\n\\t\u0001", Unity3dWrapper.string2Json("a\"b\\c/d\n\t\u0001"));
	}
}
