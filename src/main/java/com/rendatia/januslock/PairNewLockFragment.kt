/*
 * Scans for Bluetooth locks through MainActivity, lists each newly found device once, and lets the
 * user pair one of them. MainActivity reports back through the FragmentListener callbacks:
 * onDeviceFound adds devices to the `locks` list that LockAdapter reads, and the pairing callbacks
 * close the progress dialog and then open the naming screen or show an error. The listener is
 * registered in onActivityCreated and onStart, the scan starts in onActivityCreated after
 * onCreateView has set up the views, the scan stops in onDestroy and the listener is unregistered
 * in onDetach.
 */
package com.rendatia.januslock

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.databinding.FragmentPairNewLockBinding
import com.rendatia.januslock.databinding.ScannedLockBinding
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.utilities.Utils
import com.kuassivi.component.RipplePulseRelativeLayout

class PairNewLockFragment : Fragment(), MainActivity.FragmentListener {
    private val TAG: String = "PairNewLockFragment"

    private var _binding: FragmentPairNewLockBinding? = null

    /**
     * Non-null view of _binding; reading it before onCreateView has assigned _binding throws.
     */
    private val binding get() = _binding!!

    private lateinit var recyclerLockList: RecyclerView
    private lateinit var viewAdapterLockList: RecyclerView.Adapter<*>
    private lateinit var viewManagerLockList: RecyclerView.LayoutManager
    private lateinit var pulseLayout: RipplePulseRelativeLayout
    private lateinit var pulseLayout2: RipplePulseRelativeLayout
    /**
     * The same list object is handed to LockAdapter, so adding here and then calling
     * notifyDataSetChanged is enough to show a new row; rows appear in discovery order.
     */
    private lateinit var locks: MutableList<BleDeviceData>
    private lateinit var btnClose: Button
    private lateinit var btnNext: Button
    private lateinit var tvDesc: TextView
    private lateinit var tvPairStatus: TextView
    private lateinit var tvLockSerial: TextView
    private lateinit var ivBluetooth: ImageView

