/*
 * Inflates the landing screen and wires its two buttons to the login and register screens through
 * the Navigation component, so this fragment keeps no state of its own.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

class LandingFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false lets the fragment manager attach the returned view itself.
        val view = inflater.inflate(R.layout.fragment_landing, container, false)
        // On click, the listener finds the NavController from the clicked view and follows this
        // action with no arguments; the action must exist for the current destination, or
        // navigation fails.
        view.findViewById<Button>(R.id.btnLogin)
            .setOnClickListener(
                Navigation.createNavigateOnClickListener(
                    R.id.action_landingFragment_to_loginLandingFragment,
                    null
                )
            )

        view.findViewById<Button>(R.id.btnRegister)
            .setOnClickListener(
                Navigation.createNavigateOnClickListener(
                    R.id.action_landingFragment_to_registerLandingFragment,
                    null
                )
            )
        return view
    }

}
