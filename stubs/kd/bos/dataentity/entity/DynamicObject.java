// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Cosmic platform's data object: a map of values, typed by the entity's shared
 * {@link DynamicObjectType}. Absent numbers read as 0, absent booleans as false.
 */
public class DynamicObject {

	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		type.addProperty(name, value);
		values.put(name, value);
	}

	public boolean containsProperty(String name) {
		return type.hasProperty(name);
	}

	public Object getPkValue() {
		return get("id");
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public int getInt(String name) {
		Object value = get(name);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public long getLong(String name) {
		Object value = get(name);
		return value instanceof Number ? ((Number) value).longValue() : 0L;
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		if (value == null) {
			return BigDecimal.ZERO;
		}
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		DynamicObjectCollection rows = (DynamicObjectCollection) get(name);
		if (rows == null) {
			rows = new DynamicObjectCollection(type.getEntryType(name));
			set(name, rows);
		}
		return rows;
	}
}
