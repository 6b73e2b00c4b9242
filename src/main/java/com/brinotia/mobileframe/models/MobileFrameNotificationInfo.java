/*
 * Bean for a notification payload: a numeric command plus group, task, message and task-source
 * identifiers, each with a plain getter and setter and no validation.
 */
package com.brinotia.mobileframe.models;

public class MobileFrameNotificationInfo {
    /**
     * Stays 0 when never set, so a missing command reads the same as command 0; the String fields
     * stay null until set.
     */
    private int Command;
    private String GroupID;
    private String TaskID;
    private String GroupType;
    private String MessageID;
    private String TaskSourceEncompassID;

    public String getTaskID() {
        return TaskID;
    }

    public String getGroupID() {
        return GroupID;
    }

    public int getCommand() {
        return Command;
    }

    public String getGroupType() {
        return GroupType;
    }

    public String getMessageID() {
        return MessageID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }

    public void setCommand(int command) {
        Command = command;
    }

    public void setGroupType(String groupType) {
        GroupType = groupType;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    public void setTaskSourceEncompassID(String taskSourceEncompassID) {
        TaskSourceEncompassID = taskSourceEncompassID;
    }

    public String getTaskSourceEncompassID() {
        return TaskSourceEncompassID;
    }
}
