/*
 * Holds the browser list for the web-filter settings screen in LiveData, loaded once from
 * CardDatabase when the ViewModel is created. It also supplies a data-binding adapter that shows
 * an app icon for a package name. SettingWebFilterAdapter later replaces this list with only the
 * installed entries.
 */
package com.telsarix.v3esandroid.setting

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.database.CardDatabase
import compat.DrawableLoader
import app.entity.WebFilterBrowserData

class InstalledAppsViewModel : ViewModel() {

    private val appListLazy : MutableLiveData<List<WebFilterBrowserData>> by lazy { MutableLiveData() }
    val appList: MutableLiveData<List<WebFilterBrowserData>>
        get() = appListLazy

    init {
        // A null result from the database becomes an empty list, so the value starts out non-null.
        appList.value = CardDatabase().loadWebFilterBrowsers() ?: ArrayList()
    }

    companion object {
        @JvmStatic
        @BindingAdapter("imageDrawableByPkg")
        fun loadAppIcon(view: ImageView, pkg: String) {
            val packageManager = view.context.packageManager
            // If the icon lookup throws, for example for a package that is not installed, the
            // default app icon is shown instead.
            try {
                view.setImageDrawable(packageManager.getApplicationIcon(pkg))
            } catch (ex: Exception) {
                view.setImageDrawable(DrawableLoader.getDrawable(view.context, AppResources.DrawableIds.default_app_icon))
            }
        }
    }

}
