// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the Cosmic platform's query filter: "=" and "in" on one field; a reference field compares by its pk.
 */
public class QFilter {

	private final String field;
	private final String compare;
	private final Object value;

	public QFilter(String field, String compare, Object value) {
		this.field = field;
		this.compare = compare;
		this.value = value;
	}

	public boolean test(DynamicObject data) {
		Object fieldValue = data.get(field);
		if (fieldValue instanceof DynamicObject) {
			fieldValue = ((DynamicObject) fieldValue).getPkValue();
		}
		if ("in".equalsIgnoreCase(compare)) {
			for (Object one : (Collection<?>) value) {
				if (same(fieldValue, one)) {
					return true;
				}
			}
			return false;
		}
		if ("=".equals(compare)) {
			return same(fieldValue, value);
		}
		throw new UnsupportedOperationException(compare);
	}

	private static boolean same(Object left, Object right) {
		if (left instanceof Number && right instanceof Number) {
			return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
		}
		return Objects.equals(left, right);
	}
}
