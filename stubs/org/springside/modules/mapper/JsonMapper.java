/*
 * Stand-in for springside's JsonMapper, which Maven Central does not serve: only the factory
 * that BaseService calls, on the Jackson 1 ObjectMapper already on the classpath.
 */
package org.springside.modules.mapper;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * A JSON mapper whose serialization leaves out properties that hold their default value.
 */
public class JsonMapper {
	private final ObjectMapper mapper = new ObjectMapper();

	private JsonMapper(Inclusion inclusion) {
		mapper.setSerializationInclusion(inclusion);
	}

	public static JsonMapper nonDefaultMapper() {
		return new JsonMapper(Inclusion.NON_DEFAULT);
	}
}
