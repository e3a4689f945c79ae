/*
 * Runs a search screen that shows saved search keys as tappable chips until a search runs, then
 * swaps them for an embedded list fragment. Pressing Enter in the field or tapping a chip both go
 * through doSearch, which saves the key, rebuilds the chips, flips which panel is visible and
 * passes the key to the child list. Emptying the field brings the history panel back. initViews
 * must run before any search, since it creates the child fragment that doSearch uses.
 */
package org.quavetor.app.ui

import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.Toolbar
import com.google.android.flexbox.FlexboxLayout
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import org.quavetor.app.R
import org.quavetor.app.context.SearchHistoryManager
import org.quavetor.lib.ui.BaseFragment
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class SearchDiscloseFragment : BaseFragment() {
    /**
     * Assigned only in initViews; doSearch depends on it being set first.
     */
    private lateinit var discloseListFragment : DiscloseListFragment

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_disclose
    }

    override fun initViews() {
        super.initViews()
        setTitle("报料搜索")
        val navi_bt = requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon
        if (null != navi_bt) {
            activity?.let {
                CommUtils.changeDrawableColor(navi_bt, it)
            }
        }

        CommUtils.setTitleTextColor(requireView().findViewById<TextView>(R.id.toolbarTitle))
        requireView().findViewById<TextView>(R.id.tv_clear_history).paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        requireView().findViewById<TextView>(R.id.tv_clear_history).textColor = AppUtil.getThemeColor()

        // Only Enter on key-up triggers a search, so one press searches once rather than on both
        // down and up; returning true consumes that event.
        requireView().findViewById<EditText>(R.id.et_search).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_UP) {
                doSearch(requireView().findViewById<EditText>(R.id.et_search).text.toString().trim())
                true
            } else {
                false
            }
        }

        requireView().findViewById<EditText>(R.id.et_search).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only an empty field acts here: typing new text leaves the current results shown
            // until the next search.
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_history).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.fl_content).visibility = View.GONE
                }
            }
        })
        loadSearchHistory()
        discloseListFragment = DiscloseListFragment.getFragment(DiscloseListFragment.TYPE_SEARCH)
        // replace puts this fragment in fl_content in place of whatever it already holds.
        childFragmentManager.beginTransaction().replace(R.id.fl_content, discloseListFragment).commit()
    }

    private fun loadSearchHistory() {
        // Cleared first so that rebuilding after each search replaces the chips instead of
        // appending duplicates.
        requireView().findViewById<FlexboxLayout>(R.id.rbl_history).removeAllViews()
        val keys = SearchHistoryManager.getKeys()
        // With no keys, the clear link gets no click handler in this call.
        if (keys.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_clear_history).onClick {
                clearHistory()
            }

            // Only the first ten keys, in the order getKeys returns, become chips; twelve saved
            // keys would show ten.
            keys!!.take(10).forEach { key ->
                val view = layoutInflater.inflate(R.layout.item_search_history, null)
                view.findViewById<TextView>(R.id.tv_name).text = key
                // Tapping a chip fills the field, moves the cursor to its end and searches that
                // key, which doSearch saves again.
                view.setOnClickListener {
                    AutoTrackerAgent.onViewClick(it)
                    requireView().findViewById<EditText>(R.id.et_search).setText(key)
                    requireView().findViewById<EditText>(R.id.et_search).setSelection(key.length)
                    this@SearchDiscloseFragment.doSearch(key)
                }
                requireView().findViewById<FlexboxLayout>(R.id.rbl_history).addView(view)
            }

        }
    }

    private fun clearHistory() {
        SearchHistoryManager.clear()
        // Removes the chips directly instead of calling loadSearchHistory.
        requireView().findViewById<FlexboxLayout>(R.id.rbl_history).removeAllViews()
    }

    private fun doSearch(key: String) {
        // Saving before loadSearchHistory lets the new key appear among the rebuilt chips.
        SearchHistoryManager.saveKey(key)
        loadSearchHistory()
        requireView().findViewById<LinearLayout>(R.id.ll_history).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.fl_content).visibility = View.VISIBLE
        discloseListFragment.search(key)
    }
}
