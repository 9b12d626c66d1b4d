// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ValidateResultCollection;

/**
 * Stand-in for the Cosmic platform's operation result.
 */
public class OperationResult {

	private boolean success = true;
	private String message;
	private final ValidateResultCollection validateResult = new ValidateResultCollection();

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public ValidateResultCollection getValidateResult() {
		return validateResult;
	}

	/** Marks the operation failed with the message. */
	public void fail(String message) {
		this.success = false;
		this.message = message;
	}
}
