package com.telsarix.mobileurldetection.vpn.detector.tunnel

import java.io.IOException

/** The remote side of a tunnel failed while reading; the tunnel is shut down. */
class ConnectionShutdownException(message: String?) : IOException(message)
