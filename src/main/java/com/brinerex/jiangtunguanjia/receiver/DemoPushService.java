package com.brinerex.jiangtunguanjia.receiver;

import com.igexin.sdk.PushService;

/**
 * The push service that AppStartActivity hands to PushManager.initialize.
 */
public class DemoPushService extends PushService {
}
