// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.dataentity.metadata;

/**
 * Stand-in for the Cosmic platform's entity property: its name only.
 */
public interface IDataEntityProperty {

	String getName();
}
