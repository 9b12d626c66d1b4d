// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in for the Cosmic platform's validator base: the context an operation gives it, and its messages.
 */
public abstract class AbstractValidator {

	protected ExtendedDataEntity[] dataEntities;
	private String entityKey;
	private String operateKey;
	private OperateOption option;
	private Map<String, Object> validation = new HashMap<>();
	private final ValidateResult validateResult = new ValidateResult();

	public abstract void validate();

	public Set<String> preparePropertys() {
		return new HashSet<>();
	}

	/** Called by the operation before {@link #validate()}. */
	public void setContext(String entityKey, String operateKey, ExtendedDataEntity[] dataEntities,
			OperateOption option) {
		this.entityKey = entityKey;
		this.operateKey = operateKey;
		this.dataEntities = dataEntities;
		this.option = option;
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public OperateOption getOption() {
		return option;
	}

	public Map<String, Object> getValidation() {
		return validation;
	}

	public void setValidation(Map<String, Object> validation) {
		this.validation = validation;
	}

	public ValidateResult getValidateResult() {
		return validateResult;
	}

	public void addMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, ErrorLevel.Error);
	}

	/**
	 * The level is ignored in this stub, so every message is recorded alike, with the bill's
	 * billno as its title; the platform keeps the level with each message.
	 */
	public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
		validateResult.getAllErrorInfo()
				.add(new OperateErrorInfo(entityKey, dataEntity.getDataEntity().getString("billno"), message));
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, ErrorLevel.Error);
	}
}
