// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.property;

/**
 * Stand-in for the Cosmic platform's link entry property metadata; with no link metadata here, the stand-in
 * types every entry, link entries too, as {@link EntryProp}.
 */
public class LinkEntryProp extends EntryProp {

	public LinkEntryProp(String name) {
		super(name);
	}
}
