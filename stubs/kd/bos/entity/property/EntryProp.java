// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.property;

/**
 * Stand-in for the Cosmic platform's entry property metadata; values in the stand-in are never of this type.
 */
public class EntryProp {
}
