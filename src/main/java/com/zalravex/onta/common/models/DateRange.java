/*
 * Mutable holder for a named day with a time zone string, start and end hours and a duration, each
 * read and written through final accessors with no checks.
 */
package com.zalravex.onta.common.models;

public class DateRange extends BaseEntity{
    private String dayName;
    private String timeZone;
    /**
     * The hours and duration are independent fields: setting startHour or endHour does not
     * recompute duration, and nothing enforces that start comes before end.
     */
    private Integer startHour;
    private Integer endHour;
    private Integer duration;

    public final String getDayName() {
        return this.dayName;
    }

    public final void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public final String getTimeZone() {
        return this.timeZone;
    }

    public final void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public final void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }

    public final Integer getStartHour() {
        return this.startHour;
    }

    public final void setEndHour(Integer endHour) {
        this.endHour = endHour;
    }

    public final Integer getEndHour() {
        return this.endHour;
    }

    public final void setDuration(Integer duration) {
        this.duration = duration;
    }

    public final Integer getDuration() {
        return this.duration;
    }
}
