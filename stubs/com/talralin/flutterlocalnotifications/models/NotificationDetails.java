package com.talralin.flutterlocalnotifications.models;

/**
 * Stand-in for the notification plugin's cached notification request: what the plugin shows, when,
 * and how it repeats (a repeat field left null means it does not repeat that way).
 */
public final class NotificationDetails {
    /**
     * Gson drops any cached field not declared here, though the plugin's request has many more.
     */
    public Integer id;
    public String title;
    public String body;
    public String channelId;
    public String payload;
    public Boolean onlyAlertOnce;
    public Long millisecondsSinceEpoch;
    public String repeatInterval;
    public Long repeatIntervalMilliseconds;
    public Object repeatTime;
    public String scheduledNotificationRepeatFrequency;
    public String matchDateTimeComponents;
}
