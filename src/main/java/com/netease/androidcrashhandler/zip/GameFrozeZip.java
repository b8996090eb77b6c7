/*
 * Marks a report directory as a game-freeze snapshot when a listed file matches a freeze pattern,
 * and uses that file's modification time as the crash time. Reports use the "SNAPSHOT" error type
 * and accept every external file.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

public class GameFrozeZip extends BaseZip {

    /**
     * Stays 0 until checkEffective finds a match.
     */
    private long mCrashTime;

    public GameFrozeZip(ZipCore zipCore,String targetDir) {
        super(zipCore,targetDir);
    }

    @Override
    protected long actionTime() {
        return mCrashTime;
    }

    @Override
    protected void afterOperate() {

    }

    @Override
    protected boolean checkEffective() {
        for(String fileName : mFileNameList){
            // A heart_beat file counts only as a tombstone: heart_beat_1.tombstone matches but
            // heart_beat_1.log does not.
            if(fileName.startsWith("game_froze") || (fileName.startsWith("heart_beat") && fileName.endsWith(".tombstone"))){
                mCrashTime = new File(mTargetDir,fileName).lastModified();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void connectFile() {

    }

    @Override
    protected String getErrorType() {
        return "SNAPSHOT";
    }

    @Override
    protected boolean needExternalFile(String fileName) {
        return true;
    }

    @Override
    protected void preOprate() {

    }
}
