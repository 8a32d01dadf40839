// Stand-in for ExoPlayer 2's FlacExtractor; a() is its minified FACTORY: one new extractor a call.
package com.google.android.exoplayer2.extractor.flac;

import com.google.android.exoplayer2.extractor.Extractor;

public final class FlacExtractor implements Extractor {
    public static Extractor[] a() {
        return new Extractor[] {new FlacExtractor()};
    }
}
