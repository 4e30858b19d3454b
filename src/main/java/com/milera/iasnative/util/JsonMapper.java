/*
 * Converts between JSON text and objects through one Jackson ObjectMapper, configured once in a
 * static block. fromJson prints read errors and returns null, while toJson passes IOException to
 * its caller.
 */
package com.milera.iasnative.util;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonMapper {
	
	static ObjectMapper mapper = new ObjectMapper();
	
	static {
		// A lone value is accepted where an array is expected, and keys with no matching field are
		// ignored instead of failing.
		mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	public static <T> T fromJson(String json, Class<T> cls) {
		T obj = null;
		try {
			obj = mapper.readValue(json, cls);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static String toJson(Object object) throws IOException {
		return mapper.writeValueAsString(object);
	}
	
}
