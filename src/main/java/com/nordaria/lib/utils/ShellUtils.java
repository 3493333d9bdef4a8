/*
 * Declares an empty utility class with no members.
 */
package com.nordaria.lib.utils;

public class ShellUtils {
}
