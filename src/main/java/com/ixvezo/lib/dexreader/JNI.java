/*
 * Declares native entry points from the DexReader library, which the static initializer loads
 * before any of them runs. Each one takes a path and an int descriptor.
 */
package com.ixvezo.lib.dexreader;

public class JNI
{
    static
    {
        System.loadLibrary("DexReader");
    }

    public static native String fastReaderListFilesWithSize(String path, int fd);

    public static native boolean fastReaderContainsFile(String path, String entry, int fd);

    public static native byte[] fastReaderExtractFile(String path, String entry, int fd);

    public static native boolean fastReaderExtractFileTo(String path, String entry, int fd, String dest);
}
