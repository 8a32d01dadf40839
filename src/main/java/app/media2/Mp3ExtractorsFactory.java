/*
 * Supplies extractors to ExoPlayer through the ExtractorsFactory interface. The no-argument form
 * returns the array from Mp3Extractor.a(), and the Uri and map overload hands this factory, the
 * uri and the map to e_2.a.
 */
package app.media2;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.e_2;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;

import java.util.Map;

public final class Mp3ExtractorsFactory implements ExtractorsFactory {
    @Override
    public final Extractor[] createExtractors() {
        return Mp3Extractor.a();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return e_2.a(this, uri, map);
    }
}
