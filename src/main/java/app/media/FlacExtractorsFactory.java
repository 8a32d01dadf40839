/*
 * Gives ExoPlayer an ExtractorsFactory whose createExtractors result comes straight from a static
 * call on FlacExtractor, and it holds no state of its own.
 */
package app.media;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;

/**
 * An {@link ExtractorsFactory} that delegates to {@link FlacExtractor}.
 */
public final class FlacExtractorsFactory implements ExtractorsFactory
{
    @Override
    public Extractor[] createExtractors()
    {
        return FlacExtractor.a();
    }

}
