/*
 * Declares an empty class with no members or behaviour.
 */
package com.belrerel.yanwenzi.common.misc;

public class Placeholder {
}
