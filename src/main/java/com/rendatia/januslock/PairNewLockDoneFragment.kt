/*
 * Shows the final screen of lock pairing. onCreate copies the lock name, battery level and profile
 * image name from the navigation arguments into fields. onCreateView then turns those fields into
 * a profile icon, a name label and a battery icon. Both the Next button and the back key pop the
 * back stack down to mainFragment. The host is then cast to MainActivity and its fetchProfile is
 * called.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

class PairNewLockDoneFragment : Fragment() {
  private var lockname: String? = null
  private var batteryLevel: Int = 0
  private var imageFilename: String? = null
  private lateinit var btnNext: Button
  private lateinit var ivProfile: ImageView
  private lateinit var tvLockname: TextView
  private lateinit var ivBattery: ImageView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The arguments are read in onCreate so that the fields are already set when onCreateView uses
    // them.
    val safeArgs: PairNewLockDoneFragmentArgs by navArgs()
    lockname=safeArgs.lockname
    batteryLevel=safeArgs.batteryLevel
    imageFilename=safeArgs.imageFilename
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_pair_new_lock_done, container, false)

    btnNext=view.findViewById(R.id.btnNext)
    btnNext.setOnClickListener {
      // With inclusive set to false, every entry above mainFragment is removed and mainFragment
      // stays on top.
      findNavController().popBackStack(R.id.mainFragment, false)
    }

    // Back key returns to the main screen
    view.isFocusableInTouchMode=true
    view.requestFocus()
    view.setOnKeyListener { v, keyCode, event ->
        if(event.action==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK) {
          findNavController().popBackStack(R.id.mainFragment, false)
          return@setOnKeyListener true
        }
        return@setOnKeyListener false
    }
    ivProfile = view.findViewById(R.id.ivProfile)
    tvLockname = view.findViewById(R.id.tvLockname)
    ivBattery = view.findViewById(R.id.ivBattery)

    // A null or unrecognised filename falls back to the house icon.
    val profileImage = when(imageFilename) {
      "profileicn_01house" -> R.mipmap.profileicn_01house
      "profileicn_02aprtm" -> R.mipmap.profileicn_02aprtm
      "profileicn_03aprtm" -> R.mipmap.profileicn_03aprtm
      "profileicn_04bike" -> R.mipmap.profileicn_04bike
      "profileicn_05key" -> R.mipmap.profileicn_05key
      else -> R.mipmap.profileicn_01house
    }

    ivProfile.setImageResource(profileImage)
    tvLockname?.text= lockname
    // The comparisons are strict: 76 shows full, 75 shows icn_batt_75, and 10 or below, including
    // the default 0, shows low.
    val batteryImage = when {
      batteryLevel > 75 -> R.mipmap.icn_batt_full
      batteryLevel > 50 -> R.mipmap.icn_batt_75
      batteryLevel > 25 -> R.mipmap.icn_batt_50
      batteryLevel > 10 -> R.mipmap.icn_batt_25
      else -> R.mipmap.icn_batt_low
    }
    ivBattery.setImageResource(batteryImage)

    // The cast throws if the fragment's host is not a MainActivity.
    val activity = activity as MainActivity
    activity.fetchProfile()

    return view
  }
}
