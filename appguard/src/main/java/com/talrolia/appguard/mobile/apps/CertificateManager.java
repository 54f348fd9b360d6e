/*
 * Keeps a BKS key store file of RSA key pairs and certificates, one entry per alias derived from
 * an app's signing certificate. getCredentials parses an Android Signature as an X.509
 * certificate, finds or builds an alias, then either loads the stored key and certificate or
 * generates a new 2048-bit key pair with a version 1 certificate whose issuer and subject are both
 * issuerName, stores it and writes the whole key store back to disk. The key store is loaded once,
 * when the single instance is created; reading and writing the file synchronize on
 * AppFiles.keystoreFile. Checked exceptions are rethrown as the unchecked
 * CertificateManagerException.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.pm.Signature;
import android.util.Log;

import com.talrolia.appguard.mobile.storage.AppFiles;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class CertificateManager {
  /**
   * Created lazily by getInstance.
   */
  private static CertificateManager instance = null;

  private final KeyStore keyStore;
  private static final char[] keystorePassword = null;

  /**
   * Distinguished name used as both issuer and subject of every generated certificate, and the
   * only name isValidCertificate accepts.
   */
  private static final org.spongycastle.asn1.x500.X500Name issuerName;
  
  /**
   * Registers the provider that the "SC" lookups in fingerprint and generateCredentials resolve
   * to; the static block runs before any instance exists.
   */
  static
  {
    Security.addProvider(new BouncyCastleProvider());
    
    final org.spongycastle.asn1.x500.X500NameBuilder nameBuilder = new org.spongycastle.asn1.x500.X500NameBuilder(org.spongycastle.asn1.x500.style.BCStyle.INSTANCE);
    nameBuilder.addRDN(org.spongycastle.asn1.x500.style.BCStyle.CN, "Example Signer");
    nameBuilder.addRDN(org.spongycastle.asn1.x500.style.BCStyle.O, "Example Org");
    nameBuilder.addRDN(org.spongycastle.asn1.x500.style.BCStyle.C, "DE");
    issuerName = nameBuilder.build();
  }
  
  /**
   * Synchronized lazy singleton. If the constructor throws, instance stays null and the next call
   * tries again.
   */
  public synchronized static CertificateManager getInstance() {
    if (instance == null)
      instance = new CertificateManager();

    return instance;
  }

  private CertificateManager()
  {
    try
    {
      // The "bks" key store type comes from the provider added in the static block.
      keyStore = KeyStore.getInstance("bks");
      loadKeyStore();
    }
    catch (KeyStoreException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (CertificateException e)
    {
      throw new CertificateManagerException(e);
    }    
  }

  /**
   * Any IOException while opening or reading the file, including a missing file on first run,
   * falls back to an empty store via load(null, null); a "Wrong version of key store." message is
   * first logged as corruption. Only a failure of that empty load is fatal.
   */
  private synchronized void loadKeyStore()
    throws NoSuchAlgorithmException, CertificateException {
    synchronized (AppFiles.keystoreFile) {
      FileInputStream in = null;
      try {
        in = new FileInputStream(AppFiles.keystoreFile);
        keyStore.load(in, keystorePassword);
      }
      catch (IOException e) {
        if ("Wrong version of key store.".equals(e.getMessage())) {
          Log.e(CertificateManager.class.getSimpleName(),
            "Corrupted key store.");
        }

        try {
          keyStore.load(null, null);
          Log.w(CertificateManager.class.getSimpleName(),
            "Generated new key store.");
        }
        catch (IOException e1) {
          throw new CertificateManagerException(e1);
        }
      }
      finally {
        // The stream is null when the file could not be opened, so close only what was opened;
        // close errors are ignored.
        if (in != null) {
          try {
            in.close();
          }
          catch (IOException e) {
          }
        }
      }
    }
  }

  /**
   * Overwrites the file with the complete in-memory store; the stream is closed even when store()
   * throws.
   */
  private synchronized void saveKeyStore()
    throws IOException, KeyStoreException, NoSuchAlgorithmException,
    CertificateException {
    synchronized (AppFiles.keystoreFile) {
      FileOutputStream out = new FileOutputStream(AppFiles.keystoreFile);
      try {
        keyStore.store(out, keystorePassword);
      }
      finally {
        out.close();
      }
    }
  }
  
  /**
   * An alias already holding this exact certificate is reused; otherwise buildAlias derives one
   * from the certificate, which gives the same alias for the same signature every time. A key
   * entry under that alias is loaded, else one is generated and saved, so later calls for the same
   * signature return the same key.
   */
  public Credentials getCredentials(Signature signature)
  {
    try
    {
      X509Certificate x509Certificate = parseCertificate(signature);
      String alias = keyStore.getCertificateAlias(x509Certificate);
      
      if (alias == null)
      {
        alias = buildAlias(x509Certificate);
      }
      
      Credentials credentials;
      if (keyStore.isKeyEntry(alias))
      {
        Log.d(CertificateManager.class.getSimpleName(), "Certificate for signature " + signature + " exists.");
        credentials = loadCredentials(alias);
      }
      else
      {
        Log.d(CertificateManager.class.getSimpleName(), "Certificate for signature " + signature + " does not exist: Generating new certificate.");
        credentials = generateCredentials(alias);
      }
      
      return credentials;
    }
    catch (KeyStoreException e)
    {
      throw new CertificateManagerException(e);
    }
  }
  
  /**
   * Matches by certificate through getCertificateAlias, not by the alias buildAlias would derive.
   */
  public boolean hasCertificate(Signature signature)
  {
    try
    {
      X509Certificate x509Certificate = parseCertificate(signature);
      return keyStore.getCertificateAlias(x509Certificate) != null;
    }
    catch (KeyStoreException e)
    {
      throw new CertificateManagerException(e);
    }
  }
  
  /**
   * The signature bytes are read as an encoded X.509 certificate; bytes that do not parse become
   * CertificateManagerException.
   */
  private X509Certificate parseCertificate(Signature signature)
  {
    try
    {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
    }
    catch (CertificateException e)
    {
      throw new CertificateManagerException(e);
    }
  }
  
  /**
   * Alias is the encoded public key turned into text, then "#", then the SHA-1 fingerprint text,
   * both decoded with the platform charset.
   */
  private String buildAlias(X509Certificate x509Certificate)
  {
    return new StringBuilder().append(encodeKey(x509Certificate.getPublicKey()))
                              .append("#")
                              .append(fingerprint(x509Certificate))
                              .toString();
  }
  
  private String encodeKey(PublicKey publicKey)
  {
    return new String(publicKey.getEncoded());
  }
  
  private String fingerprint(X509Certificate x509Certificate)
  {
    try
    {
      // The digest covers only the certificate's signature value from getSignature(), not the
      // whole encoded certificate.
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-1", "SC");
      messageDigest.update(x509Certificate.getSignature());
      byte[] fingerprintBytes = messageDigest.digest();
      return new String(fingerprintBytes);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (NoSuchProviderException e)
    {
      throw new CertificateManagerException(e);
    }
  }
  
  /**
   * Creates the key pair, a random serial, a validity window and a version 1 certificate signed
   * with SHA256withRSA by the new private key, then stores the key under the alias and saves the
   * key store at once.
   */
  private Credentials generateCredentials(String alias)
  {
    try
    {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      KeyPair keys = generator.generateKeyPair();
      
      PublicKey publicKey = keys.getPublic();
      PrivateKey privateKey = keys.getPrivate();
      SecureRandom rand = new SecureRandom();
      
      // The serial is a random int, so it can be negative or zero.
      BigInteger serialNo = BigInteger.valueOf(rand.nextInt());

      // 30 days back: 30 * 24 * 60 * 60 = 2,592,000 as int, times 1000L gives 2,592,000,000 ms as
      // long.
      Date notBefore = new Date(System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L);
      // About ten years ahead: 10 * 365 * 24 * 60 * 60 = 315,360,000 still fits in an int, and the
      // 1000L factor makes 315,360,000,000 ms; leap days are not counted.
      Date notAfter = new Date(System.currentTimeMillis() + 10 * 365 * 24 * 60 * 60 * 1000L);
      org.spongycastle.asn1.x500.X500Name subjectName = issuerName;
      org.spongycastle.asn1.x509.SubjectPublicKeyInfo subPubKeyInfo =
        new org.spongycastle.asn1.x509.SubjectPublicKeyInfo((org.spongycastle.asn1.ASN1Sequence)org.spongycastle.asn1.ASN1Sequence.fromByteArray(publicKey.getEncoded()));
      
      org.spongycastle.cert.X509v1CertificateBuilder certv1Builder = 
        new org.spongycastle.cert.X509v1CertificateBuilder(issuerName, serialNo, notBefore, notAfter, subjectName, subPubKeyInfo);

      org.spongycastle.cert.X509CertificateHolder certHolder =
        certv1Builder.build(new org.spongycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").setProvider("SC").build(privateKey));

      X509Certificate certificate = new org.spongycastle.cert.jcajce.JcaX509CertificateConverter().setProvider("SC").getCertificate(certHolder);
      
      // The key password is the alias itself, so loadCredentials must pass the same alias to read
      // the key back.
      keyStore.setKeyEntry(alias, privateKey, toPassword(alias), new Certificate[]{certificate});
      saveKeyStore();

      return new Credentials(privateKey, certificate);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (IOException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (org.spongycastle.operator.OperatorCreationException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (CertificateException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (KeyStoreException e)
    {
      throw new CertificateManagerException(e);
    }
  }
  
  /**
   * Reads certificate and key from the same alias; the casts assume the entry was written by
   * generateCredentials.
   */
  private Credentials loadCredentials(String alias)
  {
    try
    {
      X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
      PrivateKey privateKey = (PrivateKey)keyStore.getKey(alias, toPassword(alias));

      return new Credentials(privateKey, cert);
    }
    catch (KeyStoreException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (UnrecoverableKeyException e)
    {
      throw new CertificateManagerException(e);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new CertificateManagerException(e);
    }
  }
  
  /**
   * Turns the alias text into the char array used as key entry password.
   */
  private char[] toPassword(String password)
  {
    return password.toCharArray();
  }
  
  /**
   * Decides by names alone: true only when both subject and issuer equal issuerName, as in the
   * certificates generateCredentials builds.
   */
  public boolean isValidCertificate(X509Certificate x509Certificate)
  {
    try
    {
      org.spongycastle.asn1.x500.X500Name issuerX500Name = new org.spongycastle.cert.jcajce.JcaX509CertificateHolder(x509Certificate).getIssuer();
      org.spongycastle.asn1.x500.X500Name subjectX500Name = new org.spongycastle.cert.jcajce.JcaX509CertificateHolder(x509Certificate).getSubject();
      return issuerName.equals(subjectX500Name) && issuerName.equals(issuerX500Name);
    }
    catch(CertificateEncodingException e)
    {
      throw new CertificateManagerException(e);
    }
  }
}
