package com.telsarix.msgclient

/**
 * MSG 검사 결과를 담는 클래스.
 *
 * [MSGClient2] 의 사용 중단으로 Deprecated.
 * [MSGResult3] 을 사용하세요.
 */
@Deprecated(
    message = "MSGClient2 의 사용 중단으로 Deprecated.",
    replaceWith = ReplaceWith("MSGResult3", "com.telsarix.msgclient.MSGResult3")
)
class MSGResult(
    /**
     * MSG API 결과 코드.
     */
    val resultCode: Int
) {
    var complete: Boolean = false

    var message: String? = null

    /** data 내에 포함된 항목 리스트. key: URL, value: 항목 종류 값 */
    val items = mutableListOf<Pair<String, Int>>()

    fun addItem(url: String, kind: Int) {
        // Items keep insertion order, and duplicates are not merged.
        items.add(Pair(url, kind))
    }

    fun getMediaItems() = items.filter { ItemKind.from(it.second) == 1 || ItemKind.from(it.second) == 3 }

    fun getImageItems() = items.filter { ItemKind.from(it.second) == 1 }

    /**
     * Null when no item was added.
     */
    fun getFirstItem() = items.firstOrNull()

    fun getLinkItems() = items.filter { ItemKind.from(it.second) == 5 }

    fun hasMediaItems() = items.any { ItemKind.from(it.second) == 1 || ItemKind.from(it.second) == 3 }

    fun hasImageItems() = items.any { ItemKind.from(it.second) == 1 }

    /**
     * True for an empty list, because all() holds when there are no items.
     */
    fun isAllText() = items.all { ItemKind.from(it.second) == 2 }
}
