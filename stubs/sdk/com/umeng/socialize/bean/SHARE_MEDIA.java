// Stand-in for the Umeng social share SDK (com.umeng.socialize), used because that SDK is not
// served by any registry here. Share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SMS, EMAIL
}
