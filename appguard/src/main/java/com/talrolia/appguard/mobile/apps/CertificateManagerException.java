/*
 * Unchecked wrapper that CertificateManager throws instead of its checked security and I/O
 * exceptions.
 */
package com.talrolia.appguard.mobile.apps;

public class CertificateManagerException extends RuntimeException {

  public CertificateManagerException(Throwable cause)
  {
    super(cause);
  }
}
