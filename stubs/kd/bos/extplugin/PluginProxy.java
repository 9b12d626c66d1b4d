// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the Cosmic platform's extension point proxy: no customer extensions are installed,
 * so only the default plug-in given, if any, is called.
 */
public class PluginProxy<T> {

	private final T defaultPlugin;

	private PluginProxy(T defaultPlugin) {
		this.defaultPlugin = defaultPlugin;
	}

	public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Object filter) {
		return new PluginProxy<>(defaultPlugin);
	}

	public <R> List<R> callReplace(Function<T, R> call) {
		List<R> results = new ArrayList<>();
		if (defaultPlugin != null) {
			results.add(call.apply(defaultPlugin));
		}
		return results;
	}

	public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
		return callReplace(call);
	}
}
