package model

/** A report (RT 9) whose payload goes to the server URL-encoded as it is. */
class ReportInfo(val payload: String?)
