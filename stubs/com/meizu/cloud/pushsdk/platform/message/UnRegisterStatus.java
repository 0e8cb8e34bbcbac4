// Stand-in for the phone maker's push service (Meizu): result code of a deregistration.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
    private final String code;

    public UnRegisterStatus(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus{code=" + code + "}";
    }
}
