/*
 * Declares an empty class with no members.
 */
package com.nordaria.powermaster.battery.timer;

public class TaskInfo {
}
