// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the Cosmic platform's operation pipeline: the plug-ins and validators bound to the entity's
 * operation in {@link EntityMetadataCache} run on the bills; any message fails the operation; a plug-in may
 * cancel it; "save" then stores the bills.
 */
public class OperationServiceHelper {

	public static OperationResult executeOperate(String operationKey, String entityNumber,
			DynamicObject[] dataEntities, OperateOption option) {
		OperateOption operateOption = option == null ? OperateOption.create() : option;
		List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
		// a bound validator gets its customparameter; one added by a plug-in keeps its own validation map
		Map<AbstractValidator, Map<String, Object>> validators = new LinkedHashMap<>();
		for (Map.Entry<Class<?>, String> binding : EntityMetadataCache.getBindings(entityNumber, operationKey)) {
			Object instance;
			try {
				instance = binding.getKey().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new KDException(e);
			}
			if (instance instanceof AbstractValidator) {
				Map<String, Object> validation = new HashMap<>();
				validation.put("customparameter", binding.getValue());
				validators.put((AbstractValidator) instance, validation);
			} else {
				plugIns.add((AbstractOperationServicePlugIn) instance);
			}
		}
		PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
		AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.onPreparePropertys(prepareArgs);
			plugIn.onAddValidators(validatorArgs);
		}
		for (AbstractValidator validator : validatorArgs.getValidators()) {
			validators.put(validator, null);
		}

		ExtendedDataEntity[] extendedEntities = new ExtendedDataEntity[dataEntities.length];
		for (int i = 0; i < dataEntities.length; i++) {
			extendedEntities[i] = new ExtendedDataEntity(dataEntities[i]);
		}
		OperationResult result = new OperationResult();
		StringBuilder messages = new StringBuilder();
		for (Map.Entry<AbstractValidator, Map<String, Object>> entry : validators.entrySet()) {
			AbstractValidator validator = entry.getKey();
			// The returned fields are discarded, and the store hands back every field anyway. The
			// platform loads the fields that validators ask for.
			validator.preparePropertys();
			if (entry.getValue() != null) {
				validator.setValidation(entry.getValue());
			}
			validator.setContext(entityNumber, operationKey, extendedEntities, operateOption);
			validator.validate();
			ValidateResult validateResult = validator.getValidateResult();
			if (!validateResult.getAllErrorInfo().isEmpty()) {
				result.getValidateResult().getValidateErrors().add(validateResult);
				for (OperateErrorInfo errorInfo : validateResult.getAllErrorInfo()) {
					messages.append(errorInfo.getMessage()).append('\n');
				}
			}
		}
		if (messages.length() > 0) {
			result.fail(messages.toString().trim());
			return result;
		}

		BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, dataEntities);
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.beforeExecuteOperationTransaction(beforeArgs);
			if (beforeArgs.isCancel()) {
				result.fail(beforeArgs.getCancelMessage());
				return result;
			}
		}
		// Only save writes to the store here; other operation keys, such as submit or audit,
		// change no stored data in this stub, whereas the platform's operations also write the
		// bill.
		if ("save".equals(operationKey)) {
			BusinessDataServiceHelper.save(dataEntities);
		}
		return result;
	}
}
