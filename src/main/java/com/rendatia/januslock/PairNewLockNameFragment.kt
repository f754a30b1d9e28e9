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

/**
 * 配對新鎖 - 命名
 * 輸入欄位：未輸入內容時使用預設名稱，透過空輸入欄位的 hint 來明確顯示該預設值。
 * 功能按鈕：
 *     - 取消並關閉 (x)
 *     - 下一步 (進入：配對新鎖 - 大頭照)
 */

class PairNewLockNameFragment : Fragment() {

    private lateinit var lockNamePlaceholder : String

    private lateinit var btnClose : Button
    private lateinit var btnNext : Button
    private lateinit var etLockname : EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the arguments at once. This throws if lockNamePlaceholder is missing or null.
        val args : PairNewLockNameFragmentArgs by navArgs()
        lockNamePlaceholder = args.lockNamePlaceholder
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view : View = inflater.inflate(R.layout.fragment_pair_new_lock_name, container, false)

        btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener {
            // With inclusive false, mainFragment stays and every pairing screen above it is
            // removed.
            findNavController().popBackStack(R.id.mainFragment, false)
        }

        btnNext = view.findViewById(R.id.btnNext)
        // etLockname is assigned further down, but this listener reads it only on click, after
        // onCreateView has returned.
        btnNext.setOnClickListener {

            // 未輸入名稱時使用 hint 顯示的預設名稱
            var lockname : String = if (etLockname.text.toString().isBlank()) etLockname.hint.toString() else etLockname.text.toString()
            // Empty text or input of only spaces falls back to the hint; any other name is passed
            // on trimmed.
            lockname = lockname.trim()

            // 進入：選擇 avatar
            val action = PairNewLockNameFragmentDirections.actionPairNewLockNameFragmentToPairNewLockAvatarFragment(lockname)
            findNavController().navigate(action);
        }

        etLockname = view.findViewById(R.id.etLockname)
        // The hint holds the default name, and the Next listener uses it when the field is empty.
        etLockname.hint = lockNamePlaceholder

        return view
    }
}
