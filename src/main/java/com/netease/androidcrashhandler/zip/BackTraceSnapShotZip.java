/*
 * Marks a report directory as a backtrace snapshot when some listed file ends in ".stack", and
 * uses that file's modification time as the action time. Reports use the "BACKTRACE_SNAPSHOT"
 * error type and take no external files.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

public class BackTraceSnapShotZip extends BaseZip {

    /**
     * Stays 0 until checkEffective finds a match.
     */
    private long mActionTime;

    public BackTraceSnapShotZip(ZipCore zipCore,String targetDir) {
        super(zipCore,targetDir);
    }

    @Override
    protected long actionTime() {
        return mActionTime;
    }

    @Override
    protected void afterOperate() {

    }

    @Override
    protected boolean checkEffective() {
        for(String fileName : mFileNameList){
            if(fileName.endsWith(".stack")){
                // Only the first ".stack" file is used. File.lastModified returns 0 if that file
                // is gone.
                mActionTime = new File(mTargetDir,fileName).lastModified();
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
        return "BACKTRACE_SNAPSHOT";
    }

    @Override
    protected boolean needExternalFile(String fileName) {
        return false;
    }

    @Override
    protected void preOprate() {

    }
}
