package com.telsarix.enginesdk.store_info;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the v1 (JAR) signature of an APK: the public key (DER) of the certificate that signed
 * AndroidManifest.xml.
 */
class JarSignatureFinder {

    JarSignatureFinder() {
    }

    /** The signer's DER public key, or null when the APK is not v1-signed or cannot be read. */
    byte[] readSignature(String apkPath) {
        try (JarFile jar = new JarFile(apkPath, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            try (InputStream in = jar.getInputStream(entry)) {
                // Certificates are known only once the entry has been read to the end.
                while (in.read(buf) != -1) {
                }
            }
            Certificate[] certs = entry.getCertificates();
            if (certs == null || certs.length == 0) {
                return null;
            }
            return certs[0].getPublicKey().getEncoded();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
