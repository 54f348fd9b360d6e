/*
 * Reads an app's signing certificate from its PackageManager Signature and checks it against
 * CertificateManager, either as a parsed X.509 certificate or as the raw signature. Only the first
 * signature of a package is ever examined.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Used for verifying the trustworthiness of package (application) signatures.
 */
public class SignatureVerifier {
    public static X509Certificate parseCertificate(Signature signature) {
        X509Certificate cert;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(signature.toByteArray());
            CertificateFactory certFactory=CertificateFactory.getInstance("X509");
            // The Signature bytes are parsed as an encoded certificate; any parse failure is
            // printed and yields null.
            cert = (X509Certificate) certFactory.generateCertificate(bais);
        }
        catch (Exception e) {
            e.printStackTrace();
            cert = null;
        }
        return cert;
    }

    public static boolean isTrusted(X509Certificate cert) {
        CertificateManager certMgr = CertificateManager.getInstance();
        // The null check comes first, so an unparsable certificate counts as untrusted without
        // consulting the manager.
        return cert != null && certMgr.isValidCertificate(cert);
    }

    public static boolean isPackageTrusted(PackageInfo pkgInfo) {
        // pkgInfo must have been loaded with its signatures; only the first signer decides.
        Signature sig = pkgInfo.signatures[0];
        X509Certificate cert = parseCertificate(sig);
        return isTrusted(cert);
    }

    public static boolean isPackageListed(PackageInfo pkgInfo) {
        CertificateManager certMgr = CertificateManager.getInstance();
        // Asks about the raw Signature rather than a parsed certificate, so no parsing is needed
        // and parse failures play no part.
        return certMgr.hasCertificate(pkgInfo.signatures[0]);
    }
}
