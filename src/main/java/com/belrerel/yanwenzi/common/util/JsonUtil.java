/*
 * Converts a JSON array of objects into a list of string maps.
 */
package com.belrerel.yanwenzi.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {

	/**
	 * 取出 json 对象中名为 key 的数组，每个元素一个 Map，值都为字符串（嵌套对象为其 JSON 文本），
	 * 值为 null 的键不放入；出错时返回空列表。
	 */
	@SuppressWarnings("rawtypes")
	public static List parseList(String key, String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			// A missing key, a non-array value or invalid JSON throws here, before any element is
			// added, so the list is empty.
			JSONArray array = new JSONObject(json).getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				// A non-object element throws and ends the loop, but elements already converted
				// stay in the list.
				JSONObject item = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String name = keys.next();
					Object value = item.get(name);
					// Given {"a":1,"b":null,"c":{"x":2}}, the map gets a="1" and c="{"x":2}"; b is
					// left out.
					if (value != JSONObject.NULL) {
						map.put(name, value.toString());
					}
				}
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
