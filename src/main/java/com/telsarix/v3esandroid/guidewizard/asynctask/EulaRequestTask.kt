/*
 * Runs one EULA request on a background thread and reports the result to an optional listener.
 * onPreExecute may show a progress dialog, and doInBackground makes a synchronous call through
 * EulaApiHelper. onPostExecute then dismisses the dialog before calling the listener with the same
 * request code used for the call.
 */
package com.telsarix.v3esandroid.guidewizard.asynctask

import android.content.Context
import android.os.AsyncTask
import com.telsarix.v3esandroid.apiserver.EulaApiHelper
import com.telsarix.v3esandroid.apiserver.eula.EulaReqData
import com.telsarix.v3esandroid.apiserver.eula.EulaResData
import com.telsarix.v3esandroid.apiserver.listener.EulaApiListener
import com.telsarix.v3esandroid.common.dialog.ProgressDialog

// Requests EULA data from the server, optionally showing a progress dialog meanwhile.
class EulaRequestTask(
    val context: Context,
    val isPrimaryRequest: Boolean,
    val showProgress: Boolean,
    val listener: EulaApiListener?
) : AsyncTask<String, Int, EulaResData>() {
    /**
     * Set only when showProgress is true; otherwise it stays null and no dismiss happens.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onPreExecute() {
        try {
            if (showProgress) {
                progressDialog = ProgressDialog(context)
                progressDialog!!.prepare()
                progressDialog!!.show()
            }
        } catch (_: Exception) {
        }
    }

    protected override fun doInBackground(vararg params: String): EulaResData? {
        // Primary requests use code 2 and others use 3. onPostExecute passes the same code so the
        // listener can tell which request finished. The vararg params are not used.
        val apiType = if (isPrimaryRequest) {
            2
        } else {
            3
        }

        return EulaApiHelper(context).requestSyncEula(apiType, EulaReqData())
    }

    override fun onPostExecute(res: EulaResData?) {
        try {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
            listener?.onRequestCompleted(if (isPrimaryRequest) 2 else 3, res)
        } catch (_: Exception) {
        }
    }
}
