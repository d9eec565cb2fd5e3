/*
 * Reified inline helpers that build a type description of T from typeOf and T::class and pass it,
 * with a charset, to the converter parameter. One turns the incoming frame into a T, and the other
 * passes data through the converter and on via i().M.
 */
package app.websocket

import i3.c_2
import io.ktor.serialization.WebsocketDeserializeException
import io.ktor.serialization.d_2
import io.ktor.websocket.C_2
import java.nio.charset.Charset
import kotlin.reflect.B_2
import kotlin.reflect.typeOf

/**
 * Three cases raise WebsocketDeserializeException with the frame attached: a frame failing the
 * converter's c check, a null result that typeInfo does not allow, and a result of another class.
 */
@Throws(WebsocketDeserializeException::class)
suspend inline fun <reified T : Any> C_2.receiveDeserialized(converter: d_2, charset: Charset): T? {
    val frame = this.h().m()
    if (!converter.c(frame)) {
        throw WebsocketDeserializeException("Converter doesn't support frame type ${frame.g().name}", frame = frame)
    }
    val typeInfo = c_2.e(B_2.f(typeOf<T>()), T::class, null)
    when (val result = converter.b(charset, typeInfo, frame)) {
        is T -> return result
        null -> {
            // Null is returned only when typeInfo.f()?.x() is true; a null f() counts as false and
            // throws.
            if (typeInfo.f()?.x() == true) return null
            throw WebsocketDeserializeException("Frame has null content", frame = frame)
        }
        else -> throw WebsocketDeserializeException("Can't deserialize value : expected value of type ${T::class.G()}, got ${result::class.G()}", frame = frame)
    }
}

suspend inline fun <reified T : Any> C_2.sendSerialized(data: T, converter: d_2, charset: Charset) {
    val typeInfo = c_2.e(B_2.f(typeOf<T>()), T::class, null)
    val outgoingContent = converter.a(charset, typeInfo, data)
    return this.i().M(outgoingContent)
}
