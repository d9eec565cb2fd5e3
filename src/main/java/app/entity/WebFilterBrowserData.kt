/*
 * Room entity for the webfilter_browser table, one row per browser app with its name, package and
 * apply flag, plus a mapper that turns a Browsers form into a row.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telsarix.v3esandroid.apiserver.auth.array.Browsers

@Entity(tableName = "webfilter_browser")
data class WebFilterBrowserData(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long,

    @ColumnInfo(name = "app_name") val appName: String?,

    @ColumnInfo(name = "package_name") val packageName: String?,

    @ColumnInfo(name = "apply_yn") val applyYn: String?

) {
    object FormMapper {
        fun fromForm(form : Browsers): WebFilterBrowserData {
            // With autoGenerate, an id of 0 counts as unset, so Room assigns a new key on insert
            // and each mapped form becomes a new row.
            return WebFilterBrowserData(
                id = 0,
                appName = form.appName,
                packageName = form.packageName,
                applyYn = form.applyYn
            )
        }
    }
}
