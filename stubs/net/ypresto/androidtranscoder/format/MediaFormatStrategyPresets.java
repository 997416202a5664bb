/*
 * Stand-in for android-transcoder's MediaFormatStrategyPresets (net.ypresto.androidtranscoder
 * 0.2.0 is not served): the 720p preset, holding its video bitrate.
 */
package net.ypresto.androidtranscoder.format;

public class MediaFormatStrategyPresets {

    private MediaFormatStrategyPresets() {
    }

    public static MediaFormatStrategy createAndroid720pStrategy(final int bitrate) {
        return new Android720pFormatStrategy(bitrate);
    }

    static final class Android720pFormatStrategy implements MediaFormatStrategy {
        final int bitrate;

        Android720pFormatStrategy(int bitrate) {
            this.bitrate = bitrate;
        }
    }
}
