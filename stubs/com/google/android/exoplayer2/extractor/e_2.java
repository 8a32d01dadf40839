// Stand-in for the minified default-method body of ExoPlayer 2's
// ExtractorsFactory.createExtractors(Uri, Map): the uri and response headers don't change the answer.
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import java.util.Map;

public final class e_2 {
    public static Extractor[] a(ExtractorsFactory factory, Uri uri, Map map) {
        return factory.createExtractors();
    }
}
