// Replacement for the ffmpeg wrapper's Clip (outside code that cannot be had here): a media file
// and how ffmpeg is to encode it.
package org.welnorel.android;

public class Clip {

    public String path;
    public String videoFilter = null;
    public String videoCodec = null;

    public Clip(String path) {
        this.path = path;
    }
}
