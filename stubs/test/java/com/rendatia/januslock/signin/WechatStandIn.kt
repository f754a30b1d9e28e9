// Stand-in for the WeChat app (package com.tencent.mm), which signs its users in for other apps
// and cannot run here: it is "installed" as a package the PackageManager knows, takes the
// SendAuth.Req the SDK sends it, and answers the app's wxapi.WXEntryActivity with a SendAuth.Resp
// as WeChat does, through the SDK's own message channel (MMessageActV2) with WeChat's token.
package com.rendatia.januslock.signin

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.os.Bundle
import com.rendatia.januslock.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector

/** The WeChat app: installed or not; the user confirms a sign-in, or denies it. */
object WechatStandIn {
    private const val PACKAGE = MMessageActV2.MM_ENTRY_PACKAGE_NAME
    private val app get() = RuntimeEnvironment.getApplication()

    /** Installs WeChat on the phone (isWXAppInstalled asks the PackageManager for it). */
    fun install() = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = PACKAGE })

    /** The user confirms the sign-in that [activity] asked for; WeChat hands back [code]. */
    fun confirm(activity: Activity, code: String) =
        answer(activity, SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = code })

    /** The user denies the sign-in. */
    fun deny(activity: Activity) = answer(activity, SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })

    /**
     * WeChat covers [activity] while it asks the user, opens the app's WXEntryActivity with the
     * response, and the user is back in [activity] (paused and resumed).
     */
    private fun answer(activity: Activity, resp: SendAuth.Resp) {
        val sent = shadowOf(app).nextStartedActivity
        check(sent?.component?.packageName == PACKAGE) { "nothing was sent to WeChat: $sent" }
        val req = SendAuth.Req(sent!!.extras!!)
        resp.state = req.state
        resp.transaction = req.transaction
        val bundle = Bundle().also { resp.toBundle(it) }
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val wechat = object : ContextWrapper(app) {
            override fun getPackageName() = PACKAGE
        }
        reflector(ActivityReflector::class.java, activity).performPause()
        MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            this.bundle = bundle
        })
        val reply = shadowOf(app).nextStartedActivity
        check(reply?.component?.className == WXEntryActivity::class.java.name) { "WeChat's reply went to $reply" }
        Robolectric.buildActivity(WXEntryActivity::class.java, reply).setup()
        reflector(ActivityReflector::class.java, activity).performResume(false, "WeChat closed")
    }
}
