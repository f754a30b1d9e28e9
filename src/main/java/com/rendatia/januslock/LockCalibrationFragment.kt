/*
 * Shows the calibration menu for the lock whose id arrives as a navigation argument, and opens
 * either the calibration details screen or the lock direction screen with that id. The image and
 * the visibility of the set-direction option depend on the hardware model of the lock held by
 * MainActivity; "L700" gets its own image and hides that option. lockId is set in onCreate, before
 * the view and its click handlers exist.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

class LockCalibrationFragment : Fragment() {
  private lateinit var lockId:String

  private lateinit var btnClose:Button
  private lateinit var btnNext:Button
  private lateinit var imageView:ImageView
  private lateinit var tvDesc:TextView
  private lateinit var tvDescSetLockDirection:TextView
  private lateinit var spinner:ProgressBar
  private lateinit var btnCalibrate:Button
  private lateinit var btnSetLockDirection:Button

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The navArgs delegate reads the fragment's arguments Bundle when lockId is assigned, and it
    // throws if a required argument is missing.
    val args:LockCalibrationFragmentArgs by navArgs()
    lockId=args.lockId
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    val view=inflater.inflate(R.layout.fragment_lock_calibration, container, false)

    btnClose=view.findViewById(R.id.btnClose)
    btnClose.setOnClickListener {
      //close button on click
      findNavController().popBackStack()
    }

    btnNext=view.findViewById(R.id.btnNext)
    // The Next button has an empty handler and is hidden, so it does nothing here.
    btnNext.setOnClickListener {}
    btnNext.visibility=View.GONE

    imageView=view.findViewById(R.id.imageView)
    // The cast needs this fragment to be hosted by MainActivity and its lock to be set; any other
    // host throws ClassCastException.
    if ((activity as MainActivity).lock.hardwareModel=="L700") {
      imageView.setImageResource(R.mipmap.door_calibration_l700_3)
    } else {
      imageView.setImageResource(R.mipmap.door_calibration_1)
    }

    tvDesc=view.findViewById(R.id.tvDesc)

    tvDescSetLockDirection=view.findViewById(R.id.tvSetLockDirectionDesc)

    spinner=view.findViewById(R.id.spinner)
    spinner.visibility=View.GONE

    btnCalibrate=view.findViewById(R.id.btnCalibrate)
    btnCalibrate.setOnClickListener {
      val action=LockCalibrationFragmentDirections.actionLockCalibrationFragmentToLockCalibrationDetailsFragment(lockId)
      findNavController().navigate(action)

    }
    btnSetLockDirection=view.findViewById(R.id.btnSetLockDirection)
    btnSetLockDirection.setOnClickListener{
      // The direction screen takes three more arguments, and this entry passes empty strings and 0
      // for them.
      val action=LockCalibrationFragmentDirections.actionLockCalibrationFragmentToLockCalibrationDirectionFragment(lockId,"","",0)
      findNavController().navigate(action)



    }
    // The same model check as for the image decides whether the set-direction text and button
    // show: "L700" hides both, and any other model shows them.
    if ((activity as MainActivity).lock.hardwareModel=="L700") {
      tvDescSetLockDirection.visibility=View.GONE
      btnSetLockDirection.visibility=View.GONE
    } else {
      tvDescSetLockDirection.visibility=View.VISIBLE
      btnSetLockDirection.visibility=View.VISIBLE
    }
    return view
  }

}
