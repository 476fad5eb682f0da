/*
 * Declares an empty abstract type in the alarm package, with no members.
 */
package com.dorvivia.atom.sport.graphic_shift.alarm;

public abstract class AlarmHelper {

}
