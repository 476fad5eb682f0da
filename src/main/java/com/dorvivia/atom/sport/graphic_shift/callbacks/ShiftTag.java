/*
 * Empty interface declaring no methods, so implementing classes gain no behaviour from it.
 */
package com.dorvivia.atom.sport.graphic_shift.callbacks;

public interface ShiftTag {

}
