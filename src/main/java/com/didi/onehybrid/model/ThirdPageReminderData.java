package com.didi.onehybrid.model;

/**
 * Text and colours of the banner shown over third-party pages. An empty text means the built-in
 * R.string.reminder_text; the colours are strings for Color.parseColor.
 */
public class ThirdPageReminderData {

    private static final ThirdPageReminderData INSTANCE = new ThirdPageReminderData();

    public static ThirdPageReminderData getInstance() {
        return INSTANCE;
    }

    public String getReminderText() {
        return "";
    }

    public String getReminderTextColor() {
        return "#FFFFFF";
    }

    public String getStartBgColor() {
        return "#E6FF7D41";
    }

    public String getEndBgColor() {
        return "#E6FF525D";
    }
}
