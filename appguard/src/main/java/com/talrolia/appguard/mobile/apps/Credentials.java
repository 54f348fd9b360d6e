/*
 * Holds a private key together with its X.509 certificate; CertificateManager returns one for each
 * alias, and the fields are set only by the constructor.
 */
package com.talrolia.appguard.mobile.apps;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class Credentials {

  private PrivateKey privateKey;
  
  private X509Certificate certificate;

  public Credentials(PrivateKey privateKey, X509Certificate cert) {
    this.privateKey = privateKey;
    this.certificate = cert;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }
}
