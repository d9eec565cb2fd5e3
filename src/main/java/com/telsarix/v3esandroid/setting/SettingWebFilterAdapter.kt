/*
 * Feeds the ViewModel's browser list into a RecyclerView, with one data-bound row per entry.
 * Filtering happens inside getItemCount: each call looks up every entry in PackageManager, keeps
 * those that resolve, and writes the result back into the shared LiveData. As a side effect, the
 * ViewModel's list shrinks and observers are notified. onBindViewHolder then reads by position
 * from that same filtered list, which relies on the count having been taken first.
 */
package com.telsarix.v3esandroid.setting

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.v3esandroid.databinding.AppItemBinding
import app.entity.WebFilterBrowserData

class SettingWebFilterAdapter(var context: Context, var viewModel: InstalledAppsViewModel): RecyclerView.Adapter<SettingWebFilterAdapter.ViewHolder>() {
    lateinit var listItemBinding: AppItemBinding
    var packageManager : PackageManager = context.packageManager

    // 설치되어 있는 앱만 목록에 남김
    override fun getItemCount(): Int {
        val filterList = ArrayList<WebFilterBrowserData>()
        viewModel.appList.value?.forEach {
            try {
                // A null package name is looked up as an empty string. Any entry whose lookup
                // throws is silently dropped by the empty catch.
                if(context.packageManager.getApplicationInfo(it.packageName ?: "",
                        PackageManager.GET_META_DATA) != null) {
                    filterList.add(it)
                }
            } catch (ex: Exception) {

            }
        }
        // Writing back on every count call means that entries removed once never return unless the
        // ViewModel reloads.
        viewModel.appList.value = filterList
        return viewModel.appList.value?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = viewModel.appList.value?.get(position)
        holder.bind(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // listItemBinding keeps only the most recently inflated row binding; each holder keeps its
        // own.
        listItemBinding = AppItemBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, parent, false)
        return ViewHolder(listItemBinding)
    }

    class ViewHolder(private val binding: AppItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: WebFilterBrowserData?) {
            binding.browserItem = data
        }
    }
}
