/*
 * Serializable holder for one alarm entry: title and subtitle text, a display time string, a
 * colour index, the hour and minute, a duration and a day of week, each read and written through
 * plain getters and setters.
 */
package com.dorvivia.atom.sport.graphic_shift;

import java.io.Serializable;

public class AlarmData implements Serializable {
    private int id;
    private String title;//Заголовок
    private String subtitle;//Подзаголовок
    /**
     * TimerFragment sets this to text like "7:05  " or to null when the timer is removed, and
     * AlarmReceiver reads its first character as the shift letter.
     */
    private String timeText;
    private int colorIndex;
    private int hour;//Часы
    private int minute;//Минуты
    private int duration;
    private int dayOfWeek;

    /**
     * Leaves every int at 0 and every string null; AlarmReceiver builds one this way and passes it
     * to ObjectStore before loading.
     */
    public AlarmData() {
    }

    public int getDuration() {
        return duration;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getTimeText() {
        return timeText;
    }

    public int getId() {
        return id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getMinute() {
        return minute;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }
}
