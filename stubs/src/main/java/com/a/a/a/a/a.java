package com.a.a.a.a;

import com.android.apksig.ApkSigner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/*
 * Stand-in for the obfuscated streaming APK signer that no registry serves; written from its
 * callers (com.talrolia.appguard.MonitorInjector). Copies filtered entries, adds entries and signs
 * through apksig.
 */
public class a {

    private final OutputStream os;
    private final PrivateKey key;
    private final X509Certificate cert;
    private final File unsigned;
    private final ZipOutputStream zip;

    /**
     * Opens an unsigned temp archive; the signed APK goes to {@code os} when {@link #a()} runs.
     * {@code task} is accepted for the callers' sake and not used.
     */
    public a(OutputStream os, PrivateKey key, X509Certificate cert, Object task) throws IOException {
        this.os = os;
        this.key = key;
        this.cert = cert;
        this.unsigned = File.createTempFile("unsigned", ".apk");
        this.zip = new ZipOutputStream(new FileOutputStream(unsigned));
    }

    /**
     * Copies every entry of the archive read from {@code in} that {@code filter} accepts, keeping
     * its compression method. The old manifest and signature files are always left out.
     */
    public void a(InputStream in, c filter) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String name = e.getName();
            if (isOldSignature(name) || !filter.a(name)) {
                continue;
            }
            byte[] data = zin.readAllBytes();
            ZipEntry out = new ZipEntry(name);
            if (e.getTime() != -1) {
                out.setTime(e.getTime());
            }
            if (e.getMethod() == ZipEntry.STORED) {
                CRC32 crc = new CRC32();
                crc.update(data);
                out.setMethod(ZipEntry.STORED);
                out.setSize(data.length);
                out.setCompressedSize(data.length);
                out.setCrc(crc.getValue());
            } else {
                out.setMethod(ZipEntry.DEFLATED);
            }
            zip.putNextEntry(out);
            zip.write(data);
            zip.closeEntry();
        }
    }

    /** Adds one deflated entry called {@code name} holding the bytes of {@code data}. */
    public void a(InputStream data, String name) throws IOException {
        ZipEntry out = new ZipEntry(name);
        out.setMethod(ZipEntry.DEFLATED);
        zip.putNextEntry(out);
        data.transferTo(zip);
        zip.closeEntry();
    }

    /**
     * Finishes the archive, signs it (v1 and v2) and copies the signed APK to the output stream,
     * which is left open. The temp files are deleted.
     */
    public void a() throws IOException {
        File signed = null;
        try {
            zip.close();
            signed = File.createTempFile("signed", ".apk");
            ApkSigner.SignerConfig signer =
                    new ApkSigner.SignerConfig.Builder("CERT", key, List.of(cert)).build();
            new ApkSigner.Builder(List.of(signer))
                    .setInputApk(unsigned)
                    .setOutputApk(signed)
                    .setV1SigningEnabled(true)
                    .setV2SigningEnabled(true)
                    .setMinSdkVersion(14)
                    .build()
                    .sign();
            Files.copy(signed.toPath(), os);
            os.flush();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Could not sign the APK", e);
        } finally {
            unsigned.delete();
            if (signed != null) {
                signed.delete();
            }
        }
    }

    /** True for META-INF/MANIFEST.MF and the META-INF/*.SF, .RSA, .DSA and .EC files. */
    private static boolean isOldSignature(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (!upper.startsWith("META-INF/") || upper.indexOf('/', 9) >= 0) {
            return false;
        }
        return upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF")
                || upper.endsWith(".RSA") || upper.endsWith(".DSA") || upper.endsWith(".EC");
    }
}
