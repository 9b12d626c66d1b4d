// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cosmic platform's event: the fields an operation plug-in asks to be loaded.
 */
public class PreparePropertysEventArgs {

	private final List<String> fieldKeys = new ArrayList<>();

	public List<String> getFieldKeys() {
		return fieldKeys;
	}
}
