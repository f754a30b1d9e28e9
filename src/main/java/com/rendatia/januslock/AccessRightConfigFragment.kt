/*
 * Lets the user set an access right's limits (a daily time window, allowed weekdays, a date range
 * and single use), then creates or edits that right. onCreate reads the navigation arguments and,
 * in edit mode, parses the passed token JSON into accessRight. onCreateView binds the views and
 * wires the buttons, then calls initUI, which fills the controls from that state. btnNext turns
 * the control state into a grant or edit request. The fragment registers with MainActivity in
 * onStart and unregisters in onDetach; the lock callbacks it receives all end in proceedToNext,
 * which consumes nextNavIsPop or nextNavAction.
 */
package com.rendatia.januslock

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.requests.EditAccessRightRequest
import com.rendatia.januslock.service.requests.GrantAccessRightRequest
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.utilities.Utils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.apptik.widget.MultiSlider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Besides the UI, this fragment acts as MainActivity.FragmentListener, so lock and Bluetooth
 * outcomes reported by the activity come back here while it is registered.
 */
class AccessRightConfigFragment : Fragment(), MainActivity.FragmentListener {

    var user: String? = null
    var mode: String? = null
    private var token: String? = null
    lateinit var lockId: String
    /**
     * Set only in onCreate when mode is MODE_EDIT and a token argument exists; edit-mode code in
     * initUI and btnNext reads it, so edit mode needs that token.
     */
    lateinit var accessRight: ProfileResponse.Token
    /**
     * One-shot navigation target used by proceedToNext, which navigates to it once and then clears
     * it.
     */
    var nextNavAction: NavDirections? = null
    /**
     * When true, proceedToNext pops back to lockDetailFragment instead of using nextNavAction, and
     * resets the flag.
     */
    var nextNavIsPop: Boolean = false

    private lateinit var tvTitle: TextView
    private lateinit var limitedTimeAccess: ConstraintLayout
    private lateinit var limitedDayAccess: ConstraintLayout
    private lateinit var limitedDateAccess: ConstraintLayout
    private lateinit var btnRemove: Button
    private lateinit var btnClose: Button
    private lateinit var btnNext: Button
    private lateinit var swLimitedTimeAccess: Switch
    private lateinit var tvTimeAccessRange: TextView
    private lateinit var sliderTimeAccessRange: MultiSlider
    private lateinit var swLimitedDateAccess: Switch
    private lateinit var btnSun: ToggleButton
    private lateinit var btnMon: ToggleButton
    private lateinit var btnTue: ToggleButton
    private lateinit var btnWed: ToggleButton
    private lateinit var btnThu: ToggleButton
    private lateinit var btnFri: ToggleButton
    private lateinit var btnSat: ToggleButton
    private lateinit var tvDateFrom: TextView
    private lateinit var tvDateTo: TextView
    private lateinit var swLimitedDayAccess: Switch
    private lateinit var swSingleTimeAccess: Switch

    /**
     * The slider works in steps of minutePerStep minutes: 60 / 5 gives 12 steps per hour and 12 *
     * 24 gives 288 steps per day.
     */
    private val minutePerStep: Int = 5
    private val stepPerHour: Int = 60 / minutePerStep
    private val totalSteps = stepPerHour * 24
    /**
     * Default window in step units: 12 * 9 = 108 (09:00) to 12 * 18 = 216 (18:00).
     */
    private var timeStart = stepPerHour * 9
    private var timeEnd = stepPerHour * 18
    private lateinit var dateFrom: Date
    private lateinit var dateTo: Date
    var isFingerprintMode = false
    /**
     * A nonzero value switches on fingerprint mode in onCreate and is sent in the grant request.
     */
    private var fingerprintId: Int = 0

    companion object {
        val MODE_CREATE = "CREATE"
        val MODE_EDIT = "EDIT"
    }

