// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the Cosmic platform's entry collection: a list of rows of one entry type.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;

	private final DynamicObjectType type;

	public DynamicObjectCollection(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(type);
		add(row);
		return row;
	}
}
