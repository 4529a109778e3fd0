package com.callalin.kartdrift;

public class OBBData {
    public static class XAPKFile {
        public final boolean mIsMain;
        public final long mFileSize;
        public final String mFileVersion;

        XAPKFile(boolean isMain, String version, long fileSize)
        {
            mIsMain = isMain;
            mFileVersion = version;
            mFileSize = fileSize;
        }
    }

    /**
     * Describes the single main expansion file by version and exact size in bytes. 1026420731
     * bytes is about 0.96 GiB.
     */
    public static final XAPKFile[] xAPKS = {
        new XAPKFile(
            true, // true signifies a main file
            "2703",       // the version of the APK
            1026420731L // the size in bytes of the file
        )
    };
}
