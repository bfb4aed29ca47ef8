/*
 * Lets enums expose their stored int, which Flags.hasFlag reads.
 */
package com.dradetia.mjf.enums;

public interface IntCode {
	int getCode();
}
