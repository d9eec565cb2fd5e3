/*
 * Shows a fixed list of AppInfoItem entries in a RecyclerView, one row per entry with the app's
 * icon and name. onCreateViewHolder inflates the row layout and wraps it in the private
 * AppViewHolder, which looks up its icon and name views once. onBindViewHolder casts the holder
 * back and fills it from the entry at that position. The list is passed in at construction and is
 * not reassigned here, so the row count always follows its size.
 */
package com.telsarix.v3esandroid.appblock.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appinfo.AppInfoItem
import com.telsarix.v3esandroid.R

/**
 * RecyclerView에 필요한 기본 로직을 구현한 Adapter만들기
 */
class AppListAdapter (private val appDataList :List<AppInfoItem>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 필수 override 항목
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_app_list, parent, false)
        return AppViewHolder(view)
    }

    /**
     * A position at or above itemCount, such as 5 for a five-entry list, returns null instead of
     * throwing.
     */
    fun getItem(position: Int): AppInfoItem? {
        // 대상 아이템이 유효할 때만 반환
        return if (position < itemCount) appDataList[position] else null
    }

    fun getAppDataList(): List<AppInfoItem> {
        return appDataList
    }

    override fun getItemCount(): Int {
        return appDataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates an AppViewHolder for every viewType.
        val viewHolder = holder as AppViewHolder
        viewHolder.bind(appDataList[position])
    }

    // 리스트 item의 내부구조를 담는 역할을 한다.
    private class AppViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView
        private val nameView: TextView

        fun getItemView(): View {
            return itemView
        }

        fun getIconView(): ImageView {
            return iconView
        }

        fun getAppName(): TextView {
            return nameView
        }

        /**
         * The casts assume the row layout has an ImageView and a TextView under these ids, and
         * both views are found only once per holder.
         */
        init {
            iconView = itemView.findViewById<View>(R.id.iv_item_icon) as ImageView
            nameView = itemView.findViewById<View>(R.id.tv_item_name) as TextView
        }

        fun bind(item: AppInfoItem) {
            iconView.setImageBitmap(item.icon)
            nameView.text = item.name
        }
    }


}
