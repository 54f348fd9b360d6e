/*
 * Copies everything from one stream to another and then closes both. When both ends are file
 * streams it uses a FileChannel transfer; otherwise it uses a 1024-byte buffer loop.
 */
package com.talrolia.appguard.mobile.apps;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class StreamUtils {
    public static void copyFile(FileInputStream in, FileOutputStream out) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            // Writes starting at offset 0 of the output file and asks for the whole input size in
            // a single transfer.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();

            if (outChannel != null)
                outChannel.close();
        }
        in.close();
        out.close();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // The channel path is taken only when both sides are file streams; any other mix uses the
        // buffer loop.
        if (!(in instanceof FileInputStream && out instanceof FileOutputStream)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        else {
            copyFile((FileInputStream)in, (FileOutputStream)out);
        }
    }
}
