// Stand-in for the cloud file store SDK's credentials: the access key and secret key that sign uploads.
package com.jd.jss.sdk.security;

public class JCSCredentials {

    private final String accessKey;
    private final String secretKey;

    public JCSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
