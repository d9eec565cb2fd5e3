package com.telsarix.v3esandroid.apiserver.eula;

/**
 * EULA request. EULA requests go as GET with no body, so it carries nothing; BaseApiHelper only
 * needs a non-null request object to build the request.
 */
public class EulaReqData {
}
