/*
 * Shows a calendar for picking one day and, on Next, asks the web service for a one-day passcode
 * for the lock passed in through navigation arguments. The chosen date is sent in a compact
 * numeric form, and on success the fragment navigates to the done screen with a readable date and
 * the returned code. The tap handler runs a coroutine on the main thread, wraps the call with the
 * activity's progress dialog, and always hides it again in the finally block. Failures become an
 * error-body message, a no-internet alert or a generic alert.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CalendarView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddAccessRightOneDayPasscodeFragment : Fragment() {

    /**
     * Filled lazily from the fragment's argument bundle, so it is first read in onCreate, once
     * arguments are attached.
     */
    private val args: AddAccessRightOneDayPasscodeFragmentArgs by navArgs()

    private lateinit var calendarView: CalendarView
    private lateinit var btnClose: Button
    private lateinit var btnNext: Button

    lateinit var lockId: String
    /**
     * Starts as the current moment in onCreateView and is replaced each time the calendar
     * selection changes, so Next always sends the last picked day.
     */
    lateinit var dateSelected: Date

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockId = args.lockId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_add_access_right_one_day_passcode, container, false)

        btnClose = layout.findViewById(R.id.btnClose)
        btnClose.setOnClickListener(onCloseClicked())


        btnNext = layout.findViewById(R.id.btnNext)
        btnNext.setOnClickListener {

            (activity as MainActivity).showDialog()

            // Runs on Dispatchers.Main, so the awaited network call does not block the UI and the
            // result can touch views and navigation directly.
            GlobalScope.launch(Dispatchers.Main) {

                try {

                    // Set date format to yyyyMMdd
                    val dateFormatServer = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)

                    val date = dateFormatServer.format(dateSelected)


                    val response =
                        Webservice.getInstance(null).service
                            .getTotp(lockId, date).await()

                    if (response.isSuccessful) {

                        val responseObj = response.body()!!

                        Log.d("janusLog", "getTotp: $responseObj")

                        // No locale is given, so the month abbreviation follows the device default
                        // locale; this text is only for display on the next screen.
                        val dateFormat = SimpleDateFormat("MMM dd, yyyy")
                        val formattedDate = dateFormat.format(dateSelected)

                        val action = AddAccessRightOneDayPasscodeFragmentDirections.actionAddAccessRightOneDayPasscodeFragmentToAddAccessRightOneDayPasscodeDoneFragment(formattedDate, responseObj.totp)

                        // The request can finish after the user has left; navigating from a
                        // detached fragment would throw, so navigation is skipped.
                        if (isAdded) findNavController().navigate(action)


                    }
                    else {
                        (activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
                    }
                } catch (e: Exception) {

                    Log.e("janusLog", "getTotp: $e")

                    // A missing connection is reported by the interceptor as its own exception
                    // type, which gets a dedicated message; any other failure falls through to the
                    // generic alert.
                    if (e is NetworkInterceptor.NoNetworkException)
                        activity?.runOnUiThread { showNoInternetError() }
                    else
                        activity?.runOnUiThread { showGenericError() }
                }
                finally {

                    (activity as? MainActivity)?.hideDialog()
                }
            }
        }

        dateSelected = Date()

        calendarView = layout.findViewById(R.id.calendarView)
        // Puts the calendar on today so the highlighted day matches dateSelected before the user
        // touches it.
        calendarView.date = dateSelected.time
        calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
            val cal = Calendar.getInstance()
            // The month is zero-based, as CalendarView reports it. Only the date fields are set,
            // so the current time of day is kept, which does not matter for the date-only formats
            // used later.
            cal.set(year, month, dayOfMonth)
            dateSelected = cal.time
        }

        return layout
    }

    private fun onCloseClicked(): View.OnClickListener? {
        // Passing false keeps the landing screen itself and removes every screen above it.
        return View.OnClickListener { findNavController().popBackStack(R.id.addAccessRightLandingFragment, false) }
    }

    private fun showNoInternetError() {
        Utils.showAlertDialog(
            activity!!,
            getString(R.string.label_error),
            getString(R.string.error_no_internet)
        )
    }

    private fun showGenericError() {
        Utils.showAlertDialog(
            activity!!,
            getString(R.string.label_error),
            getString(R.string.dialog_ops_something_went_wrong)
        )
    }


}
