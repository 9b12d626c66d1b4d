// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.operate.result;

/**
 * Stand-in for the Cosmic platform's message of an operation: the entity, the bill number as title, the text.
 */
public class OperateErrorInfo {

	private final String entityKey;
	private final String title;
	private final String message;

	public OperateErrorInfo(String entityKey, String title, String message) {
		this.entityKey = entityKey;
		this.title = title;
		this.message = message;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
