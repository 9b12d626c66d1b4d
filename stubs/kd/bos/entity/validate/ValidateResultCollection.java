// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cosmic platform's results of an operation's validators: those with messages.
 */
public class ValidateResultCollection {

	private final List<ValidateResult> validateErrors = new ArrayList<>();

	public List<ValidateResult> getValidateErrors() {
		return validateErrors;
	}
}
