package com.telsarix.msgclient.parser

/** What ContentsParser2 found in a message: its URLs and the message encrypted as hex. */
class ParsedContents {
    var urls: List<String>? = null
    var encryptedContacts: String? = null
}
