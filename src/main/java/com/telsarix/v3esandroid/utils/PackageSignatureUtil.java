package com.telsarix.v3esandroid.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The digest of an installed package's signing certificate, as upper-case hex; "" when the package
 * or its signature cannot be read.
 */
public final class PackageSignatureUtil {
    public enum HashAlgorithm {
        SHA256("SHA-256");

        final String algorithm;

        HashAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    private PackageSignatureUtil() {
    }

    @SuppressWarnings("deprecation")
    public static String getPackageSignature(String packageName, Context context, HashAlgorithm hashAlgorithm) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance(hashAlgorithm.algorithm).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
