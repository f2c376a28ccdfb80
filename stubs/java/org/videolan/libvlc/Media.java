/*
 * Stand-in for libVLC's Media (the served libVLC holds only Android-native code that cannot load on
 * this JVM): a media by its uri with its options. Nothing is demuxed, so it has no tracks.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.HWDecoderUtil;

public class Media implements IMedia {
    public final Uri uri;
    public final List<String> options = new ArrayList<>();
    public final List<IMedia.Track> tracks = new ArrayList<>();
    public IMedia.EventListener eventListener;
    public boolean released;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /**
     * Chooses hardware or software decoding and the caching in ms, as options on this media.
     * @return the options added
     */
    public List<String> setHWDecoderEnabled(boolean enabled, boolean force, int caching) {
        return setHWDecoderEnabled(enabled, force, caching, HWDecoderUtil.Decoder.ALL);
    }

    public List<String> setHWDecoderEnabled(boolean enabled, boolean force, int caching, HWDecoderUtil.Decoder decoder) {
        List<String> added = new ArrayList<>();
        if (!enabled) {
            added.add(":codec=all");
        } else {
            String codec = decoder == HWDecoderUtil.Decoder.OMX ? "iomx" : "mediacodec_ndk,mediacodec_jni";
            added.add(":codec=" + codec + (force ? ",none" : ",all"));
        }
        added.add(":network-caching=" + caching);
        added.add(":file-caching=" + caching);
        options.addAll(added);
        return added;
    }

    public void setEventListener(IMedia.EventListener listener) {
        eventListener = listener;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public IMedia.Track getTrack(int index) {
        return tracks.get(index);
    }

    public void release() {
        released = true;
    }
}
