/*
 * This coroutine context element carries an SLF4J MDC map into coroutines. The map is captured at
 * construction, by default as a copy of the creating thread's MDC. It is installed each time the
 * coroutine runs on a thread, and the thread's previous map is put back when the coroutine
 * suspends or finishes.
 */
package logging.context

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import org.slf4j.MDC

internal class MdcContext(
    // Holds mdc context before coroutine is dispatched
    val contextMap: Map<String, String>? = MDC.getCopyOfContextMap()
) : ThreadContextElement<Map<String, String>?>,
    AbstractCoroutineContextElement(Key) {

    private fun applyContextMap(contextMap: Map<String, String>?) {
        // A null map clears the MDC, so no entries from earlier work on the thread leak in.
        if (contextMap == null) {
            MDC.clear()
        } else {
            MDC.setContextMap(contextMap)
        }
    }

    override fun updateThreadContext(context: CoroutineContext): Map<String, String>? {
        // kotlinx hands this copy back to restoreThreadContext, which is how the thread's own MDC
        // is preserved.
        val oldState = MDC.getCopyOfContextMap()
        applyContextMap(contextMap)
        return oldState
    }

    override fun restoreThreadContext(context: CoroutineContext, oldState: Map<String, String>?) {
        applyContextMap(oldState)
    }

    // companion object Key을 통해 CoroutineContext Element(MdcContext)를 복원
    companion object Key : CoroutineContext.Key<MdcContext>
}
