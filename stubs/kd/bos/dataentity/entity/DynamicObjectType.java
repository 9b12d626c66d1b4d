// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * Stand-in for the Cosmic platform's entity type: one instance per entity (and per entry), shared by all its
 * objects, knowing the properties seen so far on any of them.
 */
public class DynamicObjectType {

	private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

	private final String name;
	private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
	private final Map<String, DynamicObjectType> entryTypes = new HashMap<>();

	private DynamicObjectType(String name) {
		this.name = name;
	}

	public static synchronized DynamicObjectType of(String entityName) {
		return TYPES.computeIfAbsent(entityName, DynamicObjectType::new);
	}

	public String getName() {
		return name;
	}

	public List<IDataEntityProperty> getProperties() {
		return new ArrayList<>(properties.values());
	}

	/** A property whose first value is rows is an entry ({@link EntryProp}). */
	void addProperty(String propertyName, Object value) {
		properties.computeIfAbsent(propertyName,
				key -> value instanceof DynamicObjectCollection ? new EntryProp(key) : () -> key);
	}

	boolean hasProperty(String propertyName) {
		return properties.containsKey(propertyName);
	}

	synchronized DynamicObjectType getEntryType(String entryName) {
		return entryTypes.computeIfAbsent(entryName, DynamicObjectType::new);
	}

	/** No form metadata here: the display name is the entity's name. */
	public LocaleString getDisplayName() {
		return new LocaleString(name);
	}
}
