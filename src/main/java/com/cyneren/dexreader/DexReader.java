/*
 * Wraps a handle to a native dex reader. The constructor opens an APK or dex file by path or by
 * descriptor and throws unless the native side reports success. loadClassMap turns the native
 * class listing into a map from each dex to its class names, findClass fills a DexClassCallback
 * for one class, and closeDex releases the handle. The public methods are synchronized on the
 * instance, so calls use the shared handle one at a time. After closeDex, the released flag makes
 * loadClassMap and a second closeDex throw.
 */
package com.cyneren.dexreader;

import app.core.apk.ApkSource;
import app.dex.model.JavaClassSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

public class DexReader{

    static {
        // The reader is used before JNI, so it loads the native library itself.
        System.loadLibrary("DexReader");
    }

    /**
     * Non-zero after a successful constructor; closeDex sets it back to 0.
     */
    public long nativeHandle;   // Native reader handle

    public final String path;   // APK filename
    public int fd;       // Descriptor the native reader reads instead of the path (0 = by path)

    /**
     * Set only by closeDex; loadClassMap and closeDex check it before using the handle.
     */
    public boolean released = false;

    public final native long openDex(String dexFile,int fd);
    public final native void release(long handle);
    public final native String readClasses(long handle);
    public final native boolean didOpenSuccesfully(long handle);
    public final native int getDexCount(long handle);
    public final native void getMethodsWithCallback(Object callback,long handle,int dexNumber, String className);

    /**
     * Separators for the readClasses listing: pipes between dexes, > between a dex name and its
     * classes, and semicolons between classes.
     */
    public static Pattern pipePattern = Pattern.compile("\\|");
    public static Pattern arrowPattern = Pattern.compile(">");
    public static Pattern semicolonPattern = Pattern.compile(";");

    public DexReader(String dexFile, int fd) throws IllegalArgumentException {
        path = dexFile;
        this.fd = fd;

        // Opening by path (fd 0) only accepts apk and dex files
        if(fd == 0) {
            // The suffix check is case-sensitive, so "app.APK" is rejected when fd is 0.
            if( !dexFile.endsWith(".apk") &&
                    !dexFile.endsWith(".dex") &&
                    !dexFile.endsWith(".odex") &&
                    !dexFile.endsWith(".vdex") ) {
                throw new IllegalArgumentException(
                        String.format("Cannot open files other than .apk and .dex")
                );
            }
        }
        nativeHandle = openDex(dexFile,this.fd);

        // A zero handle and a failed open both throw, so a constructed reader always holds an open
        // handle. A failed open releases its non-zero handle first.
        if (nativeHandle == 0 || !didOpenSuccesfully(nativeHandle)) {
            if (nativeHandle != 0)
                release(nativeHandle);
            throw new IllegalArgumentException(
                    String.format("Cannot open file %s using native dexreader", dexFile));
        }

        this.released = false;
    }

    /**
     * Parses a listing such as d1>A;B|d2>C into one ApkSource per dex, each carrying this reader's
     * path and fd, mapped to its class names. Segments that do not split into exactly two parts at
     * > are skipped, and a dex count of zero returns an empty map without reading classes.
     */
    public synchronized HashMap<ApkSource,ArrayList<String>> loadClassMap() throws IllegalArgumentException{
        if (released)
            throw new IllegalStateException("DexFile has already been released");

        HashMap<ApkSource,ArrayList<String>> dexMap = new HashMap<>();

        if(countDexFiles() > 0){
            String dexes = readClasses(nativeHandle);
            if (dexes == null)
                throw new IllegalArgumentException(
                        String.format("Cannot open file %s using native dexreader", path));

            String[] dexLine = pipePattern.split(dexes);
            long classCount = 0;

            for(int i=0;i<dexLine.length;i++){
                String[] classLine = arrowPattern.split(dexLine[i]);
                if(classLine.length == 2){
                    String dexName = classLine[0];
                    ApkSource apkSource = new ApkSource(dexName, this.path, this.fd);
                    classLine = semicolonPattern.split(classLine[1]);

                    int dexSize = classLine.length;

                    ArrayList<String> classArrayList = new ArrayList<>();

                    classCount = classCount + classLine.length;

                    Collections.addAll(classArrayList, classLine);
                    dexMap.put(apkSource,classArrayList);
                }
            }

            String.format("Total dexes: %d, Total classes: %d", dexLine.length,classCount);
        }
        return dexMap;
    }

    public synchronized int countDexFiles(){
        return getDexCount(nativeHandle);
    }

    public synchronized boolean isReleased(){
        return released;
    }

    /**
     * Releases the native handle once; a second call throws instead of releasing it again.
     */
    public synchronized void closeDex(){
        if (released)
            throw new RuntimeException("DexFile has already been released");

        release(nativeHandle);
        nativeHandle = 0;
        released = true;
    }

    /**
     * Asks the native reader to describe the named class in the given dex through callbacks on a
     * new DexClassCallback; the result is null if setClass was never called back.
     */
    public synchronized JavaClassSource findClass(int dexNumber, String name){
        DexClassCallback dexClassCallback = new DexClassCallback();
        getMethodsWithCallback(dexClassCallback,nativeHandle, dexNumber, name);

        return dexClassCallback.getClazz();
    }

}
