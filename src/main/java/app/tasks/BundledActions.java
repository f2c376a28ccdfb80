/*
 * The parts of the R8-merged DelayedAction that belong to bundled libraries, kept apart: Glide's
 * stream rewinder, stream encoder, data-URL loader factory and SHA-256 digest pool, the tvprovider
 * Program/Channel copies and the DataTransport JSON writer. Nothing in the app creates these kinds
 * (the served Glide brings its own). run() holds the R8-merged TaskRunnable kinds 0-2 of the same
 * libraries: Play billing's connection timeout, a Glide callback and DataTransport's work queue.
 * The file stays out of the build.
 */
package app.tasks;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Base64;
import android.util.Log;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import adapter.Adapter;
import buffer.ArrayPool;
import cache.DigestHolder;
import cache.Lazy;
import callback.ActionCallback;
import codec.EncodeOptions;
import codec.FileEncoder;
import encoding.EncoderConfig;
import app.encoding.EncoderContext;
import epg.BasePlayer;
import epg.Channel;
import epg.Entry;
import epg.Program;
import epg.RecordedProgram;
import fragment.FragmentListener;
import loader.DataUrlDecoder;
import loader.Loader;
import loader.LoaderFactory;
import loader.MultiLoaderFactory;
import loader.Wrapper;
import app.pool.ObjectFactory;
import app.logging.LogRequest;
import rewind.Rewinder;
import stream.RecyclableBufferedInputStream;
import logging.LogEvents;
import work.WorkItem;
import work.WorkQueue;

/**
 * Holds one of several unrelated kinds of behaviour in a single class: each constructor fixes
 * `type` and fills `value` with that kind's state, and each interface method switches on `type` to
 * read `value` back with the matching cast. A stream kind marks its buffered input so that
 * getSource can reset it to the start, and a descriptor kind seeks its file back to offset zero.
 * create hands out fresh SHA-256 digest holders, and encodeToFile copies a stream into a file
 * through a buffer borrowed from the pool in `value`. Calling a method on a kind whose `value` has
 * a different class fails with a ClassCastException.
 */
public final class BundledActions implements Rewinder, ObjectFactory, DataUrlDecoder, LoaderFactory, FileEncoder, FragmentListener, ActionCallback {
    /**
     * Chosen once by the constructor; every switch in the class branches on it, so it also decides
     * which runtime class `value` must have.
     */
    public final int type;
    public Object value;

    /**
     * Maps the mode to the starting value: 13 gets a HashMap, 15 a nested instance of type 12, 18
     * null, 19 to 22 empty tvprovider records, and any other mode a DelayedAction of kind 10 that
     * points back at this instance.
     */
    public BundledActions(int mode) {
        this.type = mode;
        Object obj = null;
        switch(mode) {
            case 13:
                obj = new HashMap<>();
                break;
            case 15:
                // The cast picks the single-object constructor; a bare null would pick the
                // ParcelFileDescriptor one, since that is the more specific match.
                obj = new BundledActions((Object)null);
                break;
            case 18:
                obj = null;
                break;
            case 19:
                obj = new Entry();
                break;
            case 20:
                obj = new Channel();
                break;
            case 21:
                obj = new Program();
                break;
            case 22:
                obj = new RecordedProgram();
                break;
            default:
                obj = new DelayedAction(this, 10);
                break;
        }
        this.value = obj;
    }

    /**
     * Example: for "data:image/png;base64,AAAA" the first comma is at index 21, the header
     * "data:image/png;base64" ends with ";base64", and the stream holds the decoded bytes of the
     * text after the comma.
     */
    public static ByteArrayInputStream decodeDataUrl(String url) {
        if (!url.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        } else {
            int firstCommaIdx = url.indexOf(44);
            if (firstCommaIdx == -1) {
                throw new IllegalArgumentException("Missing comma in data URL.");
            } else if (!url.substring(0, firstCommaIdx).endsWith(";base64")) {
                throw new IllegalArgumentException("Not a base64 image data URL.");
            } else {
                String encoded = url.substring(firstCommaIdx + 1);
                byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
                return new ByteArrayInputStream(decoded);
            }
        }
    }

