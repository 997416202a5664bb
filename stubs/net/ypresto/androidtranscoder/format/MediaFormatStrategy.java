/*
 * Stand-in for android-transcoder's MediaFormatStrategy (net.ypresto.androidtranscoder 0.2.0 is
 * not served): the output format a transcode asks for.
 */
package net.ypresto.androidtranscoder.format;

public interface MediaFormatStrategy {
}
