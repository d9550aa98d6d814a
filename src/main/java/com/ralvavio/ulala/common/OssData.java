/*
 * Holds the settings for an object storage bucket: access key id and secret, bucket name and
 * domain name, through plain getters and setters.
 */
package com.ralvavio.ulala.common;

public class OssData {

    private String accessKeySecret;
    private String accessKeyID;
    /**
     * The field name starts with a capital letter while its setter parameter is lowercase, which
     * is why setBucket assigns without this.
     */
    private String Bucket;
    private String domainName;

    public String getAccessKeyID() {
        return accessKeyID;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucket() {
        return Bucket;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setBucket(String bucket) {
        Bucket = bucket;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
