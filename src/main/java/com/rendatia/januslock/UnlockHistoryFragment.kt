/*
 * Shows the unlock history of one lock as a scrolling list. onCreate reads the lock id from the
 * navigation arguments, onCreateView builds the list around an empty MutableList, and
 * onActivityCreated downloads the entries and refills that list. The fragment and
 * UnlockHistoryAdapter hold the same list object, so the download changes it in place and then
 * only notifies the adapter. A loading dialog on MainActivity is shown before the request and
 * hidden in the finally block whether the call succeeds or fails, and failures end in an alert
 * dialog.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendatia.januslock.databinding.FragmentUnlockHistoryBinding
import com.rendatia.januslock.databinding.UnlockHistoryBinding
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.service.responses.DownloadUnlockHistoryResponse
import com.rendatia.januslock.utilities.Utils
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UnlockHistoryFragment : Fragment() {

    /**
     * Throws if read while _binding is null, so it is only usable from onCreateView on.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentUnlockHistoryBinding? = null

    //DECLARE COMPONENTS
    private lateinit var btnClose: Button
    private var recyclerViewLockHistory: RecyclerView? = null
    /**
     * Set in onCreateView and notified by the download coroutine, which relies on onCreateView
     * having run before onActivityCreated.
     */
    lateinit var viewAdapterUnlockHistory: RecyclerView.Adapter<*>
    private lateinit var viewManagerUnlockHistory: RecyclerView.LayoutManager
    /**
     * Filled in onCreate, before onActivityCreated sends it with the download request.
     */
    lateinit var lockId: String

    //DECLARE VARIABLES
    lateinit var unlockHistories: MutableList<DownloadUnlockHistoryResponse>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //SHOW DIALOG
        (activity as MainActivity).showDialog()

        //DOWNLOAD UNLOCK HISTORY
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The awaited call suspends this main-dispatcher coroutine until the response
                // arrives, without blocking the UI thread.
                val response = Webservice.getInstance(null).service.downloadUnlockHistory(
                    lockId
                )
                    .await()

                //API RESPONSE IS SUCCESSFUL
                if (response.isSuccessful) {
                    //GET JSON
                    val unlockHistories = response.body()!!
                    // The local unlockHistories shadows the field, so this@UnlockHistoryFragment
                    // is used to reach the adapter's list. Clearing it first makes a repeated
                    // download replace rows: 3 old and 3 new entries give 3 rows, not 6.
                    Log.d("janusLog", "downloadUnlockHistory" + unlockHistories)

                    //CLEAR LIST SO IT DOESN'T DUPLICATE
                    (this@UnlockHistoryFragment).unlockHistories.clear()

                    //LOOP THROUGH HISTORIES API RESPONSE
                    unlockHistories?.forEach { currentResponse -> (this@UnlockHistoryFragment).unlockHistories.add(currentResponse) }

                    //CHANGE LIST ADAPTER
                    getActivity()?.runOnUiThread(java.lang.Runnable {
                        // Every row is rebound from the refilled list, and getItemCount picks up
                        // the new size.
                        viewAdapterUnlockHistory.notifyDataSetChanged()
                    })

                       }
                //API RESPONSE ERROR
                else (activity as MainActivity).showNetworkError(response.errorBody()!!.string())
            } catch (e: Exception) {
                Log.e("janusLog", "downloadUnlockHistory:" + e)
                // A NoNetworkException from NetworkInterceptor gets the no-internet message, and
                // any other exception gets the generic one. A non-successful response is handled
                // separately by showNetworkError with the error body text.
                if (e !is NetworkInterceptor.NoNetworkException)
                    //ERROR DIALOG
                    activity?.runOnUiThread {
                        // activity?. skips the dialog when the fragment is no longer attached.
                        Utils.showAlertDialog(
                            requireActivity(),
                            getString(R.string.label_error),
                            getString(R.string.dialog_ops_something_went_wrong)
                        )
                    }
                else
                    //NO INTERNET DIALOG
                    activity?.runOnUiThread {
                        Utils.showAlertDialog(
                            requireActivity(),
                            getString(R.string.label_error),
                            getString(R.string.error_no_internet)
                        )
                    }
            } finally {
                //HIDE DIALOG
                (activity as? MainActivity)?.hideDialog()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navArgs delegate builds UnlockHistoryFragmentArgs from this fragment's arguments
        // bundle, so a missing lockId arrives as "".
        val args: UnlockHistoryFragmentArgs by navArgs()
        lockId = args.lockId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container.
        _binding = FragmentUnlockHistoryBinding.inflate(inflater, container, false)

        //DEFINE COMPONENTS
        btnClose = binding.btnClose

        //SET BUTTON BEHAVIOUR
        btnClose.setOnClickListener { findNavController().popBackStack() }

        //UNLOCK HISTORY OBJECT STORES DATA FROM API RESPONSE
        unlockHistories = arrayListOf()

        //ADD ADAPTER TO UNLOCK HISTORY RECYCLER VIEW
        viewAdapterUnlockHistory = UnlockHistoryAdapter(unlockHistories)
        viewManagerUnlockHistory = LinearLayoutManager(context)

        recyclerViewLockHistory= binding.recyclerUnlockHistory

        recyclerViewLockHistory?.apply {
            // Tells the RecyclerView that its own size does not depend on how many rows the
            // adapter has.
            setHasFixedSize(true)
            layoutManager = viewManagerUnlockHistory
            adapter = viewAdapterUnlockHistory
        }

        //DEFINE ITEM DEVIDER
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )

        // The vertical divider matches the vertical orientation that LinearLayoutManager uses by
        // default.
        recyclerViewLockHistory!!.addItemDecoration(dividerItemDecoration)

        return binding.root

    }


    //CUSTOM ADAPTER
    class UnlockHistoryAdapter(private val unlockHistories: MutableList<DownloadUnlockHistoryResponse>) :
        RecyclerView.Adapter<UnlockHistoryAdapter.UnlockHistoryViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): UnlockHistoryViewHolder {
            // attachToRoot is false because RecyclerView attaches each row view itself.
            val binding = UnlockHistoryBinding.inflate(LayoutInflater.from(parent.context),parent, false)
            return UnlockHistoryViewHolder(binding)
        }

        override fun onBindViewHolder(holder: UnlockHistoryViewHolder, position: Int) {
            holder.bind(unlockHistories[position])
        }

        /**
         * Read live from the shared list, so the count follows each clear and refill.
         */
        override fun getItemCount() = unlockHistories.size

        //CUSTOM VIEW HOLDER
        inner class UnlockHistoryViewHolder(private val binding: UnlockHistoryBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(currentUnlockHistory: DownloadUnlockHistoryResponse) {
                // The stored text must begin with the yyyy-MM-dd HH:mm:ss pattern, or parse throws
                // ParseException. The month and weekday names below follow the device's default
                // locale.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentUnlockHistory.date)
                Log.d("janusLog",date.toString())

                val month = SimpleDateFormat("MMM").format(date)
                val day = SimpleDateFormat("dd").format(date)
                val weekday = SimpleDateFormat("E").format(date)
                // Seconds are dropped, so 14:05:30 is shown as 14:05.
                val time = SimpleDateFormat("HH:mm").format(date)

                with(binding) {
                    tvDate.text = "$month $day"
                    tvWeekday.text = weekday
                    tvTime.text = time
                    tvUser.text = currentUnlockHistory.username
                }
            }
        }
    }
}
