/*
 * Shows the stored user's locks in two lists: locks whose owner username matches the profile's
 * username, and all other locks in the profile. onCreateView builds the binding, both
 * RecyclerViews with their LockAdapter instances, the header labels and the button and refresh
 * handlers. If the stored access token is empty, it instead calls logout on the activity and
 * returns the bare root view. onActivityCreated gets a ProfileViewModel for the stored current
 * user and observes its profile, parsing the JSON data with Gson, refilling the two lists in place
 * and notifying both adapters. The adapters hold these same list objects, so the lists are only
 * cleared and refilled, never replaced.
 */
package com.rendatia.januslock.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rendatia.januslock.MainActivity
import com.rendatia.januslock.Prefs
import com.rendatia.januslock.Profile
import com.rendatia.januslock.R
import com.rendatia.januslock.databinding.LockBinding
import com.rendatia.januslock.databinding.MainFragmentBinding
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.OnItemClickListener
import com.rendatia.januslock.utilities.addOnItemClickListener
import com.google.gson.GsonBuilder
import java.util.ArrayList

class MainFragment : Fragment() {

    companion object {
        fun newInstance() = MainFragment()
    }

    private val rxBleClient = MainActivity.rxBleClient

    private var _binding: MainFragmentBinding? = null

    /**
     * Shared with viewAdapterYourLocks and with the click listener. The list index of a clicked
     * row is the index into this list.
     */
    private lateinit var yourLocks: MutableList<ProfileResponse.Lock>
    private lateinit var locksYouHaveAccess: MutableList<ProfileResponse.Lock>

    private lateinit var viewManagerYourLocks: RecyclerView.LayoutManager
    private lateinit var viewAdapterYourLocks: RecyclerView.Adapter<*>

    private lateinit var viewManagerLocksYouHaveAccess: RecyclerView.LayoutManager
    private lateinit var viewAdapterLocksYouHaveAccess: RecyclerView.Adapter<*>

    private lateinit var viewModel: ProfileViewModel

    private lateinit var recyclerViewYourLocks: RecyclerView
    private lateinit var recyclerViewLocksYouHaveAccess: RecyclerView

    private lateinit var tvNoLocks: TextView
    private lateinit var tvYourLocks: TextView
    private lateinit var tvLocksYouHaveAccess: TextView

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Non-null view of _binding; reading it throws if _binding is still null, so it is used only
     * after inflate assigns it in onCreateView.
     */
    private val binding get() = _binding!!

