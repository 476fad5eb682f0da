/*
 * Abstract holder of a Context and an AlarmData as public fields, with no methods.
 */
package com.dorvivia.atom.sport.graphic_shift.alarm;

import android.content.Context;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;

public abstract class AlarmBase {
    public Context context;
    public AlarmData alarmData;

}
