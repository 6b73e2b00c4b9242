/*
 * Plain holder of device, screen and app values with no logic; every field is a public String, so
 * numeric sizes such as screen height are stored as text.
 */
package com.brinotia.mobileframe.models;

public class MobileFrameDeviceInfo {
    //设备信息
    public String DeviceSerialNum;
    public String AppVersion;
    public String UserAgent;
    public String DeviceName;
    public String EncompassID;
    public String DeviceModel;
    public String SystemName;
    public String SystemVersion;
    public String DeviceModelName;
    public String StatusBarHeight;
    public String NavHeight;
    public String NavSafeHeight;
    public String ScreenHeight;
    public String ScreenWidth;
    public String ServerHost;
    public String FontScale;
    public String MobileFrameAppID;
}
