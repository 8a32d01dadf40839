/*
 * Checks three ExtractorsFactory classes, for FLAC, MP3 and Ogg, in plain JUnit. check calls both
 * createExtractors overloads and expects each to return a single extractor of the given ExoPlayer
 * type, with a new instance per call.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.media2.Mp3ExtractorsFactory;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;

import media3.OggExtractorsFactory;

import org.junit.Test;

import java.util.Collections;

public class ExtractorsFactoryTest {

    private static void check(ExtractorsFactory factory, Class<?> type) {
        Extractor[] first = factory.createExtractors();
        Extractor[] byUri = factory.createExtractors(Uri.EMPTY, Collections.emptyMap());
        // One extractor from each overload.
        assertEquals(1, first.length);
        assertEquals(1, byUri.length);
        assertTrue(type.isInstance(first[0]));
        assertTrue(type.isInstance(byUri[0]));
        // Distinct objects: a factory that handed back one kept extractor would fail here.
        assertNotSame(first[0], byUri[0]);
    }

    @Test
    public void eachFactoryGivesItsExtractor() {
        check(new FlacExtractorsFactory(), FlacExtractor.class);
        check(new Mp3ExtractorsFactory(), Mp3Extractor.class);
        check(new OggExtractorsFactory(), OggExtractor.class);
    }
}
