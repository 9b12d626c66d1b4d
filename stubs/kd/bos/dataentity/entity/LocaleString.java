// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.dataentity.entity;

/**
 * Stand-in for the Cosmic platform's multilingual text: one language only.
 */
public class LocaleString {

	private final String value;

	public LocaleString(String value) {
		this.value = value;
	}

	public String getLocaleValue() {
		return value;
	}
}
