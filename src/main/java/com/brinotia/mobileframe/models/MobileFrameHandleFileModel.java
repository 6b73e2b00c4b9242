/*
 * Holds a file path and an attempt counter that starts at 1 and goes up by one on each
 * timesAutoIncreases call; MAX_TIME holds 2.
 */
package com.brinotia.mobileframe.models;

public class MobileFrameHandleFileModel {

    private String filePath;
    private int tryTimes = 1;
    public static final int MAX_TIME = 2;
    public int getTryTimes() {
        return tryTimes;
    }

    public String getFilePath() {
        return filePath;
    }




    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }

    public void timesAutoIncreases(){
        tryTimes++;
    }
}
