// Stand-in for the Getui push SDK (com.igexin.sdk), used because that SDK is not served by any
// registry here. A pass-through (transmission) message: ids plus the raw payload bytes.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTTransmitMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String taskId;
    private final String messageId;
    private final byte[] payload;
    private final String appid;
    private final String pkgName;
    private final String clientId;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload, String appid,
                             String pkgName, String clientId) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
        this.appid = appid;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getAppid() {
        return appid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
