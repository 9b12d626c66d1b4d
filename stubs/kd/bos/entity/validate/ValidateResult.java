// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in for the Cosmic platform's result of one validator: its messages.
 */
public class ValidateResult {

	private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

	public List<OperateErrorInfo> getAllErrorInfo() {
		return errorInfos;
	}
}