    /**
     * Must run after onCreateView has bound every view and after onCreate has set mode and, in
     * edit mode, accessRight. Each limit section starts hidden and its switch toggles its
     * visibility, so setting a switch to checked below also reveals its section.
     */
    private fun initUI() {
        btnRemove.visibility = GONE
        limitedTimeAccess.visibility = GONE
        limitedDayAccess.visibility = GONE
        limitedDateAccess.visibility = GONE
        swLimitedTimeAccess.setOnCheckedChangeListener { _, isChecked ->
            limitedTimeAccess.visibility = if (isChecked) VISIBLE else GONE
        }
        swLimitedDateAccess.setOnCheckedChangeListener { _, isChecked ->
            limitedDateAccess.visibility = if (isChecked) VISIBLE else GONE
        }
        swLimitedDayAccess.setOnCheckedChangeListener { _, isChecked ->
            limitedDayAccess.visibility = if (isChecked) VISIBLE else GONE
        }
        swSingleTimeAccess.setOnCheckedChangeListener { _, _ -> }
        // Default date range runs from today to 30 days ahead; edit mode may replace both below.
        dateFrom = Calendar.getInstance().time
        dateTo = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 30)
        }.time
        if (mode == MODE_EDIT) {
            tvTitle.text = getString(R.string.label_edit_access_right)

            // time range config
            if (!accessRight.info.timeValidFrom.isNullOrBlank() && !accessRight.info.timeValidTo.isNullOrBlank()) {
                swLimitedTimeAccess.isChecked = true
                val from = accessRight.info.timeValidFrom
                val to = accessRight.info.timeValidTo
                val timeFromFormat = SimpleDateFormat("HH:mm")
                val hmFrom = from!!.split(":")
                // Converts "HH:mm" to slider steps: "08:30" gives 8 * 60 / 5 = 96 plus (30 % 60) /
                // 5 = 6, so 102. Minutes that are not a multiple of 5 round down, so "08:32" also
                // lands on step 102.
                val minFrom =
                    hmFrom[0].toInt() * 60 / minutePerStep + hmFrom[1].toInt() % 60 / minutePerStep
                val hmTo = to!!.split(":")
                val minTo = hmTo[0].toInt() * 60 / minutePerStep + hmTo[1].toInt() % 60 / minutePerStep
                timeStart = minFrom
                timeEnd = minTo

                // The label shows the stored strings as they are, not the rounded step values.
                tvTimeAccessRange.text = "$from - $to"
            }

            // weekday config
            if (
                !accessRight.info.weekday.monday
                || !accessRight.info.weekday.tuesday
                || !accessRight.info.weekday.wednesday
                || !accessRight.info.weekday.thursday
                || !accessRight.info.weekday.friday
                || !accessRight.info.weekday.saturday
                || !accessRight.info.weekday.sunday
            ) {
                swLimitedDayAccess.isChecked = true
            }
            btnMon.isChecked = accessRight.info.weekday.monday
            btnTue.isChecked = accessRight.info.weekday.tuesday
            btnWed.isChecked = accessRight.info.weekday.wednesday
            btnThu.isChecked = accessRight.info.weekday.thursday
            btnFri.isChecked = accessRight.info.weekday.friday
            btnSat.isChecked = accessRight.info.weekday.saturday
            btnSun.isChecked = accessRight.info.weekday.sunday

            // date config
            if (!accessRight.info.dateValidFrom.isNullOrBlank() && !accessRight.info.dateValidTo.isNullOrBlank()) {
                swLimitedDateAccess.isChecked = true
                val from = accessRight.info.dateValidFrom
                val to = accessRight.info.dateValidTo
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                // Stored dates use yyyy-MM-dd; both must be present for the date limit to be shown
                // as on.
                dateFrom = dateFormat.parse(from)
                dateTo = dateFormat.parse(to)
            }

            // A remaining count of exactly 1 is read as single-use, matching the 1 that btnNext
            // sends when the switch is on.
            if (accessRight.info.remainingUnlockCount == 1) {
                swSingleTimeAccess.isChecked = true
            }
            btnRemove.visibility = VISIBLE
            // Replaces the close handler set in onCreateView, since initUI runs after it; in edit
            // mode closing returns to the lock detail screen instead of the add-access landing
            // screen.
            btnClose.setOnClickListener {
                // pop to lock detail
                findNavController().popBackStack(R.id.lockDetailFragment, false)
            }
        }


        // Runs after any edit-mode parsing so the labels show the final dateFrom and dateTo.
        updateDate()

        // The range is set before the thumb values so that values up to 288 fall inside it.
        sliderTimeAccessRange.min = 0
        sliderTimeAccessRange.max = totalSteps
        sliderTimeAccessRange.getThumb(0).value = timeStart
        sliderTimeAccessRange.getThumb(1).value = timeEnd
        // Keeps timeStart and timeEnd in step units in step with thumbs 0 and 1, and rebuilds the
        // label from them.
        sliderTimeAccessRange.setOnThumbValueChangeListener { multiSlider, thumb, thumbIndex, value ->
            when (thumbIndex) {
                0 -> {
                    timeStart = value
                }
                1 -> {
                    timeEnd = value
                }
            }

            // Step back to clock time: 102 * 5 = 510 minutes, 510 / 60 = 8 and 510 % 60 = 30,
            // giving "08:30".
            val timeStartStr = String.format("%02d:%02d", timeStart * minutePerStep / 60,
                timeStart * minutePerStep % 60)
            var timeEndStr = String.format("%02d:%02d", timeEnd * minutePerStep / 60,
                timeEnd * minutePerStep % 60)

            // At the last step, 288 * 5 = 1440 minutes, the format would give "24:00", so the
            // label shows "23:59" instead.
            if (timeEnd == totalSteps) {
                timeEndStr = "23:59"
            }

            tvTimeAccessRange.text = "$timeStartStr - $timeEndStr"
        }

        // Opens a date picker seeded with the current dateFrom; the picker's month is zero-based,
        // as Calendar.set expects.
        tvDateFrom.setOnClickListener {
            val calendar = Calendar.getInstance().apply {
                time = dateFrom
            }
            val dialog = DatePickerDialog(requireActivity(), { _, year, month, dayOfMonth ->
                dateFrom = Calendar.getInstance().apply {
                    set(year, month, dayOfMonth)
                }.time

                // Keeps the range ordered by moving dateTo forward when the new start passes it.
                if (dateFrom.after(dateTo)) {
                    dateTo = dateFrom
                }

                updateDate()
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])

            dialog.show()
        }

        tvDateTo.setOnClickListener {
            val calendar = Calendar.getInstance().apply {
                time = dateTo
            }
            val dialog = DatePickerDialog(requireActivity(), { _, year, month, dayOfMonth ->
                dateTo = Calendar.getInstance().apply {
                    set(year, month, dayOfMonth)
                }.time

                // Mirror of the start picker: an end earlier than the start pulls dateFrom back to
                // it.
                if (dateTo.before(dateFrom)) {
                    dateFrom = dateTo
                }

                updateDate()
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])

            dialog.show()
        }
    }

    /**
     * Called from the lock callbacks below. It refreshes the profile and then takes at most one
     * navigation: the pop when nextNavIsPop is set, otherwise the pending nextNavAction if any.
     * With neither set, only the profile refresh happens.
     */
    fun proceedToNext() {
        (activity as? MainActivity)?.fetchProfile()
        if (nextNavIsPop) {
            nextNavIsPop = false
            (activity as MainActivity).hideDialog()
            findNavController().popBackStack(R.id.lockDetailFragment, false)
            return
        }

        nextNavAction?.let {
            (activity as? MainActivity)?.hideDialog()
            // The isAdded check skips navigation if the fragment has left its activity by the time
            // the callback arrives; the action is cleared either way.
            if (isAdded) findNavController().navigate(it)
            nextNavAction = null
        }
    }

    private fun updateDate() {
        // Display format only; requests use yyyy-MM-dd instead.
        val dateFormat = SimpleDateFormat("dd MMM yyyy")
        tvDateFrom.text = "${getString(R.string.label_from)} ${dateFormat.format(dateFrom)}"
        tvDateTo.text = "${getString(R.string.label_to)} ${dateFormat.format(dateTo)}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the generated Safe Args class for this fragment's navigation arguments.
        val args: AccessRightConfigFragmentArgs by navArgs()
        lockId = args.lockId
        user = args.username
        token = args.token
        // A missing mode argument means create mode.
        mode = args.mode ?: MODE_CREATE
        fingerprintId = args.fingerprintId
        if (fingerprintId != 0) {
            isFingerprintMode = true
        }

        if (mode == MODE_EDIT && token != null) {
            // The token argument is JSON for a ProfileResponse.Token; pretty printing has no
            // effect when parsing.
            accessRight = GsonBuilder().setPrettyPrinting().create().fromJson(token, ProfileResponse.Token::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_access_right_config, container,
            false)

        tvTitle = rootView.findViewById(R.id.tvTitle)
        limitedTimeAccess = rootView.findViewById(R.id.limitedTimeAccess)
        limitedDayAccess = rootView.findViewById(R.id.limitedDayAccess)
        limitedDateAccess = rootView.findViewById(R.id.limitedDateAccess)
        btnRemove = rootView.findViewById(R.id.btnRemove)
        btnClose = rootView.findViewById(R.id.btnClose)
        btnNext = rootView.findViewById(R.id.btnNext)
        swLimitedTimeAccess = rootView.findViewById(R.id.swLimitedTimeAccess)
        tvTimeAccessRange = rootView.findViewById(R.id.tvTimeAccessRange)
        sliderTimeAccessRange = rootView.findViewById(R.id.sliderTimeAccessRange)
        swLimitedDateAccess = rootView.findViewById(R.id.swLimitedDateAccess)
        btnSun = rootView.findViewById(R.id.btnSun)
        btnMon = rootView.findViewById(R.id.btnMon)
        btnTue = rootView.findViewById(R.id.btnTue)
        btnWed = rootView.findViewById(R.id.btnWed)
        btnThu = rootView.findViewById(R.id.btnThu)
        btnFri = rootView.findViewById(R.id.btnFri)
        btnSat = rootView.findViewById(R.id.btnSat)
        tvDateFrom = rootView.findViewById(R.id.tvDateFrom)
        tvDateTo = rootView.findViewById(R.id.tvDateTo)
        swLimitedDayAccess = rootView.findViewById(R.id.swLimitedDayAccess)
        swSingleTimeAccess = rootView.findViewById(R.id.swSingleTimeAccess)

        // Default close handler for create mode; initUI replaces it in edit mode.
        btnClose.setOnClickListener {
            findNavController().popBackStack(R.id.addAccessRightLandingFragment, false)
        }
        // Asks for confirmation, then shows the activity's progress dialog and runs
        // removeAccessRight on the main dispatcher.
        btnRemove.setOnClickListener {
            Utils.showAlertDialog(
                requireActivity(),
                getString(R.string.dialog_confirm),
                getString(R.string.dialog_confirm_to_remove_this_access_right),
                {
                    (activity as MainActivity).showDialog()

                    GlobalScope.launch(Dispatchers.Main) {
                        removeAccessRight(this@AccessRightConfigFragment)
                    }
                },
                {})
        }
        // Builds the request from the controls. Each switched-off limit is sent as "no limit":
        // null dates, null times, or all seven weekdays allowed.
        btnNext.setOnClickListener {
            // 1 marks a single-use right; otherwise 255 is sent.
            val singleAccessAllowed = if (swSingleTimeAccess.isChecked) 1 else 255
            val tempDateFormat = SimpleDateFormat("yyyy-MM-dd")
            var tempDateFrom: String? = tempDateFormat.format(dateFrom)
            var tempDateTo: String? = tempDateFormat.format(dateTo)
            if (!swLimitedDateAccess.isChecked) {
                tempDateFrom = null
                tempDateTo = null
            }
            // Same step-to-clock conversion as the slider label: step 216 gives 1080 minutes,
            // "18:00".
            val timeStartStr = String.format("%02d:%02d", minutePerStep * timeStart / 60,
                minutePerStep * timeStart % 60)
            val timeEndStr = String.format("%02d:%02d", minutePerStep * timeEnd / 60,
                minutePerStep * timeEnd % 60)
            var tempTimeFrom: String? = timeStartStr
            var tempTimeTo: String? = timeEndStr
            if (!swLimitedTimeAccess.isChecked) {
                tempTimeFrom = null
                tempTimeTo = null
            }
            var tempWeekday = GrantAccessRightRequest.Weekday(btnMon.isChecked,
                btnTue.isChecked, btnWed.isChecked, btnThu.isChecked, btnFri.isChecked,
                btnSat.isChecked, btnSun.isChecked)
            if (!swLimitedDayAccess.isChecked) {
                tempWeekday = GrantAccessRightRequest.Weekday(true, true, true,
                    true, true, true, true)
            }

            // Create mode goes one of two ways. With a known user the request is sent at once;
            // without one it is serialized to JSON and handed to the next screen.
            if (mode == MODE_CREATE) {
                val grantAccessRightRequest = GrantAccessRightRequest(user, "",
                    fingerprintId, lockId, singleAccessAllowed, tempDateFrom, tempDateTo,
                    tempTimeFrom, tempTimeTo, tempWeekday)
                if (user != null) {
                    (activity as MainActivity).showDialog()

                    GlobalScope.launch(Dispatchers.Main) {
                        grantAccessRight(grantAccessRightRequest, this@AccessRightConfigFragment)
                    }
                } else {
                    var navigateAction: NavDirections

                    // Fingerprint mode goes to the name screen; otherwise the passcode screen
                    // receives the request.
                    if (isFingerprintMode) {
                        val jsonString = Gson().toJson(grantAccessRightRequest)
                        navigateAction = AccessRightConfigFragmentDirections.actionAccessRightConfigFragmentToEditAccessNameFragment(jsonString)
                    } else {
                        val jsonString = Gson().toJson(grantAccessRightRequest)
                        navigateAction = AccessRightConfigFragmentDirections.actionAccessRightConfigFragmentToAddAccessRightPasscodeFragment(jsonString)
                    }
                    findNavController().navigate(navigateAction)
                }
            } else if (mode == MODE_EDIT) {
                // Edit mode reuses the tokenId of the parsed accessRight, so it relies on onCreate
                // having set it.
                val editAccessRequest = EditAccessRightRequest(lockId, accessRight.tokenId, singleAccessAllowed, tempDateFrom, tempDateTo, tempTimeFrom, tempTimeTo, tempWeekday)

                (activity as MainActivity).showDialog()

                GlobalScope.launch(Dispatchers.Main) {
                    editAccessRight(editAccessRequest)
                }
            }
        }

        initUI()

        return rootView
    }

    /**
     * A failed lock command still lets the flow continue: the user is told the new rights are not
     * synced, then proceedToNext runs.
     */
    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)
        // The alert is posted to the UI thread, and nothing is shown if the fragment has no
        // activity.
        activity?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_notice), getString(R.string.dialog_the_new_access_rights_havent_been_synced))
        }
        proceedToNext()
    }

    /**
     * Getting the history counts as the end of the lock exchange, so the flow moves on with no
     * notice.
     */
    override fun lockDidGetHistory(lock: Lock) {
        super.lockDidGetHistory(lock)
        proceedToNext()
    }

    /**
     * Passcode update failure gets the same notice-then-continue handling as a failed command.
     */
    override fun lockDidUpdatePasscodeFail(lock: Lock) {
        super.lockDidUpdatePasscodeFail(lock)
        activity?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_notice), getString(R.string.dialog_the_new_access_rights_havent_been_synced))
        }
        proceedToNext()
    }

    /**
     * Passcode removal failure is handled the same way, so the user still leaves this screen.
     */
    override fun lockDidRemovePasscodeFail(lock: Lock) {
        super.lockDidRemovePasscodeFail(lock)
        activity?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_notice), getString(R.string.dialog_the_new_access_rights_havent_been_synced))
        }
        proceedToNext()
    }

    /**
     * Without Bluetooth the lock cannot be synced, so the user is told the new rights are not
     * synced and the flow continues.
     */
    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)
        activity?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_notice), getString(R.string.dialog_the_new_access_rights_havent_been_synced))
        }
        proceedToNext()
    }

    /**
     * Stops lock callbacks reaching this fragment once it leaves the activity.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).unregisterFragmentListener(this)
    }

    /**
     * Registers on every start, so callbacks resume whenever the fragment becomes visible again.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setFragmentListener(this)
    }
}
