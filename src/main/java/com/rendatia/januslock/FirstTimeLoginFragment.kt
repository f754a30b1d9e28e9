/*
 * Shows the first-time setup screen, where a switch turns app protection on or off and a button
 * moves on to the main screen. onCreateView inflates the layout and wires both controls. onStart
 * then sets the switch from the "code" entry in the "protection" preferences, which relies on
 * onCreateView having already assigned swPasswordProtect.
 */
package com.rendatia.januslock

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

class FirstTimeLoginFragment : Fragment() {

    /**
     * Guard shared by the switch listener and onStart: while false, checked changes made from code
     * are not passed to the activity.
     */
    private var isSwitchPasswordActive = true
    private lateinit var swPasswordProtect: Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_first_time_login, container, false)

        v.findViewById<Button>(R.id.btnEditLater).setOnClickListener(
            Navigation.createNavigateOnClickListener(
                R.id.action_firstTimeLoginFragment_to_mainFragment,
                null
            )
        )

        swPasswordProtect = v.findViewById(R.id.swPasswordProtect)
        swPasswordProtect.setOnCheckedChangeListener { compoundButton, isChecked ->

            if (isSwitchPasswordActive) {
                // A user toggle relabels the skip button and hands the new state to the hosting
                // activity, both when turning on and when turning off.
                v.findViewById<Button>(R.id.btnEditLater).text = getString(R.string.cta_done)
                (activity as MainActivity).configureAppProtection(isChecked)
            }

        }

        return v

    }

    /**
     * Runs on every return to the screen, so the switch is resynced from stored preferences each
     * time.
     */
    override fun onStart() {
        super.onStart()

        val prefsLock = requireActivity()
            .getSharedPreferences(
                "protection",
                Context.MODE_PRIVATE
            )

        // A missing entry yields the "" default. An empty code shows the switch unchecked; any
        // stored code shows it checked.
        val code = prefsLock.getString("code", "")!!

        // The listener is muted while the switch is set from the stored state
        if (code.isEmpty()) {
            isSwitchPasswordActive = false
            swPasswordProtect.isChecked = false
            isSwitchPasswordActive = true
        } else {
            isSwitchPasswordActive = false
            swPasswordProtect.isChecked = true
            isSwitchPasswordActive = true
        }

    }

}