    override
    fun onActivityCreated(savedInstanceState: Bundle?){
        super.onActivityCreated(savedInstanceState)
        // The factory gets the stored "currentUser" value, with "" as the default. The ViewModel
        // is scoped to this fragment, so it survives view recreation.
        viewModel = ViewModelProviders.of(this, InjectorUtils.provideProfileViewModelFactory(requireContext(), Prefs.getInstance(null)["currentUser", ""])).get(ProfileViewModel::class.java)
        viewModel.profile.observe(viewLifecycleOwner, Observer<Profile?> { profile ->
            var gson = GsonBuilder().setPrettyPrinting().create()
            // A null profile gives null data, for which Gson returns null; the ?. calls below then
            // leave both lists empty and the "no locks" label is shown.
            val profileResponse = gson.fromJson(profile?.data, ProfileResponse::class.java)
            // Cleared before every refill so that repeated profile emissions replace the entries
            // instead of appending duplicates.
            yourLocks.clear()
            locksYouHaveAccess.clear()
            profileResponse?.locks?.forEach {
                // If the lock owner's username is "u1" and the profile's username is "u1", the
                // lock goes to yourLocks. Any other owner sends it to locksYouHaveAccess.
                if (it.lockOwner.username == profile?.username) yourLocks.add(it) else locksYouHaveAccess.add(it)
            }

            // Each label is reset, then set by list size. With 2 own locks and 0 shared locks,
            // tvNoLocks and tvLocksYouHaveAccess end up invisible and tvYourLocks visible.
            tvNoLocks.visibility = View.INVISIBLE
            if (yourLocks.isEmpty() && locksYouHaveAccess.isEmpty())
                tvNoLocks.visibility = View.VISIBLE

            tvYourLocks.visibility = View.VISIBLE
            if (yourLocks.isEmpty())
                tvYourLocks.visibility = View.INVISIBLE

            tvLocksYouHaveAccess.visibility = View.VISIBLE
            if (locksYouHaveAccess.isEmpty())
                tvLocksYouHaveAccess.visibility = View.INVISIBLE

            // Full notify, since the lists were rebuilt wholesale rather than edited item by item.
            viewAdapterLocksYouHaveAccess.notifyDataSetChanged()
            viewAdapterYourLocks.notifyDataSetChanged()
        })
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = MainFragmentBinding.inflate(inflater, container, false)
        // An empty token ends setup here, so none of the lists, adapters or listeners below are
        // created.
        if (Prefs.getInstance(null)["accessToken", ""].isEmpty()) {
            (activity as MainActivity).logout()
            return binding.root
        }

        // Created before the adapters because each adapter keeps a reference to its list rather
        // than a snapshot.
        yourLocks = ArrayList<ProfileResponse.Lock>()
        locksYouHaveAccess = ArrayList<ProfileResponse.Lock>()
        viewManagerYourLocks = LinearLayoutManager(context)
        // true marks the owner list, whose rows skip writing the owner's name.
        viewAdapterYourLocks = LockAdapter(yourLocks, true)

        recyclerViewYourLocks = binding.recyclerViewYourLocks.apply {
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManagerYourLocks

            adapter = viewAdapterYourLocks
        }

        // position indexes yourLocks directly; a lock with a null _id throws at the !!.
        recyclerViewYourLocks.addOnItemClickListener(object: OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                findNavController().navigate(
                        MainFragmentDirections.actionMainFragmentToLockDetailFragment(yourLocks[position]?._id!!))
            }
        })

        recyclerViewYourLocks.addItemDecoration(DividerItemDecoration(requireContext(),
                DividerItemDecoration.VERTICAL))

        viewManagerLocksYouHaveAccess = LinearLayoutManager(context)
        viewAdapterLocksYouHaveAccess = LockAdapter(locksYouHaveAccess, false)

        recyclerViewLocksYouHaveAccess = binding.recyclerViewLocksYouHaveAccess.apply {
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManagerLocksYouHaveAccess

            adapter = viewAdapterLocksYouHaveAccess
        }


        recyclerViewLocksYouHaveAccess.addOnItemClickListener(object: OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                findNavController().navigate(
                        MainFragmentDirections.actionMainFragmentToLockDetailFragment(locksYouHaveAccess[position]?._id!!))
            }
        })

        recyclerViewLocksYouHaveAccess.addItemDecoration(DividerItemDecoration(requireContext(),
                DividerItemDecoration.VERTICAL))

        tvNoLocks = binding.tvNoLocks
        tvYourLocks = binding.tvYourLocks
        tvLocksYouHaveAccess = binding.tvLocksYouHaveAccess

        // All labels start hidden until the first profile emission sets them.
        tvNoLocks.visibility = View.INVISIBLE
        tvYourLocks.visibility = View.INVISIBLE
        tvLocksYouHaveAccess.visibility = View.INVISIBLE

        binding.addLockBtn.setOnClickListener {
            // Without permission, the activity requests it with the PAIR_NEW_LOCK callback and
            // navigation does not happen here.
            if (!(activity as MainActivity).isPermissionGranted()) {
                (activity as MainActivity).requestPermission(MainActivity.RequestPermissionCallback.PAIR_NEW_LOCK)
                return@setOnClickListener
            }
            findNavController().navigate(
                    R.id.action_mainFragment_to_pairNewLockFragment
            )
        }

        binding.settingBtn.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_setting, null))

        swipeRefreshLayout = binding.swipeRefreshLayout
        // The spinner is cleared right after the fetch is started, not when it ends; new data
        // reaches the lists only through the profile observer.
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.fetchProfile()
            swipeRefreshLayout.isRefreshing = false
        }
        return binding.root
    }

    /**
     * Reads the given list on every count and bind, so changes made to it show after a notify.
     * isAdmin decides whether the owner name is written.
     */
    class LockAdapter(private val locks: List<ProfileResponse.Lock>, private val isAdmin: Boolean) : RecyclerView.Adapter<LockAdapter.LockViewHolder>() {
        override fun getItemCount(): Int {
            return locks.size
        }

        override fun onBindViewHolder(holder: LockViewHolder, position: Int) {
            holder.bind(locks[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LockViewHolder {
            return LockViewHolder(LockBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        inner class LockViewHolder (private val binding: LockBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(lock: ProfileResponse.Lock) {
                // Show the alias when set, otherwise the lock's name
                binding.tvLockName.text =
                        if (lock.info.alias.isNullOrEmpty()) {
                            lock.info.name
                        }else{
                            lock.info.alias
                        }

                // Only the shared-locks list writes the owner's first and last name. Rows in the
                // owner list keep whatever tvLockType holds from the layout or an earlier bind.
                if(!isAdmin)
                    binding.tvLockType.text = "${lock?.lockOwner?.name?.first} ${lock?.lockOwner?.name?.last}"

                // Bounds are strict: 80 gives full, 75 gives the 75 icon, 30 gives 50, 11 gives
                // 25, and 10 or below gives low.
                when {
                    lock.info.batteryLevel > 75 -> binding.ivBattery.setImageResource(R.mipmap.icn_batt_full)
                    lock.info.batteryLevel > 50 -> binding.ivBattery.setImageResource(R.mipmap.icn_batt_75)
                    lock.info.batteryLevel > 25 -> binding.ivBattery.setImageResource(R.mipmap.icn_batt_50)
                    lock.info.batteryLevel > 10 -> binding.ivBattery.setImageResource(R.mipmap.icn_batt_25)
                    else -> binding.ivBattery.setImageResource(R.mipmap.icn_batt_low)
                }

                // Any image value not listed, including null, falls back to the house icon.
                when (lock.info.image) {
                    "profileicn_01house" -> binding.ivLock.setImageResource(R.mipmap.profileicn_01house)
                    "profileicn_02aprtm" -> binding.ivLock.setImageResource(R.mipmap.profileicn_02aprtm)
                    "profileicn_03aprtm" -> binding.ivLock.setImageResource(R.mipmap.profileicn_03aprtm)
                    "profileicn_04bike" -> binding.ivLock.setImageResource(R.mipmap.profileicn_04bike)
                    "profileicn_05key" -> binding.ivLock.setImageResource(R.mipmap.profileicn_05key)
                    else -> binding.ivLock.setImageResource(R.mipmap.profileicn_01house)
                }
            }
        }
    }
}
