package com.dorvivia.atom.sport.graphic_shift.callbacks;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;

/**
 * Фильтр будильников.
 */
public interface ShiftFilter {
    /**
     * Определяет, соответствует ли переданный будильник заданным условиям фильтра.
     *
     * @param data проверяемый будильник
     * @return true, если будильник проходит фильтр; false в противном случае
     */
    boolean matches(AlarmData data);
}
