/*
 * Shows the screen that follows a successful one-day passcode creation, with the passcode, a
 * description of when it works, a copy button and a done button. onCreate copies date and totp out
 * of the navigation arguments into lateinit fields, and onCreateView then reads them to fill the
 * texts and wire the buttons. That order matters: the view code would throw if those fields were
 * not set yet.
 */
package com.rendatia.januslock

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

/*
    AddAccessRightOneDayPasscodeDoneFragment.kt

    This fragment is displayed when adding a access right of one day passcode is successful.
    A generated passcode, the valid date and button to copy the passcode to clipboard are
    displayed.
 */

class AddAccessRightOneDayPasscodeDoneFragment : Fragment() {
    /**
     * Built lazily from the fragment's argument bundle through the Args class's fromBundle, so the
     * first access throws if either argument is missing or null.
     */
    private val args: AddAccessRightOneDayPasscodeDoneFragmentArgs by navArgs()
    lateinit var date: String
    lateinit var totp: String

    // Views.
    lateinit var tvDesc: TextView
    lateinit var tvGeneratedPasscode: TextView
    lateinit var btnCopy:Button
    lateinit var btnDone:Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        date = args.date
        totp = args.totp
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.fragment_add_access_right_one_day_passcode_done, container, false)
        btnDone = v.findViewById(R.id.btnDone)
        btnDone.setOnClickListener{
            // With inclusive false, lockDetailFragment stays on the back stack and every
            // destination above it is removed, so the user lands back on the lock detail screen.
            findNavController().popBackStack(R.id.lockDetailFragment, false)
        }
        btnCopy = v.findViewById(R.id.btnCopy)
        btnCopy.setOnClickListener{
            val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the passcode goes to the clipboard, labelled "totp"; the date is not copied.
            val clipData = ClipData.newPlainText("totp", totp)
            manager.setPrimaryClip(clipData)
            Toast.makeText(context, getString(R.string.message_copied_to_clipboard), Toast.LENGTH_SHORT).show()
        }
        tvDesc = v.findViewById(R.id.tvDesc)
        // An empty date selects the ten-minute wording; any other value, such as "2024-01-01",
        // goes into the dated wording.
        if(date.isEmpty()) {
            tvDesc.text = getString(R.string.invite_you_can_unlock_within_10_mins_by_the_following_passcode)
        }
        else{
            // Replace %DATE% with actual date.
            tvDesc.text = getString(R.string.invite_you_can_unlock_on_date_by_the_following_passcode).replace("%DATE%", date, true)
        }
        tvGeneratedPasscode = v.findViewById(R.id.tvGeneratedPasscode)
        tvGeneratedPasscode.text = totp
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
