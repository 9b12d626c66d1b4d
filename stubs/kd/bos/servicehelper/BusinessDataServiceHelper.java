// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the Cosmic platform's data service: an in-memory store per entity. Loads return copies;
 * the selected fields are not narrowed, every stored field comes back.
 */
public class BusinessDataServiceHelper {

	private static final Map<String, Map<Object, DynamicObject>> STORE = new LinkedHashMap<>();
	private static long nextId = 100000L;

	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(DynamicObjectType.of(entityName));
	}

	public static synchronized void save(DynamicObject[] dataEntities) {
		for (DynamicObject data : dataEntities) {
			assignIds(data);
			STORE.computeIfAbsent(data.getDataEntityType().getName(), key -> new LinkedHashMap<>())
					.put(data.getPkValue(), copy(data));
		}
	}

	/** Empties the store. */
	public static synchronized void clear() {
		STORE.clear();
	}

	public static synchronized DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
		List<DynamicObject> result = new ArrayList<>();
		for (DynamicObject data : STORE.getOrDefault(entityName, new LinkedHashMap<>()).values()) {
			boolean match = true;
			for (QFilter filter : filters) {
				match = match && filter.test(data);
			}
			if (match) {
				result.add(copy(data));
			}
		}
		return result.toArray(new DynamicObject[0]);
	}

	/**
	 * There is no cache here: each call reads the in-memory store anew through load, unlike the
	 * platform, which may serve cached data.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject data : load(entityName, selectFields, filters)) {
			result.put(data.getPkValue(), data);
		}
		return result;
	}

	public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
		DynamicObject[] result = load(entityName, selectFields, filters);
		return result.length == 0 ? null : result[0];
	}

	public static DynamicObject loadSingle(Object pk, String entityName) {
		return loadSingle(entityName, "", new QFilter[] {new QFilter("id", "=", pk)});
	}

	public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
		return loadSingle(pk, entityName);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
		return loadSingle(pk, entityName);
	}

	public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
		return loadSingle(entityName, selectFields, filters);
	}

	/**
	 * Ids come from a process-wide counter that starts at 100000. Only the bill and entry rows
	 * whose id is 0 get one. The platform generates its own ids.
	 */
	private static void assignIds(DynamicObject data) {
		if (data.getLong("id") == 0L) {
			data.set("id", nextId++);
		}
		for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
			if (data.get(property.getName()) instanceof DynamicObjectCollection) {
				for (DynamicObject row : data.getDynamicObjectCollection(property.getName())) {
					assignIds(row);
				}
			}
		}
	}

	private static DynamicObject copy(DynamicObject data) {
		DynamicObject copy = new DynamicObject(data.getDataEntityType());
		for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
			Object value = data.get(property.getName());
			if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = copy.getDynamicObjectCollection(property.getName());
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(copy(row));
				}
			} else if (value != null) {
				copy.set(property.getName(), value);
			}
		}
		return copy;
	}
}
