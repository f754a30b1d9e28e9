/*
 * Registers the app with the WeChat API held by WXEntryActivity on every broadcast it receives,
 * without reading the intent.
 */
package com.rendatia.januslock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.rendatia.januslock.wxapi.WXEntryActivity

class WechatSsoReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        WXEntryActivity.mWxApi.registerApp("YOUR_WECHAT_APP_ID")
    }
}
