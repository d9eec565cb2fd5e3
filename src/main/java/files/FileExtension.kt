package files

/**
 * File name suffixes of the VPN CA files. Also imported as filetype.FileExtension and
 * keystore.FileExtension: one enum.
 */
enum class FileExtension(val suffix: String) {
    PEM(".pem"),
    P12(".p12"),
    JKS(".jks")
}
