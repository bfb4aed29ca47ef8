/*
 * Declares an unchecked exception that adds nothing to IllegalStateException.
 */
package com.urbanairship.b;

public class f extends IllegalStateException {
}
