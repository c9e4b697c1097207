/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScannerOptions (ML Kit's detectors
 * never complete on the JVM): the barcode formats a scanner looks for.
 */
package com.google.mlkit.vision.barcode;

import java.util.HashSet;
import java.util.Set;

public class BarcodeScannerOptions {
    private final Set<Integer> formats;

    private BarcodeScannerOptions(Set<Integer> formats) {
        this.formats = formats;
    }

    public boolean hasFormat(int format) { return formats.contains(format); }

    public static class Builder {
        private final Set<Integer> formats = new HashSet<>();

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats.clear();
            formats.add(format);
            for (int f : moreFormats) formats.add(f);
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(new HashSet<>(formats));
        }
    }
}
