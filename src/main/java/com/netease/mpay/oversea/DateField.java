package com.netease.mpay.oversea;

/** One part of a birthday (year, month or day): its number, how the picker shows it, and the digits sent to the server. */
public class DateField {
    public final int index;
    public final int value;
    public final String label;
    public final String text;

    public DateField(int index, int value, String label, String text) {
        this.index = index;
        this.value = value;
        this.label = label;
        this.text = text;
    }
}
