package com.rendatia.januslock.wxapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat opens this activity with the result of a sign-in. The auth code is left in the "wechat"
 * preferences, where the landing screens pick it up in onResume.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /**
         * Created and registered by MainActivity before any sign-in starts.
         */
        lateinit var mWxApi: IWXAPI
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        mWxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        // This app sends requests to WeChat and takes none from it.
    }

    /**
     * Only a successful sign-in stores a code; a cancel or a denial leaves nothing to handle.
     */
    override fun onResp(resp: BaseResp?) {
        Log.d("janusLog", "WXEntryActivity onResp: type ${resp?.type}, errCode ${resp?.errCode}")
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getSharedPreferences("wechat", Context.MODE_PRIVATE)
                .edit()
                .putString("code", resp.code)
                .apply()
        }
        finish()
    }
}
