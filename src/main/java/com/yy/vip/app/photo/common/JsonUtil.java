/*
 * Jackson helpers that convert between JSON text, trees and objects, creating a new ObjectMapper
 * on every call. Errors are logged and turned into a fallback result rather than thrown: "" for
 * serialisation, null for parsing and mapping. The parse methods turn a tree into plain Java
 * collections: objects become HashMaps, arrays become lists of maps, and scalars become strings.
 */
package com.yy.vip.app.photo.common;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.ValueNode;
import com.yy.androidlib.util.logging.Logger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {

	public static String object2JsonString(Object obj) {
		String json = "";
		StringWriter strWriter = new StringWriter();
		ObjectMapper mapper = new ObjectMapper();
		JsonGenerator gen = null;
		try {
			gen = mapper.getFactory().createGenerator(strWriter);
			gen.writeObject(obj);
			json = strWriter.toString();
		} catch (Exception e) {
			if (obj != null) {
				Logger.error(JsonUtil.class, "object2Json error with class:" + obj.getClass(), e);
			} else {
				Logger.error(JsonUtil.class, "object2Json error parse null", e);
			}

		} finally {
			try {
				if (gen != null) {
					gen.close();
				}
				strWriter.close();
			} catch (Exception e) {
				Logger.error(JsonUtil.class, "object2Json error", e);
			}
		}
		return json;
	}

	public static <T> T json2Object(String jsonStr, Class<T> valueType) {

		ObjectMapper mapper = new ObjectMapper();
		T obj = null;
		try {
			// Under Jackson's default settings an unknown JSON field makes this fail and return
			// null, unlike jsonNode2Object below.
			obj = mapper.readValue(jsonStr, valueType);
		} catch (Exception e) {
			Logger.error(JsonUtil.class, "json2Object error with String:" + jsonStr, e);
		}
		return obj;
	}

	public static JsonNode nativeJsonObjectFromString(String jsonStr) {
		JsonNode rootNode = null;
		try {
			JsonFactory f = new JsonFactory();
			JsonParser jp = null;
			jp = f.createParser(jsonStr);
			// The parser needs an ObjectMapper as its codec before readValueAsTree can build
			// nodes.
			jp.setCodec(new ObjectMapper());
			rootNode = jp.readValueAsTree();
		} catch (Exception e) {
			Logger.error(JsonUtil.class, "nativeJsonObjectFromString error", e);
		}
		return rootNode;
	}

	@SuppressWarnings("unchecked")
	public static Object parseJson2Object(String jsonStr) {
		JsonNode jsonArr;
		Object resultObj = null;
		jsonArr = nativeJsonObjectFromString(jsonStr);
		if (jsonArr != null) {
			// Arrays are parsed again from the string by parseJSON2List, and a top-level scalar
			// leaves the result null.
			if (jsonArr instanceof ArrayNode) {
				resultObj = parseJSON2List(jsonStr);
			} else if (jsonArr instanceof ObjectNode) {
				resultObj = parseJSON2Map(jsonArr);
			}
		}

		return resultObj;
	}

	public static List<Map<String, Object>> parseJSON2List(String jsonStr) {
		JsonNode jsonArr = nativeJsonObjectFromString(jsonStr);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Input that is not an array gives an empty list. Each element goes through parseJSON2Map,
		// which yields an empty map for an element that is not an object: [1,{"a":2}] gives [{},
		// {"a":"2"}].
		if (jsonArr instanceof ArrayNode) {

			Iterator<JsonNode> it = jsonArr.iterator();
			while (it.hasNext()) {
				JsonNode item = it.next();
				list.add(parseJSON2Map(item));
			}
		}
		return list;
	}

	public static Map<String, Object> parseJSON2Map(JsonNode jsonNode) {
		Map<String, Object> map = new HashMap<String, Object>();

		// 取出所有的key
		for (Iterator<String> it = jsonNode.fieldNames(); it.hasNext();) {
			String field = it.next();
			JsonNode nodeField = jsonNode.get(field);
			// 判断节点类型：数组转成List，对象转成Map，其他转成String
			if (nodeField instanceof ArrayNode) {
				// A nested array is written back to text and parsed again, so its elements follow
				// the list rules above.
				List<Map<String, Object>> value = parseJSON2List(nodeField.toString());
				map.put(field, value);
			} else if (nodeField instanceof ObjectNode) {
				map.put(field, parseJSON2Map(nodeField));
			} else if (nodeField instanceof ValueNode) {

				// Scalars become their text: 2 becomes "2", true becomes "true", and a JSON null
				// becomes "null".
				map.put(field, nodeField.asText());

			} else {
				map.put(field, nodeField.toString());
			}
		}
		return map;
	}

	public static <T> T jsonNode2Object(JsonNode jsonNode, Class<T> valueType) {
		ObjectMapper mapper = new ObjectMapper();
		// ignore unknown fields
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		T obj = null;
		try {
			// Returns null and logs when the tree cannot map onto valueType, for example a string
			// where a number is expected.
			obj = mapper.treeToValue(jsonNode, valueType);
		} catch (Exception e) {
			Logger.error(JsonUtil.class, "jsonNode2Object error with node:" + jsonNode, e);
		}
		return obj;
	}

}
