/*
 * Extractor factory that always hands back the extractors from OggExtractor.a(); the overload
 * taking a Uri and a map forwards itself, the uri and the map to e_2.a.
 */
package media3;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.e_2;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;

import java.util.Map;

public final class OggExtractorsFactory implements ExtractorsFactory {
    @Override
    public final Extractor[] createExtractors() {
        return OggExtractor.a();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return e_2.a(this, uri, map);
    }
}
