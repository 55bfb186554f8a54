package com.cyneren.manifest;

import text.StringTools;

public final class RustAxmlParser {
    static {
        System.loadLibrary("dexidizer"); // Load the Rust-compiled native library
    }

    // Implemented in the native library
    private native String parseNative(byte[] rawManifest);

    public final String parseManifest(byte[] rawManifest) throws Exception {
        // Empty input is rejected before reaching native code; a null array throws
        // NullPointerException here.
        if (!(rawManifest.length == 0)) {
            // Call the native method defined in Rust
            String xml = parseNative(rawManifest);

            // A null result from the native side means parsing failed.
            if (xml != null) {
                return StringTools.normalize(xml).toString();
            } else {
                throw new Exception("Could not parse manifest natively");
            }
        } else {
            throw new IllegalArgumentException("rawManifest");
        }
    }
}