    public BundledActions(InputStream is, ArrayPool buf) {
        type = 3;
        this.value = new RecyclableBufferedInputStream(is, buf);
        
        RecyclableBufferedInputStream value = (RecyclableBufferedInputStream) this.value;
        // The limit is 5,242,880 bytes; getSource can reset to this mark as long as no more than
        // that has been read since.
        int markLimit = 5 * 1024 * 1024;
        value.mark(markLimit);
    }

    /**
     * Type 5 keeps the descriptor inside a DelayedAction of kind 4, and rewindDescriptor reads it
     * back through that object's value.
     */
    public BundledActions(ParcelFileDescriptor pfd) {
        type = 5;
        this.value = new DelayedAction(pfd, 4);
    }

    public BundledActions(Object object) {
        type = 12;
        this.value = new Lazy(this);
    }

    /**
     * Every call builds a new digest, so holders share no state; the checked lookup failure is
     * rethrown unchecked because this method declares no exceptions.
     */
    @Override
    public Object create() {
        try {
            return new DigestHolder(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Only type 3 holds something to hand back, namely its buffered stream; every other kind does
     * nothing here.
     */
    @Override
    public void cleanup() {
        switch (type) {
            case 3:
                ((RecyclableBufferedInputStream) value).release();
                break;
            default:
                break;
        }
    }

    /**
     * Here `value` must be an ArrayPool: the input is copied into the file in 65,536-byte chunks,
     * and the result is true only if every chunk was written and the stream closed without an
     * IOException.
     */
    @Override
    public boolean encodeToFile(Object data, File file, EncodeOptions options) {
        InputStream is = (InputStream) data;
        boolean success = false;
        byte[] buf = (byte[]) (((ArrayPool)this.value).get(65536, byte[].class));
        OutputStream fos = null;
        IOException e;
        try {
            fos = new FileOutputStream(file);
            while(true) {
                int read = is.read(buf);
                if (read == -1) break;
                fos.write(buf, 0, read);
            }
            fos.close();
            success = true;
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {}
            }
            ((ArrayPool) this.value).put(buf);
        } catch (IOException e2) {
            e = e2;
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is enabled
            // for this tag; the method then returns false.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {}
            }
            ((ArrayPool) this.value).put(buf);
        } catch (Throwable tth) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {}
            }
            ((ArrayPool) this.value).put(buf);
            // Any other throwable is rethrown once the file is closed and the buffer is back in
            // the pool, so the buffer returns to the pool on every path.
            throw tth;
        }
        return success;
    }

    @Override
    public Object getSource() {
        // Whatever the kind, the caller gets a source placed at its start: type 2 as it is, type 3
        // reset to its mark, and any other kind through the descriptor seek.
        switch (type) {
            case 2:
                return this.value;
            case 3:
                 ((RecyclableBufferedInputStream) value).reset();
                return (RecyclableBufferedInputStream) value;
            default:
                return rewindDescriptor();
        }
       
    }

    @Override
    public Loader createAdapter(MultiLoaderFactory delegation) {
        // Both branches cast `value` to DelayedAction, so only kinds built with one can create an
        // adapter.
        switch (type) {
            case 11:
                return new Wrapper((DelayedAction) value, 1);
            default:
                return new Adapter((DelayedAction) value);
        }
    }

    /**
     * A null player leaves the payload untouched; otherwise the payload is the player's toString
     * text in the platform's default charset.
     */
    public void setPayload(BasePlayer player) {
        if (player != null) {
            ((Program)value).payload = player.toString().getBytes();
        }
    }

    public Program copyProgram() {
        Program newProgram = new Program();
        Program.copy(newProgram, (Program) this.value);
        // The copy is made first and then checked; start must be strictly before end, so start 100
        // with end 100 throws.
        if (((Program) this.value).startTime < ((Program) this.value).endTime) {
            return newProgram;
        }
        throw new IllegalArgumentException("This program must have defined start and end times");
    }

    public Channel copyChannel() {
        Channel newChannel = new Channel();
        Channel channel = (Channel) this.value;
        if (newChannel != channel) {
            newChannel.id = channel.id;
            newChannel.packageName = channel.packageName;
            newChannel.inputId = channel.inputId;
            newChannel.channelType = channel.channelType;
            newChannel.displayNumber = channel.displayNumber;
            newChannel.displayName = channel.displayName;
            newChannel.description = channel.description;
            newChannel.videoFormat = channel.videoFormat;
            newChannel.originalNetworkId = channel.originalNetworkId;
            newChannel.transportStreamId = channel.transportStreamId;
            newChannel.serviceId = channel.serviceId;
            newChannel.appLinkText = channel.appLinkText;
            newChannel.appLinkColor = channel.appLinkColor;
            newChannel.appLinkIconUri = channel.appLinkIconUri;
            newChannel.appLinkPosterArtUri = channel.appLinkPosterArtUri;
            newChannel.appLinkIntentUri = channel.appLinkIntentUri;
            newChannel.internalProviderData = channel.internalProviderData;
            newChannel.networkAffiliation = channel.networkAffiliation;
            newChannel.searchable = channel.searchable;
            newChannel.serviceType = channel.serviceType;
        }
        // A value of -1 counts as an unset network id and makes the copy throw instead of being
        // returned.
        if (newChannel.originalNetworkId != -1) {
            return newChannel;
        }
        throw new IllegalArgumentException("This channel must have a valid original network id");
    }

    public void writeProgram(LogRequest program, BufferedWriter writer) throws IOException {
        // `value` must be the encoder configuration; each call builds a new context from its
        // encoders and its null handling, adds the request, closes the context and flushes the
        // JSON writer.
        EncoderContext dataWriter = new EncoderContext(writer, ((EncoderConfig) this.value).objectEncoders, ((EncoderConfig) this.value).valueEncoders, ((EncoderConfig) this.value).fallbackEncoder, ((EncoderConfig) this.value).ignoreNullValues);
        dataWriter.add(program);
        dataWriter.close();
        dataWriter.jsonWriter.flush();
    }

    public ParcelFileDescriptor rewindDescriptor() {
        DelayedAction actual = (DelayedAction) value;
        ParcelFileDescriptor pfd = (ParcelFileDescriptor) actual.value;
        try {
            // Moves the shared file offset back to zero; the same descriptor is returned, not a
            // duplicate.
            Os.lseek(pfd.getFileDescriptor(), 0L, OsConstants.SEEK_SET);
        } catch (ErrnoException exception) {
            // The platform error is wrapped in an IOException and thrown unchecked; the leading
            // throw ends the branch, since sneakyThrow never returns.
            throw sneakyThrow(new IOException(exception));
        }
        return pfd;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked at run time, so the checked exception passes through
        // undeclared.
        throw (T) thrown;
    }

    public final void run() {
        switch (this.type) {
            case 0:
                // Puts the client back to connection state 0 with no service, logs an event built
                // around CONNECTION_LOST and delivers that same result to the callback.
                ConnectionCallback connectionCallback = (ConnectionCallback) this.value;
                connectionCallback.client.connectionState = 0;
                connectionCallback.client.service = null;
                OperationResult result = OperationResults.CONNECTION_LOST;
                connectionCallback.client.logger.B(LogEvents.build(24, 6, result));
                connectionCallback.deliverResult(result);
                break;
            case 1:
                com.bumptech.glide.k_2 owner = (com.bumptech.glide.k_2) this.value;
                owner.j.a(owner);
                break;
            case 2:
                WorkQueue workQueue = (WorkQueue) this.value;
                // Never returns: it takes each item off the queue and processes it, and on
                // interruption it sets the thread's interrupt flag again and goes on looping.
                while (true) {
                    try {
                        workQueue.process((WorkItem) workQueue.queue.remove());
                    } catch (InterruptedException unused) {
                        Thread.currentThread().interrupt();
                    }
                }
            default:
                break;
        }
    }
}
