package com.telsarix.msgclient

import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.system.exitProcess

/**
 * Example of the msgclient library (README, "The msgclient library"): starts the message-analysis
 * stand-in (stubs/server) on loopback, which judges the hosts in [HARMFUL] spam, and sends the URLs
 * given in -Ddriver.start (or as arguments) through MSGClient3.sendBlockList, then an empty list.
 */
@RunWith(RobolectricTestRunner::class)
class BlockListExample {
    @Test
    fun run() = runBlocking {
        StandInMsgServer(HARMFUL).use { server ->
            val client = MSGClient3(RuntimeEnvironment.getApplication(), "41000", "example-app-key", baseUrl = server.url)
            val urls = System.getProperty("driver.start", "").split(" ").filter { it.isNotBlank() }
            for (list in listOf(urls, emptyList())) {
                val result = client.sendBlockList(list)
                println("sendBlockList($list): result code ${result?.getResultCode()}")
                result?.getResults()?.forEach { (url, kind) -> println("  $url: $kind (${KINDS[ItemKind.from(kind)]})") }
            }
        }
    }

    companion object {
        val HARMFUL = setOf("malware.test", "phishing.test")
        private val KINDS = mapOf(1 to "spam", 2 to "safe", 3 to "blocked", 5 to "unknown")

        @JvmStatic
        fun main(args: Array<String>) {
            if (args.isNotEmpty()) System.setProperty("driver.start", args.joinToString(" "))
            exitProcess(if (JUnitCore.runClasses(BlockListExample::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
