// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.entity.validate;

/**
 * Stand-in for the Cosmic platform's message level; every message in the stand-in is an error.
 */
public enum ErrorLevel {
	Error
}
