/*
 * Binds one Disclose item into its list row and handles that row's like, dislike, collect and
 * share actions. bindDiscloseView fills the texts, location, image grid or video cover, counters
 * and state icons, then wires click handlers that pass through checkLogin before calling the
 * private like, dislike and collect helpers or share. Those helpers send a CommApi request using
 * the fragment's child fragment manager. On success they post LikedEvent, DislikedEvent or
 * CollectStatusChangedEvent on EventBus and may adjust points through PointApi.editPoints.
 * letDiscloseLiked and letDiscloseDisliked adjust a Disclose's vote fields in memory, and nothing
 * in this object calls them.
 */
package org.quavetor.app.util

import android.app.Activity
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonObject
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil
import kotlinx.android.synthetic.main.item_disclose.view.*
import org.greenrobot.eventbus.EventBus
import org.quavetor.app.R
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCookie
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Disclose
import org.quavetor.app.network.CommApi
import org.quavetor.app.receiver.DataResponse
import org.quavetor.app.receiver.PointApi
import org.quavetor.app.ui.DiscloseDetailActivity
import org.quavetor.app.ui.VideoPlayActivity
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.app.util.extend.toFriendlyDate
import org.quavetor.app.widget.ImageDetailDialog
import org.quavetor.app.widget.PeriscopeLayout
import org.quavetor.lib.network.request
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.drawableLeft
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick

object ViewBinder {

  /**
   * Records a like, where fabulousStatus 1 means a vote exists and fabulousStatusType 1 or 2 means
   * like or dislike; e.g. agree 5, oppose 3 after a dislike becomes agree 6, oppose 2.
   */
  fun letDiscloseLiked(disclose: Disclose) {
    if (disclose.fabulousStatusType == 2 && disclose.fabulousStatus == 1) {
      disclose.oppose -= 1
    }
    disclose.fabulousStatus = 1
    disclose.fabulousStatusType = 1
    disclose.agree += 1
  }

  /**
   * Mirror of letDiscloseLiked: e.g. agree 6, oppose 2 after a like becomes agree 5, oppose 3,
   * with the type set to 2.
   */
  fun letDiscloseDisliked(disclose: Disclose) {
    if (disclose.fabulousStatusType == 1 && disclose.fabulousStatus == 1) {
      disclose.agree -= 1
    }
    disclose.fabulousStatus = 1
    disclose.fabulousStatusType = 2
    disclose.oppose += 1
  }

