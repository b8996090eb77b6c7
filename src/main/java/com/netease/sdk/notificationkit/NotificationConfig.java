/*
 * Mutable holder of settings for a download notification. It keeps a speed mode, a refresh
 * interval, a listener name, and the title and body text for the progress, pause, close and finish
 * states. The speed mode, interval and listener name come from the constructor. All seven texts
 * start empty and are set afterwards through setters. No value is checked, so anything passed in,
 * null included, is stored as given.
 */
package com.netease.sdk.notificationkit;

public class NotificationConfig {
    /**
     * Stored and returned as given; this class gives the value no meaning.
     */
    private int speedModel;

    /**
     * Accepted as a raw long with no unit or range enforced here.
     */
    private long mFreshInterval;
    private String listenerName;

    /**
     * Texts default to "" rather than null, so getters return a string until a setter is given
     * null.
     */
    private String pauseTitle        = "";
    private String closeTitle        = "";
    private String finishTitle       = "";

    private String progressTitle = "";

    private String progressContentText = "";
    private String pauseContentText = "";
    private String closeContentText = "";
    private String finishContentText = "";

    /**
     * Only these three values are required; the text fields stay empty until their setters are
     * called.
     */
    public NotificationConfig(int speedModel, long freshInterval, String listenerName) {
        this.speedModel = speedModel;
        this.mFreshInterval = freshInterval;
        this.listenerName = listenerName;
    }



    public int getSpeedModel() {
        return speedModel;
    }

    public void setSpeedModel(int speedModel) {
        this.speedModel = speedModel;
    }

    public long getFreshInterval() {
        return mFreshInterval;
    }

    public void setFreshInterval(long freshInterval) {
        mFreshInterval = freshInterval;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public String getPauseTitle() {
        return pauseTitle;
    }

    public void setPauseTitle(String pauseTitle) {
        this.pauseTitle = pauseTitle;
    }

    public String getCloseTitle() {
        return closeTitle;
    }

    public void setCloseTitle(String closeTitle) {
        this.closeTitle = closeTitle;
    }

    public String getFinishTitle() {
        return finishTitle;
    }

    public void setFinishTitle(String finishTitle) {
        this.finishTitle = finishTitle;
    }

    public String getProgressTitle() {
        return progressTitle;
    }

    public void setProgressTitle(String progressTitle) {
        this.progressTitle = progressTitle;
    }

    public String getProgressContentText() {
        return progressContentText;
    }

    public void setProgressContentText(String progressContentText) {
        this.progressContentText = progressContentText;
    }

    public String getPauseContentText() {
        return pauseContentText;
    }

    public void setPauseContentText(String pauseContentText) {
        this.pauseContentText = pauseContentText;
    }

    public String getCloseContentText() {
        return closeContentText;
    }

    public void setCloseContentText(String closeContentText) {
        this.closeContentText = closeContentText;
    }

    public String getFinishContentText() {
        return finishContentText;
    }

    public void setFinishContentText(String finishContentText) {
        this.finishContentText = finishContentText;
    }
}
