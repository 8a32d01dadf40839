// Stand-in for ExoPlayer 2's ExtractorsFactory: gives the extractors to try on a stream.
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import java.util.Map;

public interface ExtractorsFactory {
    Extractor[] createExtractors();

    default Extractor[] createExtractors(Uri uri, Map map) {
        return e_2.a(this, uri, map);
    }
}
