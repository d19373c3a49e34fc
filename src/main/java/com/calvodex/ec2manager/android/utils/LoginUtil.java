/*
 * Holds the AWS access and secret keys in one shared enum instance; EC2Delegate sets them and the
 * fetch tasks read them when building clients.
 */
package com.calvodex.ec2manager.android.utils;

public enum  LoginUtil {

    INSTANCE;

    private String accessKey;
    private String secretKey;

    public void setAccessKey(String aKey) {
        accessKey = aKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setSecretKey(String sKey) {
        secretKey = sKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
