// Stand-in for ExoPlayer 2's Mp3Extractor; a() is its minified FACTORY: one new extractor a call.
package com.google.android.exoplayer2.extractor.mp3;

import com.google.android.exoplayer2.extractor.Extractor;

public final class Mp3Extractor implements Extractor {
    public static Extractor[] a() {
        return new Extractor[] {new Mp3Extractor()};
    }
}
