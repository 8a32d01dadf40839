// Stand-in for ExoPlayer 2's Extractor (a container format reader); nothing here calls its members.
package com.google.android.exoplayer2.extractor;

public interface Extractor {
}
