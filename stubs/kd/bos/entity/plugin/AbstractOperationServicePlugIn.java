// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * Stand-in for the Cosmic platform's operation plug-in base: the events the operation raises.
 */
public abstract class AbstractOperationServicePlugIn {

	public void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
	}

	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
	}
}
