// Stand-in for the phone maker's push service (Meizu): result code of a tag subscription.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
    private final String code;

    public SubTagsStatus(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "SubTagsStatus{code=" + code + "}";
    }
}
