/*
 * Names the default namespace after the app's package, and uses a fixed fallback name when that
 * lookup fails or is null.
 */
package com.fenlato.ksprefs.namespace

import android.content.Context

@PublishedApi
internal object Namespace {
    fun default(context: Context) = try {
        "default-${context.packageName!!}"
    } catch (e: RuntimeException) {
        "default-kspref-app"
    }
}
