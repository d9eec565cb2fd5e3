package com.telsarix.msgclient

/**
 * Class of a raw item kind from the server's three-digit group: its last digit. Classes are
 * 1 spam/image, 2 safe/text, 3 blocked/media, 5 unknown/link.
 */
object ItemKind {
    @JvmStatic
    fun from(kind: Int): Int = kind % 10
}
