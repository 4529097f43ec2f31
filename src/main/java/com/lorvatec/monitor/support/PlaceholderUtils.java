/*
 * Declares an empty final utility class with no members or behavior.
 */
package com.lorvatec.monitor.support;

public final class PlaceholderUtils {
}
