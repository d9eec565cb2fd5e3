package com.telsarix.v3esandroid.apiserver;

import android.content.Context;

import com.telsarix.v3esandroid.apiserver.eula.EulaReqData;
import com.telsarix.v3esandroid.apiserver.eula.EulaResData;

// 약관(EULA) Api 처리 객체
public class EulaApiHelper extends BaseApiHelper {
    public EulaApiHelper(Context context) {
        super(context);
    }

    /**
     * Blocking: asks for the EULA version (2) or the EULA texts (3). Null when the server could not
     * be reached or its answer not read.
     */
    public EulaResData requestSyncEula(int reqtype, EulaReqData reqData) {
        return (EulaResData) requestSyncApiServer(reqtype, reqData, EulaResData.class);
    }
}
