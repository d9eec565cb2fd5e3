package com.telsarix.mobileurldetection.vpn.detector.tunnel

import java.nio.channels.SelectableChannel

/**
 * A tunnel end backed by a selectable NIO channel C, connected to addresses of type A.
 */
interface Channel<C : SelectableChannel, A> {
    fun nioChannel(): C
    fun connect(address: A)
}
