/*
 * Lets the user pick an avatar for a newly paired lock, then saves the lock's name and avatar to
 * the web service and moves on to a next screen chosen by the lock's hardware model. The lock name
 * comes from navigation arguments in onCreate. The avatar list, the default choice and the click
 * wiring are set up in onCreateView. Tapping a RecyclerView item updates profileSelected and the
 * preview image. The Next button reads that value and the name, together with the lock object held
 * by MainActivity, and sends them in one updateLockInfo request.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendatia.januslock.databinding.FragmentPairNewLockAvatarBinding
import com.rendatia.januslock.databinding.ProfileImageBinding
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.OnItemClickListener
import com.rendatia.januslock.utilities.Utils
import com.rendatia.januslock.utilities.addOnItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PairNewLockAvatarFragment : Fragment() {
    private var _binding: FragmentPairNewLockAvatarBinding? = null

    /**
     * Non-null access to the view binding; it is only usable after onCreateView has assigned
     * _binding, otherwise the !! throws.
     */
    private val binding get() = _binding!!
    private lateinit var ivProfile: ImageView
    private lateinit var btnClose: Button
    private lateinit var btnNext: Button
    lateinit var lockname:String
    lateinit var profileSelected:String

    private lateinit var recyclerViewProfile: RecyclerView
    private lateinit var viewAdapterProfile: RecyclerView.Adapter<*>
    private lateinit var viewManagerProfile: RecyclerView.LayoutManager
    private lateinit var avatars:List<String>
    /**
     * Maps the selected avatar name to its mipmap resource, and any unknown name falls back to the
     * house icon. ViewHolder.bind uses the same mapping, so a new avatar needs adding there, here
     * and in the avatars list.
     */
    private fun updateProfileImage(){
        ivProfile.setImageResource(
            when(profileSelected){
                "profileicn_01house" -> R.mipmap.profileicn_01house
                "profileicn_02aprtm" -> R.mipmap.profileicn_02aprtm
                "profileicn_03aprtm" -> R.mipmap.profileicn_03aprtm
                "profileicn_04bike" -> R.mipmap.profileicn_04bike
                "profileicn_05key" -> R.mipmap.profileicn_05key
                else -> R.mipmap.profileicn_01house
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fragment args
        val args by navArgs<PairNewLockAvatarFragmentArgs>()
        // A null lockname argument is replaced by the default name.
        this.lockname = args.lockname ?: "Smart Handle"
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentPairNewLockAvatarBinding.inflate(inflater, container, false)
        val root: View = binding.root
        ivProfile = binding.ivProfile
        btnClose = binding.btnClose
        btnClose.setOnClickListener {
            // Pops back to mainFragment without removing it (inclusive is false), so mainFragment
            // ends up on top of the stack.
            findNavController().popBackStack(R.id.mainFragment, false)
        }
        btnNext = binding.btnNext
        btnNext.setOnClickListener {
            (this.activity as MainActivity).showDialog()
            // The coroutine runs on the main thread, so await suspends it without blocking and the
            // navigation and dialog calls are made on the UI thread. GlobalScope does not tie it
            // to the fragment, so the finally block uses a safe cast because activity may be null
            // by the time it resumes. The progress dialog shown just before is hidden in finally
            // on every path.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val mainActivity = this@PairNewLockAvatarFragment.activity as MainActivity
                    val lock = mainActivity.lock
                    val service = Webservice.getInstance(null).service
                    // Every !! here throws a NullPointerException if the lock field is null, and
                    // the catch below turns that into the generic error dialog. The lock name is
                    // passed for two parameters, and the current profileSelected is sent as the
                    // avatar.
                    val response =
                        service.updateLockInfo(lock.lockId!!, lock.uuid, this@PairNewLockAvatarFragment.lockname, this@PairNewLockAvatarFragment.lockname,
                            lock.hardwareModel!!, lock.firmwareVersion, lock.batteryLevel, this@PairNewLockAvatarFragment.profileSelected,
                            lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isUnlatchOn!!, lock.isButtonEnabled!!, lock.isCalibrated!!, lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd).await()

                    // A non-2xx response shows the server's error body through MainActivity; a
                    // null error body would throw and fall through to the generic error dialog.
                    if (response.isSuccessful) {
                        // If the response is successful we go to next step
                        Log.d("janusLog", "updateLockInfo: ${response.body()}")

                        // The next screen depends on the model: "L100" goes to calibration with
                        // id, name, avatar and battery, "L700" goes to its own calibration screen
                        // with true, name and id, and any other model, including null, goes
                        // straight to the done screen.
                        if(lock.hardwareModel == "L100"){
                            val action = PairNewLockAvatarFragmentDirections.actionPairNewLockAvatarFragmentToLockCalibrationDirectionFragment(
                                lock.lockId!!,
                                this@PairNewLockAvatarFragment.lockname,
                                this@PairNewLockAvatarFragment.profileSelected,
                                lock.batteryLevel
                            )
                            findNavController().navigate(action)
                        }else if(lock.hardwareModel == "L700") {
                            val action = PairNewLockAvatarFragmentDirections.actionPairNewLockAvatarFragmentToLockCalibrationDirectionL700(
                                true,
                                this@PairNewLockAvatarFragment.lockname,
                                lock.lockId!!
                            )
                            findNavController().navigate(action)
                        }else{
                            val action = PairNewLockAvatarFragmentDirections.actionPairNewLockAvatarFragmentToPairNewLockDoneFragment(
                                this@PairNewLockAvatarFragment.lockname,
                                this@PairNewLockAvatarFragment.profileSelected,
                                lock.batteryLevel
                            )

                            findNavController().navigate(action)

                        }


                    } else {
                        // Show the server's error body
                        (this@PairNewLockAvatarFragment.activity as MainActivity).showNetworkError(response.errorBody()!!.string())
                    }
                } catch (e: Exception) {
                    // runOnUiThread is already on the main thread here, so it runs at once;
                    // activity?. skips the dialog if the fragment is no longer attached.
                    Log.e("janusLog", "updateLockInfo: ${e}")
                    // A NoNetworkException from the network interceptor gets the no-internet
                    // message, and every other exception gets the generic one.
                    if (e is NetworkInterceptor.NoNetworkException) {
                        this@PairNewLockAvatarFragment.activity?.runOnUiThread {
                            Utils.showAlertDialog(
                                this@PairNewLockAvatarFragment.activity!!,
                                getString(R.string.label_error),
                                getString(R.string.error_no_internet)
                            )
                        }
                    } else {
                        this@PairNewLockAvatarFragment.activity?.runOnUiThread {
                            Utils.showAlertDialog(
                                this@PairNewLockAvatarFragment.activity!!,
                                getString(R.string.label_error),
                                getString(R.string.dialog_ops_something_went_wrong)
                            )
                        }
                    }
                } finally {
                    (this@PairNewLockAvatarFragment.activity as? MainActivity)?.hideDialog()
                }

            }
        }

        // List order sets both the on-screen order and the positions that the click listener
        // indexes into.
        avatars = mutableListOf<String>("profileicn_01house","profileicn_02aprtm","profileicn_03aprtm","profileicn_04bike",
            "profileicn_05key")

        // Defaults to the first avatar, so Next has a value to send even if the user never taps an
        // item.
        this.profileSelected = avatars[0]

        recyclerViewProfile = binding.recyclerViewProfile
        viewAdapterProfile = ProfileAdapter(this.avatars)
        viewManagerProfile =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // setHasFixedSize is fine here because the list is fixed at five items and never changes.
        recyclerViewProfile.apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManagerProfile

            // specify an viewAdapter
            adapter = viewAdapterProfile
        }

        // The click position indexes avatars directly, which works because the adapter was built
        // from this same list. For example, tapping position 3 selects "profileicn_04bike" and
        // refreshes the preview.
        recyclerViewProfile.addOnItemClickListener(object:OnItemClickListener{
            override fun onItemClicked(position: Int, view: View) {
                this@PairNewLockAvatarFragment.profileSelected = avatars[position]

                this@PairNewLockAvatarFragment.updateProfileImage()

            }
        })

        return root
    }

    /**
     * Shows one image per avatar name. It is a nested class, not an inner one, so it holds no
     * reference to the fragment, only to the list it was given.
     */
    class ProfileAdapter(private val avatars: List<String>): RecyclerView.Adapter<ProfileAdapter.ViewHolder>(){
        override fun getItemCount(): Int {
            return this.avatars.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(this.avatars[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                ProfileImageBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        inner class ViewHolder(private val binding: ProfileImageBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Uses the same name-to-resource mapping and fallback as updateProfileImage.
             */
            fun bind(profile: String){
                binding.ivProfile.setImageResource(
                    when(profile){
                        "profileicn_01house" -> R.mipmap.profileicn_01house
                        "profileicn_02aprtm" -> R.mipmap.profileicn_02aprtm
                        "profileicn_03aprtm" -> R.mipmap.profileicn_03aprtm
                        "profileicn_04bike" -> R.mipmap.profileicn_04bike
                        "profileicn_05key" -> R.mipmap.profileicn_05key
                        else -> R.mipmap.profileicn_01house
                    }
                )
            }
        }
    }

}
