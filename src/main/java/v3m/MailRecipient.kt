package v3m

/**
 * What a diagnostic report mail carries: title, detection text and report name.
 */
class MailRecipient(val title: String?, val detectInfo: String?, val reportName: String?)
