// Stand-in for the Getui push SDK (com.igexin.sdk), used because that SDK is not served by any
// registry here. A command result; getAction() tells which kind (10009 set-tag, 10006 feedback).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
