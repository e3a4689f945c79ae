/*
 * Lets the user pick a place and hands it back to the calling activity as a RESULT_OK result. The
 * location comes from the SyncLocationManager cache or from a one-time request, and each edit of
 * the header's search box starts a throttled AMap POI search whose items are converted to Poi rows
 * for the base list. Tapping a row, the current-location header or the no-show button finishes the
 * activity. The "poi" extra is set for a row, set for the header only when a location is known,
 * and never set for the no-show button.
 */
package org.quavetor.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.chad.library.adapter.base.BaseViewHolder

import org.quavetor.app.R
import org.quavetor.app.model.Poi
import org.quavetor.app.util.SyncLocationManager
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.utils.extends_.loge
import org.jetbrains.anko.sdk25.coroutines.onClick

class SearchPoiFragment : BaseListFragment<Poi>() {
    override fun getItemParams(): ItemParams {
        return ItemParams(R.layout.item_search_poi)
    }

    /**
     * The else branch dereferences view!!, so this must run only after the fragment's view exists.
     * Without a cached fix, the location header stays hidden until a one-time request succeeds.
     */
    override fun initViews() {
        super.initViews()
        setTitle("获取地点")
        setEmpty(true)
        pagerManger.showContent()

        location = SyncLocationManager.getInstance().lastLocation
        if (location == null) {
            SyncLocationManager.getInstance().requestOnceLocation(object : SyncLocationManager.OnceLocationListener() {
                override fun onSuccess(location: AMapLocation) {
                    this@SearchPoiFragment.location = location
                    // The screen may have been left before the fix arrived.
                    if (view == null) return
                    view!!.findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
                    view!!.findViewById<View>(R.id.v_location).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_location).text = "当前位置：" + location.poiName
                }

                override fun onFail(errorCode: Int) {}
            })
        } else {
            view!!.findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.v_location).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_location).text = "当前位置：" + location!!.poiName
        }
    }

    private lateinit var topView: View
    /**
     * Inflates a new header and reassigns topView on every call. Every text change, including
     * clearing the box, goes through doSearch.
     */
    override fun getTopView(): View? {
        topView = layoutInflater.inflate(R.layout.header_search_poi, null)
        topView.findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                doSearch()
            }
        })
        topView.findViewById<TextView>(R.id.tv_no_show).onClick {
            val intent = Intent()
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
        // With no location yet, the result carries no "poi" extra, the same as the no-show button.
        // When a location is known, only the address is filled from poiName, and no coordinates
        // are set.
        topView.findViewById<TextView>(R.id.tv_location).onClick {
            val intent = Intent()
            if (location != null) {
                val poi = Poi()
                poi.address = location!!.poiName
                intent.putExtra("poi", poi as Parcelable)
            }
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
        return topView
    }

    /**
     * Each row returns its own bound item, so a click always returns the Poi shown on that row.
     */
    override fun onViewBind(helper: BaseViewHolder, item: Poi) {
        helper.itemView.findViewById<TextView>(R.id.tv_address).text = item.address
        helper.itemView.findViewById<TextView>(R.id.tv_address_extra).text = item.addressExtra
        helper.itemView.onClick {
            val intent = Intent()
            intent.putExtra("poi", item as Parcelable)
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
    }

    private var lastSearchTime: Long = 0
    private val searchRunnable = Runnable { if (view != null) doSearch() }
    /**
     * Throttle example: a change at t=0 searches and stamps lastSearchTime as 0. A change at t=100
     * is posted for t=400, and a change at t=200 cancels that post and re-posts for t=500. At
     * t=500, 500-0 is at least 300, so the latest text is searched. The spinner shown before a
     * deferral stays visible until a search callback hides it.
     */
    private fun doSearch() {
        view!!.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        val key = view!!.findViewById<EditText>(R.id.et_search).text.toString().trim()
        if (TextUtils.isEmpty(key)) {
            view!!.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
            clearData()
        } else {
            // Searches fired less than 300 ms after the previous one are deferred, so the latest
            // text is searched once the 300 ms have passed
            if (System.currentTimeMillis() - lastSearchTime < 300) {
                view!!.removeCallbacks(searchRunnable)
                view!!.postDelayed(searchRunnable, 300)
                return
            }
            // With no location, an empty city code is passed to the query.
            var cityCode = ""
            if (location != null) {
                cityCode = location!!.cityCode
            }
            loge("key: $key, cityCode：$cityCode")
            // The second argument, the category, is always passed as an empty string.
            val query = PoiSearch.Query(key, "", cityCode)
            val poiSearch = PoiSearch(activity, query)
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
                    // A null result or a null pois list becomes an empty list, so the previous
                    // rows are replaced rather than kept.
                    view!!.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
                    resetData(convertPoi(poiResult?.pois ?: emptyList()))
                    setEmpty(poiResult?.pois == null || poiResult.pois.size <= 0)
                }

                override fun onPoiItemSearched(poiItem: PoiItem, resultCode: Int) {}
            })
            poiSearch.searchPOIAsyn()
            // The timestamp is taken after the search is dispatched, so text changes within 300 ms
            // of it are deferred instead of starting a search at once.
            lastSearchTime = System.currentTimeMillis()
        }
    }

    /**
     * Shared by the location header and the search; it is set either in initViews or later by the
     * asynchronous location callback.
     */
    private var location: AMapLocation? = null
    private fun setEmpty(empty: Boolean) {
    }

    /**
     * Keeps the order of the input items. The title goes to address, the snippet to addressExtra,
     * and adName to district. Each item's latLonPoint is dereferenced directly.
     */
    private fun convertPoi(items: List<PoiItem>): MutableList<Poi> {
        val pois: MutableList<Poi> = ArrayList()
        for (item in items) {
            val poi = Poi()
            poi.province = item.provinceName
            poi.city = item.cityName
            poi.district = item.adName
            poi.latitude = item.latLonPoint.latitude
            poi.longitude = item.latLonPoint.longitude
            poi.address = item.title
            poi.addressExtra = item.snippet
            pois.add(poi)
        }
        return pois
    }
}
