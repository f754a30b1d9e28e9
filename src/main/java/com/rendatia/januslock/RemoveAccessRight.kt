/*
 * Asks the service to revoke the fragment's access-right token on its lock. On success it runs
 * MainActivity's background tasks with true and refetches the profile, then sets nextNavIsPop.
 * Failed responses and exceptions hide the dialog and report the error as the grant flow does,
 * except that a generic exception shows a fixed message.
 */
package com.rendatia.januslock

import android.util.Log
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.Utils

suspend fun removeAccessRight(fragment: AccessRightConfigFragment) {
    try {
        val response = Webservice.getInstance(null).service
            .removeAccessRight(fragment.lockId, fragment.accessRight.tokenId)
            .await()

        if (response.isSuccessful) {
            // A null body throws here and skips the refresh and pop steps, ending in the generic
            // error alert.
            Log.d("janusLog", "removeAccessRight: ${response.body()!!}")
            (fragment.activity as? MainActivity)?.doBackgroundTasks(true)
            (fragment.activity as? MainActivity)?.fetchProfile()
            // Only a flag is set; no navigation happens inside this function.
            fragment.nextNavIsPop = true
        } else {
            (fragment.activity as? MainActivity)?.hideDialog()
            (fragment.activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
        }
    } catch (e: Exception) {
        Log.e("janusLog", "removeAccessRight: $e")
        (fragment.activity as? MainActivity)?.hideDialog()
        if (e is NetworkInterceptor.NoNetworkException) {
            fragment.activity?.runOnUiThread {
                Utils.showAlertDialog(
                    fragment.requireActivity(),
                    fragment.getString(R.string.label_error),
                    fragment.getString(R.string.error_no_internet)
                )
            }
        } else {
            // Unlike the grant flow, the exception text is not shown, only a fixed string
            // resource.
            fragment.activity?.runOnUiThread {
                Utils.showAlertDialog(
                    fragment.requireActivity(),
                    fragment.getString(R.string.label_error),
                    fragment.getString(R.string.dialog_ops_something_went_wrong)
                )
            }
        }
    }
}
