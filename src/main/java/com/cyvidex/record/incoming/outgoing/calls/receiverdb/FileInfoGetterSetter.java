package com.cyvidex.record.incoming.outgoing.calls.receiverdb;

/**
 * One recording as stored in AkiraSqlHelper. Ordered by file name, whose "d<yyyyMMddkkmmss>"
 * prefix makes that the recording time, so a reversed sort lists the newest first.
 */
public class FileInfoGetterSetter implements Comparable<FileInfoGetterSetter> {
    private String mFilePath;
    private String mFileName;
    private String mState;
    private String mContact;
    private String mDuration;

    public FileInfoGetterSetter(String mFilePath, String mFileName, String mState, String mContact, String mDuration) {
        this.mFilePath = mFilePath;
        this.mFileName = mFileName;
        this.mState = mState;
        this.mContact = mContact;
        this.mDuration = mDuration;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public String getmFileName() {
        return mFileName;
    }

    public String getmContact() {
        return mContact;
    }

    public String getmDuration() {
        return mDuration;
    }

    @Override
    public int compareTo(FileInfoGetterSetter other) {
        return mFileName.compareTo(other.mFileName);
    }
}
