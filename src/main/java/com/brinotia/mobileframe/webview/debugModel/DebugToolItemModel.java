package com.brinotia.mobileframe.webview.debugModel;

/**
 * One row of the debug panel: a label, a value, and where tapping it leads (draft switch,
 * dashboard or remote URL).
 */
public class DebugToolItemModel {
    private final String name;
    private final String subName;
    private final boolean isControlDraft;
    private final Integer nextDashboardID;
    private final String nextRemoteUrl;

    public DebugToolItemModel(String name, String subName, boolean isControlDraft, Integer nextDashboardID, String nextRemoteUrl) {
        this.name = name;
        this.subName = subName;
        this.isControlDraft = isControlDraft;
        this.nextDashboardID = nextDashboardID;
        this.nextRemoteUrl = nextRemoteUrl;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public boolean getIsControlDraft() {
        return isControlDraft;
    }

    public Integer getNextDashboardID() {
        return nextDashboardID;
    }

    public String getNextRemoteUrl() {
        return nextRemoteUrl;
    }
}
