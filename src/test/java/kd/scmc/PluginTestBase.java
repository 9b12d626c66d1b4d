package kd.scmc;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Runs plug-ins the way the platform does: data saved through the store, the class bound to the entity's
 * operation, the operation executed.
 */
public abstract class PluginTestBase {

	/**
	 * The store and bindings are cleared so data and bound classes from one test never reach the
	 * next.
	 */
	@BeforeEach
	void clearPlatform() {
		BusinessDataServiceHelper.clear();
		EntityMetadataCache.clearBindings();
	}

	/** A new object of the entity, with (field, value) pairs. */
	protected static DynamicObject obj(String entity, Object... fieldValues) {
		return set(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
	}

	/** A new row of the entry, with (field, value) pairs. */
	protected static DynamicObject row(DynamicObject parent, String entry, Object... fieldValues) {
		return set(parent.getDynamicObjectCollection(entry).addNew(), fieldValues);
	}

	private static DynamicObject set(DynamicObject data, Object... fieldValues) {
		// Values are read in pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
		// non-String field name throws ClassCastException.
		for (int i = 0; i < fieldValues.length; i += 2) {
			data.set((String) fieldValues[i], fieldValues[i + 1]);
		}
		return data;
	}

	/** Saves each object through the "save" operation of its entity. */
	protected static void save(DynamicObject... data) {
		for (DynamicObject one : data) {
			// The entity comes from each object's own type, so one call can save mixed entities.
			OperationServiceHelper.executeOperate("save", one.getDataEntityType().getName(), new DynamicObject[] {one}, null);
		}
	}

	/** Binds the plug-in or validator class to the bill's operation and runs it. */
	protected static OperationResult run(String operation, DynamicObject bill, Class<?> cls, String customParameter) {
		String entity = bill.getDataEntityType().getName();
		// Bound before executing, so the class runs through the platform's operation path.
		EntityMetadataCache.bind(entity, operation, cls, customParameter);
		return OperationServiceHelper.executeOperate(operation, entity, new DynamicObject[] {bill}, null);
	}

	protected static List<String> messages(OperationResult result) {
		List<String> messages = new ArrayList<>();
		// Collects every error message from every validator, in reported order. An empty list
		// means none.
		for (ValidateResult validateResult : result.getValidateResult().getValidateErrors()) {
			for (OperateErrorInfo errorInfo : validateResult.getAllErrorInfo()) {
				messages.add(errorInfo.getMessage());
			}
		}
		return messages;
	}
}
