// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the Cosmic platform's entry property metadata: a property whose values are rows.
 */
public class EntryProp implements IDataEntityProperty {

	private final String name;

	public EntryProp(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
