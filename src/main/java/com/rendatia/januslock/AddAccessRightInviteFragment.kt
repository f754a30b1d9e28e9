/*
 * Collects an email or account name for a lock and forwards it to the access-right configuration
 * screen. onCreate reads lockId from the navigation arguments before any view exists, and
 * onCreateView wires two buttons: close pops the back stack, and next checks the field and then
 * navigates. The next action carries lockId and the entered text, with token and mode left null.
 * Empty input shows an alert instead of navigating.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.utilities.Utils

class AddAccessRightInviteFragment : Fragment() {

    private lateinit var lockId: String

    private lateinit var btnClose: Button
    private lateinit var btnNext: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navArgs delegate reads the fragment's arguments bundle when first accessed, and
        // lockId must be set here because the next button's handler reads it.
        val args: AddAccessRightInviteFragmentArgs by navArgs()
        lockId = args.lockId
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_add_access_right_invite, container, false)
        btnClose = view.findViewById(R.id.btnClose)
        btnClose.setOnClickListener {
            findNavController().popBackStack()
        }
        btnNext = view.findViewById(R.id.btnNext)
        btnNext.setOnClickListener {
            // The field is looked up again on every click, and the null-safe text access below
            // treats a missing view as empty input.
            val etEmail = view.findViewById<EditText>(R.id.etEmail)
            val username = etEmail?.text
            // isNullOrEmpty rejects a missing field or zero-length text, but whitespace such as "
            // " passes and is sent on unchanged.
            if (username.isNullOrEmpty()) {
                Utils.showAlertDialog(
                    context!!,
                    "",
                    getString(R.string.dialog_email_account_name_cannot_be_empty)
                )
            } else {
                val action =
                    AddAccessRightInviteFragmentDirections
                        .actionAddAccessRightInviteFragmentToAccessRightConfigFragment(
                            lockId, etEmail!!.text.toString(), null, null
                        )
                findNavController().navigate(action)
            }
        }
        return view
    }
}
