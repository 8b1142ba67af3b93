package com.cyvidex.record.incoming.outgoing.calls.receiverdb;

/**
 * A recording found by scanning the recording folders (GetFiles). Ordered by file name, which
 * starts with the recording time.
 */
public class CallingGetterAetter implements Comparable<CallingGetterAetter> {
    private String callName;
    private String userNameFromContact;
    private String duration;
    private String filePath;

    public CallingGetterAetter(String callName) {
        this.callName = callName;
    }

    public String getCallName() {
        return callName;
    }

    public String getUserNameFromContact() {
        return userNameFromContact;
    }

    public void setUserNameFromContact(String userNameFromContact) {
        this.userNameFromContact = userNameFromContact;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int compareTo(CallingGetterAetter other) {
        return callName.compareTo(other.callName);
    }
}
