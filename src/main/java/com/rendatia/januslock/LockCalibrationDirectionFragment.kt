/*
 * Lets the user pick whether a lock is left- or right-handed, sends that choice through
 * MainActivity, and moves on once the lock reports the result. onCreate reads the navigation
 * arguments, and a non-empty lockname marks the flow as a new lock. For an existing lock,
 * watchProfile observes the user's profile, finds the entry whose _id equals lockId, hands it to
 * MainActivity and preselects its stored direction. Pressing Next shows the activity's dialog and
 * calls setLockDirection. The outcome arrives through the FragmentListener callbacks, which come
 * only while this fragment is registered, from onStart until onDetach.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.Utils
import com.google.gson.GsonBuilder

class LockCalibrationDirectionFragment : Fragment(), MainActivity.FragmentListener {
    /**
     * The current selection, which Next sends. It starts false, so the right side is highlighted
     * until the user taps left or the profile says otherwise.
     */
    private var isLeftHanded : Boolean = false
    private var btnBegin: Button? = null
    /**
     * Set in onCreate from the arguments and matched against each profile lock's _id in
     * watchProfile.
     */
    private lateinit var lockId: String
    private var lockname: String = ""
    private var imageFilename: String = ""
    private var batteryLevel: Int = 0
    /**
     * Decides two things: whether the profile is observed at all, and whether a successful
     * direction change goes forward to the done screen or pops back.
     */
    private var isNewLock: Boolean = false

    private lateinit var btnClose: Button
    private lateinit var btnNext: Button

    /**
     * Assigned only inside the watchProfile observer, and only when a matching lock is found.
     */
    private lateinit var lock: ProfileResponse.Lock
    private lateinit var viewModel: ProfileViewModel

    private lateinit var containerDirectionLeft: ConstraintLayout
    private lateinit var containerDirectionLeftBorder: TextView
    private lateinit var containerDirectionRight: ConstraintLayout
    private lateinit var containerDirectionRightBorder: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navArgs delegate reads the fragment's arguments bundle when args is first accessed
        // on the next line.
        val args: LockCalibrationDirectionFragmentArgs by navArgs()
        lockId = args.lockId
        lockname = args.lockname
        imageFilename = args.imageFilename
        batteryLevel = args.batteryLevel

        // A non-empty name can only have come from the pairing flow. An empty one means an
        // existing lock is being edited.
        if(lockname != ""){
            isNewLock = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view : View = inflater.inflate(R.layout.fragment_lock_calibration_direction, container, false)

        btnClose = view.findViewById(R.id.btnClose)
        btnClose.setOnClickListener{onCloseClicked(it)}

        btnNext = view.findViewById(R.id.btnNext)
        // The dialog is shown before the command is sent, so that lockDidSetLockDirection,
        // lockDidSetLockDirectionFail or lockDidCommandFail can hide it.
        btnNext.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (activity as MainActivity).showDialog()
                (activity as MainActivity).setLockDirection(isLeftHanded)
            }
        })

        containerDirectionLeftBorder = view.findViewById(R.id.containerDirectionLeftBorder)
        containerDirectionLeft = view.findViewById(R.id.containerDirectionLeft)
        // Tapping a side both records the choice and moves the highlight.
        containerDirectionLeft.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isLeftHanded = true
                // The chosen side's border view gets margins of 8 on every side and the other
                // side's gets 0. MarginLayoutParams takes these values in pixels.
                setMargins(containerDirectionLeftBorder,8,8,8,8)
                // containerDirectionRightBorder is assigned a few lines below. That is fine,
                // because this listener reads it only when clicked, after onCreateView has
                // finished.
                setMargins(containerDirectionRightBorder,0,0,0,0)
            }
        })

        containerDirectionRightBorder = view.findViewById(R.id.containerDirectionRightBorder)
        containerDirectionRight = view.findViewById(R.id.containerDirectionRight)
        containerDirectionRight.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isLeftHanded = false
                setMargins(containerDirectionLeftBorder,0,0,0,0)
                setMargins(containerDirectionRightBorder,8,8,8,8)
            }
        })

        // Only an existing lock has a profile entry to read its current direction from.
        if(!isNewLock){
            watchProfile(view)
        }

        // This reflects isLeftHanded as it stands now. On a first creation it is false, so the
        // right side is highlighted. If the view is recreated, the field keeps the earlier choice.
        if(isLeftHanded){
            setMargins(containerDirectionLeftBorder,8,8,8,8)
            setMargins(containerDirectionRightBorder,0,0,0,0)
        }else{
            setMargins(containerDirectionLeftBorder,0,0,0,0)
            setMargins(containerDirectionRightBorder,8,8,8,8)
        }
        return view
    }

    /**
     * Returns to the previous screen without sending anything to the lock.
     */
    private fun onCloseClicked(view: View) {
        findNavController()?.popBackStack()
    }

    /**
     * This pairs with the registration in onStart, so callbacks stop once the fragment leaves its
     * activity.
     */
    override fun onDetach() {
        super.onDetach()
        (getActivity() as MainActivity).unregisterFragmentListener(this)
    }

    override fun onStart() {
        super.onStart()
        (getActivity() as MainActivity).setFragmentListener(this)
    }

    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)
        // The alert is posted to the UI thread. If the fragment has no activity at that moment,
        // the safe call skips it and nothing is shown.
        this.getActivity()?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_error), errorMessage)
        }
    }

    /**
     * This does nothing unless the view's layout params are MarginLayoutParams. requestLayout
     * makes the new margins take effect.
     */
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.getLayoutParams() is ViewGroup.MarginLayoutParams) {
            val p: ViewGroup.MarginLayoutParams = v.getLayoutParams() as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    // Listener (callbacks)
    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)
        // The failure is only reported when a dialog is showing, which is the state Next leaves
        // behind. A failure with no dialog up produces no toast.
        if(getActivity() != null){
            if((activity as MainActivity).isDialogShowing()){
                (activity as MainActivity).hideDialog()
                Toast.makeText(getActivity(),getString(R.string.dialog_failed_please_try_again),Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Apart from lockDidSetLockDirection and lockDidSetLockDirectionFail, every callback from here
     * to the end of the listener section only calls the interface default.
     */
    override fun onDeviceFound(newData: BleDeviceData) {
        super.onDeviceFound(newData)
    }
    
    override fun lockDidEnterDfu(lock: Lock) {
        super.lockDidEnterDfu(lock)
    }

    override fun lockDidGetHistory(lock: Lock) {
        super.lockDidGetHistory(lock)
    }

    override fun lockDidHandshaked(lock: Lock) {
        super.lockDidHandshaked(lock)
    }

    override fun lockDidLock(lock: Lock) {
        super.lockDidLock(lock)
    }

    override fun lockDidLockFail(lock: Lock) {
        super.lockDidLockFail(lock)
    }

    override fun lockDidPair(lock: Lock) {
        super.lockDidPair(lock)
    }

    override fun lockDidPairFail(lock: Lock, error: String?) {
        super.lockDidPairFail(lock, error)
    }

    override fun lockDidPairKeypad(lock: Lock) {
        super.lockDidPairKeypad(lock)
    }

    override fun lockDidPairKeypadFail(lock: Lock) {
        super.lockDidPairKeypadFail(lock)
    }

    override fun lockDidRegisterFingerPrintFail(lock: Lock, errorCode: Int) {
        super.lockDidRegisterFingerPrintFail(lock, errorCode)
    }

    override fun lockDidRegisterFingerprint(lock: Lock, id: Int) {
        super.lockDidRegisterFingerprint(lock, id)
    }

    override fun lockDidRemoveFingerprint(lock: Lock) {
        super.lockDidRemoveFingerprint(lock)
    }

    override fun lockDidRemoveFingerprintFail(lock: Lock) {
        super.lockDidRemoveFingerprintFail(lock)
    }

    override fun lockDidRemovePasscode(lock: Lock) {
        super.lockDidRemovePasscode(lock)
    }

    override fun lockDidRemovePasscodeFail(lock: Lock) {
        super.lockDidRemovePasscodeFail(lock)
    }

    override fun lockDidSetAdminPasscode(lock: Lock) {
        super.lockDidSetAdminPasscode(lock)
    }

    override fun lockDidSetAdminPasscodeFail(lock: Lock) {
        super.lockDidSetAdminPasscodeFail(lock)
    }

    override fun lockDidSetAutoLock(lock: Lock) {
        super.lockDidSetAutoLock(lock)
    }

    override fun lockDidSetAutoLockFail(lock: Lock) {
        super.lockDidSetAutoLockFail(lock)
    }

    override fun lockDidSetBreakInAlarm(lock: Lock) {
        super.lockDidSetBreakInAlarm(lock)
    }

    override fun lockDidSetBreakInAlarmFail(lock: Lock) {
        super.lockDidSetBreakInAlarmFail(lock)
    }

    override fun lockDidSetButtonEnabled(lock: Lock) {
        super.lockDidSetButtonEnabled(lock)
    }

    override fun lockDidSetButtonEnabledFail(lock: Lock) {
        super.lockDidSetButtonEnabledFail(lock)
    }

    /**
     * On success, a new lock goes on to the done screen, while an existing lock returns to the
     * screen that opened this one. The dialog is hidden in both cases.
     */
    override fun lockDidSetLockDirection(lock: Lock) {
        super.lockDidSetLockDirection(lock)
        if(isNewLock){
            // The battery level passed on is the one reported by the lock in this callback, not
            // the batteryLevel navigation argument.
            val action = LockCalibrationDirectionFragmentDirections.actionLockCalibrationDirectionFragmentToPairNewLockDoneFragment(lockname, imageFilename, lock.batteryLevel)
            findNavController().navigate(action)
        }else{
            findNavController()?.popBackStack()
        }

        (getActivity() as MainActivity).hideDialog()
    }

    /**
     * The dialog is hidden and a retry toast shown. The user stays here, with the selection
     * intact, so Next can be pressed again.
     */
    override fun lockDidSetLockDirectionFail(lock: Lock) {
        super.lockDidSetLockDirectionFail(lock)
        (getActivity() as MainActivity).hideDialog()
        Toast.makeText(getActivity(),getString(R.string.dialog_failed_please_try_again),Toast.LENGTH_SHORT).show()
    }

    override fun lockDidSetLockSound(lock: Lock) {
        super.lockDidSetLockSound(lock)
    }

    override fun lockDidSetLockSoundFail(lock: Lock) {
        super.lockDidSetLockSoundFail(lock)
    }

    override fun lockDidSetNormalLock(lock: Lock) {
        super.lockDidSetNormalLock(lock)
    }

    override fun lockDidSetNormalLockFail(lock: Lock) {
        super.lockDidSetNormalLockFail(lock)
    }

    override fun lockDidSetUnlatch(lock: Lock) {
        super.lockDidSetUnlatch(lock)
    }

    override fun lockDidSetUnlatchFail(lock: Lock) {
        super.lockDidSetUnlatchFail(lock)
    }

    override fun lockDidStartGetHistory(lock: Lock) {
        super.lockDidStartGetHistory(lock)
    }

    override fun lockDidSync(lock: Lock) {
        super.lockDidSync(lock)
    }

    override fun lockDidSyncAllPasscodes(lock: Lock) {
        super.lockDidSyncAllPasscodes(lock)
    }

    override fun lockDidUnlock(lock: Lock) {
        super.lockDidUnlock(lock)
    }

    override fun lockDidUnlockFail(lock: Lock) {
        super.lockDidUnlockFail(lock)
    }

    override fun lockDidUnpair(lock: Lock) {
        super.lockDidUnpair(lock)
    }

    override fun lockDidUnpairFail(lock: Lock) {
        super.lockDidUnpairFail(lock)
    }

    override fun lockDidUnpairKeypad(lock: Lock) {
        super.lockDidUnpairKeypad(lock)
    }

    override fun lockDidUnpairKeypadFail(lock: Lock) {
        super.lockDidUnpairKeypadFail(lock)
    }

    override fun lockDidUpdateFingerprint(lock: Lock) {
        super.lockDidUpdateFingerprint(lock)
    }

    override fun lockDidUpdateFingerprintFail(lock: Lock) {
        super.lockDidUpdateFingerprintFail(lock)
    }

    override fun lockDidUpdatePasscode(lock: Lock) {
        super.lockDidUpdatePasscode(lock)
    }

    override fun lockDidUpdatePasscodeFail(lock: Lock) {
        super.lockDidUpdatePasscodeFail(lock)
    }

    override fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {
        super.lockIsWaitingForFingerprint(lock, attempt)
    }

    override fun lockIsWaitingForReleaseFinger(lock: Lock) {
        super.lockIsWaitingForReleaseFinger(lock)
    }

    override fun lockDidCalibrateDoorClosedAndLocked(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndLocked(lock)
    }

    override fun lockDidCalibrateDoorClosedAndLockedFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndLockedFail(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlocked(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlocked(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedFail(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedLossen(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedLossen(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock)
    }

    override fun lockDidCalibrateDoorLocked(lock: Lock) {
        super.lockDidCalibrateDoorLocked(lock)
    }

    override fun lockDidCalibrateDoorLockedFail(lock: Lock) {
        super.lockDidCalibrateDoorLockedFail(lock)
    }

    override fun lockDidCalibrateDoorSlightlyOpen(lock: Lock) {
        super.lockDidCalibrateDoorSlightlyOpen(lock)
    }

    override fun lockDidCalibrateDoorSlightlyOpenFail(lock: Lock) {
        super.lockDidCalibrateDoorSlightlyOpenFail(lock)
    }

    override fun lockDidCalibrateDoorUnlocked(lock: Lock) {
        super.lockDidCalibrateDoorUnlocked(lock)
    }

    override fun lockDidCalibrateDoorUnlockedFail(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedFail(lock)
    }

    override fun lockDidCalibrateDoorUnlockedLossen(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedLossen(lock)
    }

    override fun lockDidCalibrateDoorUnlockedLossenFail(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedLossenFail(lock)
    }

    /**
     * Called only for existing locks. It builds a ProfileViewModel scoped to this fragment through
     * a factory keyed by the "currentUser" preference, which defaults to an empty string when
     * unset.
     */
    fun watchProfile(view: View) {
        val prefs:Prefs = Prefs.getInstance(null)
        val factory = InjectorUtils.provideProfileViewModelFactory(requireContext(),prefs.get("currentUser",""))
        viewModel = ViewModelProviders.of(this,factory).get(ProfileViewModel::class.java)

        // The observer is tied to viewLifecycleOwner, so emissions stop when the view is
        // destroyed. Each emission carries JSON text that Gson parses into a ProfileResponse.
        viewModel.getProfile().observe(viewLifecycleOwner, Observer {
            Log.d("janusLog", "lockSettingFragment: " + it?.data)
            // parse profile data
            val gson = GsonBuilder().setPrettyPrinting().create()
            val profile = gson.fromJson(it?.data, ProfileResponse::class.java)
            Log.d("janusLog", "lockSettingFragment: " + profile)

            // An emission that does not list lockId is skipped, and the screen keeps what it
            // last showed.
            val locks:Array<ProfileResponse.Lock> = profile.locks
            // get lock with specific id
            for(lock in locks){
                // The loop keeps the first lock with a matching _id and stops there.
                if(lock._id == lockId) {
                    // this.lock is needed because the loop variable shadows the field.
                    this.lock = lock
                    break
                }
            }
            if (locks.none { it._id == lockId }) return@Observer
            (activity as MainActivity).setLock(lock)

            // A null isLeftHandedLock is treated as right-handed. For example, true gives the left
            // border margins of 8 and the right border 0. Each new emission overwrites any choice
            // the user tapped but has not yet sent.
            isLeftHanded = lock.info.isLeftHandedLock ?: false
            if(isLeftHanded){
                setMargins(containerDirectionLeftBorder,8,8,8,8)
                setMargins(containerDirectionRightBorder,0,0,0,0)
            }else{
                setMargins(containerDirectionLeftBorder,0,0,0,0)
                setMargins(containerDirectionRightBorder,8,8,8,8)
            }
        })
    }
}