    /**
     * Shown only when the first distinct device is found.
     */
    private fun showTipsDialog() {
        // Needs the fragment to be attached, because a null activity makes the cast to ViewGroup
        // throw.
        val container = activity?.findViewById<View>(android.R.id.content) as ViewGroup

        // The container only supplies layout parameters; attachToRoot is false, so the dialog owns
        // the view.
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_pair_new_lock, container, false)

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.label_notice))
        builder.setView(dialogView)
        builder.setCancelable(false)
        // The button only closes the dialog.
        builder.setPositiveButton(getString(R.string.cta_ok)) { _, _ -> }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Reads the caller's list directly, so its item count always follows the current size of that
     * list.
     */
    class LockAdapter(
        private val activity: FragmentActivity,
        private val locks: List<BleDeviceData>
    ) : RecyclerView.Adapter<LockAdapter.ViewHolder>() {
        /**
         * Set when the adapter is attached to a RecyclerView, and null before that.
         */
        var mRecyclerView: RecyclerView? = null

        inner class ViewHolder(private val binding: ScannedLockBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(lock: BleDeviceData) {
                // Models L100, L200, L300 and L700 are labelled as locks and every other value as
                // a handle, so "L400" with serial 123 shows "Smart Handle (123)". lockDidPair
                // repeats the same test, so change both together.
                if (
                    lock.hardwareModel == "L100" ||
                    lock.hardwareModel == "L200" ||
                    lock.hardwareModel == "L300" ||
                    lock.hardwareModel == "L700"
                ) {
                    binding.tvLockName.text = "Smart Lock (${lock.mSerial})"
                }
                else {
                    binding.tvLockName.text = "Smart Handle (${lock.mSerial})"
                }

                // The order is: show the progress dialog, stop scanning, then pair by MAC address.
                // The dialog is closed again by hideDialog in the pairing result callbacks.
                binding.btnPair.setOnClickListener {
                    (activity as MainActivity).showDialog()
                    (activity as MainActivity).stopScan()
                    (activity as MainActivity).pairDevice(lock.mDeviceAddress)
                }

            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val binding = ScannedLockBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return locks.size
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            mRecyclerView = recyclerView
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(locks[position])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPairNewLockBinding.inflate(inflater, container, false)

        tvDesc = binding.tvDesc
        recyclerLockList = binding.lockList
        tvPairStatus = binding.tvPairStatus
        tvLockSerial = binding.tvLockSerial
        ivBluetooth = binding.ivBluetooth

        // The list and status texts stay hidden until the first device arrives.
        recyclerLockList.visibility = View.INVISIBLE
        tvPairStatus.visibility = View.INVISIBLE
        tvLockSerial.visibility = View.INVISIBLE

        btnClose = binding.btnClose
        btnClose.setOnClickListener {
            // Returns to mainFragment and keeps it on the stack, because inclusive is false.
            findNavController().popBackStack(R.id.mainFragment, false)
        }

        btnNext = binding.btnNext
        btnNext.setOnClickListener {  }

        // A fresh list on each onCreateView, so a recreated view starts with no devices.
        locks = ArrayList()
        viewAdapterLockList = LockAdapter(requireActivity(), locks)
        viewManagerLockList = LinearLayoutManager(context)

        recyclerLockList.apply {
            setHasFixedSize(true)
            layoutManager = viewManagerLockList
            adapter = viewAdapterLockList
        }

        pulseLayout = binding.pulseLayout
        pulseLayout2 = binding.pulseLayout2
        startAnimation()

        btnNext.visibility = View.INVISIBLE

        return binding.root
    }

    /**
     * The scan starts only after onCreateView has initialised the lateinit views that
     * onDeviceFound touches.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as MainActivity).setFragmentListener(this)
        (activity as MainActivity).scanDevice(null)
    }

    /**
     * Registers again on every start, so callbacks reach this fragment when the user returns to
     * it.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setFragmentListener(this)
    }

    /**
     * Stops a scan that may still be running when the user leaves without pairing.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as MainActivity).stopScan()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).unregisterFragmentListener(this)
    }

    /**
     * Devices are told apart only by mDeviceAddress, using a linear search. If the same address is
     * reported twice, the second call returns before it is added.
     */
    override fun onDeviceFound(device: BleDeviceData) {
        Log.d(TAG, device.toString())

        if (locks.isNotEmpty()) {
            for (lock in locks) {
                if (lock.mDeviceAddress == device.mDeviceAddress) {
                    // This lock was already found before.
                    return
                }
            }
        }

        locks.add(device)

        if (locks.size > 0) {
            // Only the first distinct device opens the tips dialog; when the third device arrives
            // the size is 3, so the list is just refreshed.
            if (locks.size == 1) {
                showTipsDialog()
            }

            // The animation and icons are hidden again on each new device, which has no further
            // effect after the first.
            stopAnimation()

            ivBluetooth.visibility = View.INVISIBLE
            pulseLayout.visibility = View.INVISIBLE
            pulseLayout2.visibility = View.INVISIBLE

            tvDesc.text = getString(R.string.pair_i_just_found_a_new_lock_do_you_want_to_pair_it)

            recyclerLockList.visibility = View.VISIBLE
            // Redraws every row, because the adapter is not told which position was added.
            viewAdapterLockList.notifyDataSetChanged()
        }
    }

    /**
     * Without Bluetooth the screen closes the dialog, shows the error and returns to mainFragment.
     */
    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)
        (activity as MainActivity).hideDialog()
        Utils.showAlertDialog(requireContext(), getString(R.string.label_error), errorMessage)
        findNavController().popBackStack(R.id.mainFragment, false)
    }

    /**
     * A failed command leaves the user on this screen with the found devices still listed.
     */
    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)
        (activity as MainActivity).hideDialog()
        Utils.showAlertDialog(
            requireContext(),
            getString(R.string.label_error),
            getString(R.string.dialog_failed_to_pair_please_try_again)
        )
    }

    override fun lockDidPair(lock: Lock) {
        super.lockDidPair(lock)
        (activity as MainActivity).hideDialog()

        val lockName = if (
            lock.hardwareModel == "L100" ||
            lock.hardwareModel == "L200" ||
            lock.hardwareModel == "L300" ||
            lock.hardwareModel == "L700") {
            "Smart Lock"
        } else {
            "Smart Handle"
        }
        // The model label is passed as the navigation argument to the naming screen.
        val action = PairNewLockFragmentDirections
            .actionPairNewLockFragmentToPairNewLockNameFragment(lockName)
        findNavController().navigate(action)
    }

    /**
     * Any non-null error text goes to the activity's network error display instead of the generic
     * alert.
     */
    override fun lockDidPairFail(lock: Lock, error: String?) {
        super.lockDidPairFail(lock, error)
        (activity as MainActivity).hideDialog()
        // A refusal by the lock comes with no error text: it gets the pairing failure message.
        if (error == null) Utils.showAlertDialog(requireContext(), getString(R.string.label_error), getString(R.string.dialog_failed_to_pair_please_try_again))
        else (activity as MainActivity).showNetworkError(error)
    }

    /**
     * Handler() binds to the calling thread's looper, which is the main thread when this is called
     * from onCreateView.
     */
    private fun startAnimation() {
        pulseLayout.startPulse()
        // Start the second pulse a little later so the two ripples are offset.
        Handler().postDelayed({ pulseLayout2.startPulse() }, 1200)
    }

    /**
     * Called when the first device is found, which replaces the searching animation with the list.
     */
    private fun stopAnimation() {
        pulseLayout.stopPulse()
        pulseLayout2.stopPulse()
    }
}
