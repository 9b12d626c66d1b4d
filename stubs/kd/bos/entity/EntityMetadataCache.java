// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * Stand-in for the Cosmic platform's form metadata: the entity types, and the plug-in and validator classes
 * bound to an entity's operation, a validator with its customparameter.
 */
public class EntityMetadataCache {

	private static final Map<String, List<Map.Entry<Class<?>, String>>> BINDINGS = new HashMap<>();

	public static DynamicObjectType getDataEntityType(String entityName) {
		return DynamicObjectType.of(entityName);
	}

	/** Binds an operation plug-in or a validator class (with its customparameter, or null) to an operation, once. */
	public static synchronized void bind(String entityName, String operationKey, Class<?> cls, String customParameter) {
		List<Map.Entry<Class<?>, String>> bindings = BINDINGS.computeIfAbsent(entityName + "." + operationKey,
				key -> new ArrayList<>());
		bindings.removeIf(binding -> binding.getKey() == cls);
		bindings.add(new SimpleEntry<>(cls, customParameter));
	}

	public static synchronized List<Map.Entry<Class<?>, String>> getBindings(String entityName, String operationKey) {
		return new ArrayList<>(BINDINGS.getOrDefault(entityName + "." + operationKey, new ArrayList<>()));
	}

	public static synchronized void clearBindings() {
		BINDINGS.clear();
	}
}
