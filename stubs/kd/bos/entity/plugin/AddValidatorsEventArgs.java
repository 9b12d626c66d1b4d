// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Stand-in for the Cosmic platform's event: the validators an operation plug-in adds.
 */
public class AddValidatorsEventArgs {

	private final List<AbstractValidator> validators = new ArrayList<>();

	public void addValidator(AbstractValidator validator) {
		validators.add(validator);
	}

	public List<AbstractValidator> getValidators() {
		return validators;
	}
}
