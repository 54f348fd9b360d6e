package com.talrolia.appguard.mobile.updater;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Fetches the description of the latest AppGuard release from the update server. The server
 * answers GET &lt;base&gt;update with "key=value" lines: version, size (bytes) and url of the APK.
 */
public class UpdateUtils {

    /**
     * Blocks, so it must run off the main thread.
     *
     * @return The latest release, or <code>null</code> if it could not be fetched.
     */
    public static UpdateInfo fetchUpdateInfo() {
        try {
            URL base = new URL(System.getProperty("appguard.update.url", "http://localhost:8080/"));
            Properties props = new Properties();
            InputStream in = new URL(base, "update").openStream();
            try {
                props.load(in);
            } finally {
                in.close();
            }
            String version = props.getProperty("version");
            String url = props.getProperty("url");
            return version == null || url == null ? null
                    : new UpdateInfo(version, Long.parseLong(props.getProperty("size")), url);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Version, size in bytes and download address of one release.
     */
    public static class UpdateInfo implements Parcelable {

        public static final Parcelable.Creator CREATOR = new UpdateInfoCreator();

        public final String version;
        public final long size;
        public final String url;

        UpdateInfo(String version, long size, String url) {
            this.version = version;
            this.size = size;
            this.url = url;
        }

        UpdateInfo(Parcel parcel) {
            this(parcel.readString(), parcel.readLong(), parcel.readString());
        }

        /**
         * Compares dot-separated parts, numerically where both are numbers: "1.10" is newer than
         * "1.9", and "1.0.1" than "1.0".
         */
        public boolean isNewerThan(String versionName) {
            String[] mine = version.split("\\.");
            String[] other = versionName.split("\\.");
            for (int i = 0; i < Math.max(mine.length, other.length); i++) {
                String a = i < mine.length ? mine[i] : "0";
                String b = i < other.length ? other[i] : "0";
                int diff = a.matches("\\d+") && b.matches("\\d+")
                        ? Long.valueOf(a).compareTo(Long.valueOf(b)) : a.compareTo(b);
                if (diff != 0)
                    return diff > 0;
            }
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(version);
            dest.writeLong(size);
            dest.writeString(url);
        }
    }
}
