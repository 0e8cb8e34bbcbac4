// Stand-in for the phone maker's push service (Meizu): result code of an alias subscription.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
    private final String code;

    public SubAliasStatus(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "SubAliasStatus{code=" + code + "}";
    }
}