  /**
   * Every branch below sets both visible and hidden states, so a row view bound earlier to another
   * item shows none of that item's address, media or icons.
   */
  fun bindDiscloseView(helper: BaseViewHolder, item: Disclose, fragment: Fragment) {
    helper.itemView.apply {
      // Any nonzero anonymous value hides the real nickname and photo behind a fixed label and the
      // default head image.
      if (item.anonymous != 0) {//匿名
        tv_name.text = "匿名"
        iv_head.setImageResource(R.drawable.img_default_head)
      } else {
        tv_name.text = item.nickname
        iv_head.loadImage(fragment, item.photo, R.drawable.img_default_head, true)
      }
      tv_date.text = item.created_at.toFriendlyDate()
      // The address is hidden when it is null, empty or one of three placeholder labels.
      if (!item.address.isNullOrEmpty() &&
          item.address != "不显示" &&
          item.address != "所在位置" &&
          item.address != "不显示位置") {
        tv_address.visibility = View.VISIBLE
        tv_address.text = item.address
      } else {
        tv_address.visibility = View.GONE
      }
      tv_category.text = item.categoryName
      tv_summary.text = item.burst_content
      // The image grid shows only for TYPE_IMAGE with attachments and the video cover only for
      // TYPE_VIDEO with attachments; any other case hides both.
      when {
        item.type == Disclose.TYPE_IMAGE && item.attchment.isNotEmpty() -> {
          rv_medias.visibility = View.VISIBLE
          rl_video.visibility = View.GONE
          // A new three-column layout manager and adapter are created on each bind, so the grid
          // always reflects this item's attachments.
          rv_medias.layoutManager = GridLayoutManager(fragment.activity, 3)
          rv_medias.adapter = object : BaseQuickAdapter<Attchment, BaseViewHolder>(R.layout.item_pic, item.attchment) {
            override fun convert(helper: BaseViewHolder, item: Attchment) {
              helper.itemView.apply {
                val iv_image = helper.itemView.findViewById<ImageView>(R.id.iv_image)
                iv_image.loadImage(fragment, item.thumb, R.drawable.img_default)
                // The grid loads thumbnails, but the dialog gets the full url of every attachment
                // in the adapter's data, opened at the tapped position.
                iv_image.onClick {
                  val images = arrayListOf<String>()
                  data.forEach {
                    images.add(it.url)
                  }
                  ImageDetailDialog(fragment.activity!!)
                      .setImages(images, helper.layoutPosition)
                      .show()
                }
              }
            }
          }
          // Pass taps on the image grid through to the item itself
          rv_medias.setOnTouchListener(View.OnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_UP) {
              helper.itemView.performClick()
            }
            // Returning false leaves the event unconsumed, so the grid's own children still
            // receive it after the row click fires.
            false
          })
        }
        item.type == Disclose.TYPE_VIDEO && item.attchment.isNotEmpty() -> {//视频
          rv_medias.visibility = View.GONE
          rl_video.visibility = View.VISIBLE
          // The cover comes from item.cover_map, not from the attachment list.
          iv_image_video.loadImage(fragment, item.cover_map, R.drawable.img_default_video)
          rl_video.onClick {
            VideoPlayActivity.start(fragment.activity!!, item)
          }
        }
        else -> {
          rv_medias.visibility = View.GONE
          rl_video.visibility = View.GONE
        }
      }
      tv_status.text = item.statusText
      // A handel_status of 1 gets the green background; any other value, including null, gets red.
      tv_status.setBackgroundResource(if (item.handel_status == 1) R.drawable.bg_green_radius_2dp else R.drawable.bg_red_radius_2dp)
      tv_read_count.text = item.view_count.toString()
      tv_comment_count.text = item.commentCount.toString()
      tv_like.text = item.agree.toString()
      tv_dislike.text = item.oppose.toString()
      val likeIcon = if (item.liked()) R.drawable.ic_liked else R.drawable.ic_like
      val dislikeIcon = if (item.disliked()) R.drawable.ic_disliked else R.drawable.ic_dislike
      val collectIcon = if (item.collected()) R.drawable.ic_collected else R.drawable.ic_collect
      tv_like.drawableLeft(likeIcon)
      tv_dislike.drawableLeft(dislikeIcon)
      tv_collect.drawableLeft(collectIcon)
      tv_like.onClick {
        checkLogin(fragment.activity) {
          // Only a repeated like is refused; an existing dislike can still be switched to a like,
          // and a null status counts as no vote.
          if (item.fabulousStatusType != null && item.fabulousStatusType == 1 && item.fabulousStatus != null && item.fabulousStatus == 1) {
            ToastUtil.showToast("你已参与过，不能再次投票")
            return@checkLogin
          }
          // The five hearts are added before the request is sent, so they appear whether or not
          // the like succeeds.
          pl_like.addHeart()
          pl_like.addHeart()
          pl_like.addHeart()
          pl_like.addHeart()
          pl_like.addHeart()
          like(tv_like, tv_dislike, item, pl_like, fragment)
        }
      }
      tv_dislike.onClick {
        checkLogin(fragment.activity) {
          // Only a repeated dislike is refused; an existing like may switch to a dislike.
          if (item.fabulousStatusType != null && item.fabulousStatusType == 2 && item.fabulousStatus != null && item.fabulousStatus == 1) {
            ToastUtil.showToast("你已参与过，不能再次投票")
            return@checkLogin
          }
          dislike(tv_like, tv_dislike, item, fragment)
        }
      }
      iv_share.onClick {
        checkLogin(fragment.activity) {
          share(fragment.activity!!, item)
        }
      }
      tv_collect.onClick {
        checkLogin(fragment.activity) {
          collect(item, fragment)
        }
      }
      // Taps on the row, including those forwarded from the image grid, open the detail screen by
      // news_id.
      onClick {
        DiscloseDetailActivity.start(fragment.activity!!, item.news_id)
      }
    }
  }

  /**
   * The !! on news_id and uid throws before any request if either is null. The success path is
   * delayed 500 ms on a Handler bound to the calling thread's looper; after the delay it posts
   * LikedEvent, requests the like points and shows a toast.
   */
  private fun like(tv_like: TextView, tv_dislike: TextView, disclose: Disclose, pl_like: PeriscopeLayout, fragment: Fragment) {
    CommApi.likeOrDislike(1, disclose.news_id!!, disclose.uid!!)
        .request(fragment.childFragmentManager, {
          Handler().postDelayed({
            EventBus.getDefault().post(LikedEvent(disclose))
            //加积分
            val params = JsonObject()
            params.addProperty("from_component", AppConfig.FROM_COMPONENT)
            params.addProperty("extend", AppConfig.EXTEND)
            params.addProperty("remarks", "点赞增加积分")
            // Adds AppCookie.getLikePoints(); dislike subtracts the same amount, so a like followed by
            // a dislike nets zero.
            params.addProperty("point", AppCookie.getLikePoints())
            // The points result is ignored on both failure and success, so the toast below shows
            // even if awarding fails.
            PointApi.editPoints(AppConfig.getHeadersStr(fragment.context), params, object : DataResponse {
              override fun onFailer(error: String?) {

              }

              override fun onSuccess(content: String?) {
              }
            })
            ToastUtil.showToast("点赞成功")
          }, 500)
        }, {
          ToastUtil.showToast(it.message)
        })
  }

  /**
   * Sends vote type 2 with the same ids as like; tv_like only supplies the context for the points
   * headers.
   */
  private fun dislike(tv_like: TextView, tv_dislike: TextView, disclose: Disclose, fragment: Fragment) {
    CommApi.likeOrDislike(2, disclose.news_id!!, disclose.uid!!)
        .request(fragment.childFragmentManager, {
          // liked() is checked before DislikedEvent is posted, so it still reflects the vote being
          // replaced; e.g. with getLikePoints() at 2 the request sends point -2.
          if (disclose.liked()) {//之前点赞或者反对过，所以先取消积分
            val params = JsonObject()
            params.addProperty("from_component", AppConfig.FROM_COMPONENT)
            params.addProperty("extend", AppConfig.EXTEND)
            params.addProperty("remarks", "取消点赞减少积分")
            params.addProperty("point", -AppCookie.getLikePoints())
            PointApi.editPoints(AppConfig.getHeadersStr(tv_like.context), params, object : DataResponse {
              override fun onFailer(error: String?) {

              }

              override fun onSuccess(content: String?) {
              }
            })
          }
          EventBus.getDefault().post(DislikedEvent(disclose))
          ToastUtil.showToast("反对成功")
        }, {
          ToastUtil.showToast(it.message)
        })
  }

  /**
   * Toggles on collected(): a collected item is cancelled, any other is collected. The item's
   * collectionStatus is set here to 0 or 1 only after the server succeeds, then the event is
   * posted.
   */
  private fun collect(disclose: Disclose, fragment: Fragment) {
    if (disclose.collected()) {
      CommApi.cancelCollect(disclose.news_id!!)
          .request(fragment.childFragmentManager, {
            disclose.collectionStatus = 0
            EventBus.getDefault().post(CollectStatusChangedEvent(disclose))
            ToastUtil.showToast("取消成功")
          }, {
            ToastUtil.showToast(it.message)
          })
    } else {
      CommApi.collect(disclose.news_id!!)
          .request(fragment.childFragmentManager, {
            disclose.collectionStatus = 1
            EventBus.getDefault().post(CollectStatusChangedEvent(disclose))
            ToastUtil.showToast("收藏成功")
          }, {
            ToastUtil.showToast(it.message)
          })
    }
  }

  /**
   * Builds the shared link from the item's column title, share url, content and cover image.
   */
  fun share(activity: Activity, disclose: Disclose) {
    val link = TMLinkShare()
    link.title = disclose.special_column_title
    link.url = disclose.share_url
    link.description = disclose.burst_content
    link.thumb = disclose.cover_map
    TMShareUtil.getInstance(activity).shareLink(link, null, object : PlatformActionListener {
      // Share points are requested only when the share completes; cancel and error do nothing, and
      // the points result itself is ignored.
      override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        //加积分
        val params = JsonObject()
        params.addProperty("from_component", AppConfig.FROM_COMPONENT)
        params.addProperty("extend", AppConfig.EXTEND)
        params.addProperty("remarks", "分享增加积分")
        params.addProperty("point", AppCookie.getSharePoints())
        PointApi.editPoints(AppConfig.getHeadersStr(activity), params, object : DataResponse {
          override fun onFailer(error: String?) {

          }

          override fun onSuccess(content: String?) {
          }
        })
      }

      override fun onCancel(platform: Platform?, i: Int) {
      }

      override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
      }
    })
  }
}
