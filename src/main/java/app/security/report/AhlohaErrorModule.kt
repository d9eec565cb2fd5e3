package app.security.report

/**
 * The part of the app a failure report (FailureLogReporter.report) comes from; moduleId is sent as
 * the report's error code. The numbers are this app's own.
 */
enum class AhlohaErrorModule(val moduleId: Int) {
    INSTALL(1),
    AUTHENTICATION(2),
    WEB_FILTERING(3)
}
