/*
 * Abstract class that implements payload.Payload and declares nothing further.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.body;

import payload.Payload;

public abstract class HttpBody implements Payload {
}
