/*
 * Stand-in for androidx.media3's DefaultTrackSelector (media3 is not served): keeps the selection
 * parameters the app sets (tunneling, renderers turned off, chosen track groups per renderer).
 */
package androidx.media3.exoplayer.trackselection;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.media3.exoplayer.source.TrackGroupArray;

/**
 * Stores selection parameters and hands them back as set; nothing here selects tracks or reads
 * these parameters.
 */
public final class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(Context context) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Only stores the parameters, unlike media3, which also asks the player to select tracks again
     * when they changed.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public void setParameters(ParametersBuilder builder) {
        setParameters(builder.build());
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(parameters);
    }

    /** The chosen track group of a renderer and the tracks of it. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public static final class Parameters {
        public final boolean tunnelingEnabled;
        public final SparseBooleanArray rendererDisabledFlags;
        public final SparseArray<SelectionOverride> selectionOverrides;

        private Parameters(ParametersBuilder builder) {
            tunnelingEnabled = builder.tunnelingEnabled;
            rendererDisabledFlags = builder.rendererDisabledFlags.clone();
            selectionOverrides = builder.selectionOverrides.clone();
        }
    }

    public static final class ParametersBuilder {
        private boolean tunnelingEnabled;
        private SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();
        private SparseArray<SelectionOverride> selectionOverrides = new SparseArray<>();

        public ParametersBuilder() {
        }

        private ParametersBuilder(Parameters parameters) {
            tunnelingEnabled = parameters.tunnelingEnabled;
            rendererDisabledFlags = parameters.rendererDisabledFlags.clone();
            selectionOverrides = parameters.selectionOverrides.clone();
        }

        public ParametersBuilder setTunnelingEnabled(boolean enabled) {
            tunnelingEnabled = enabled;
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            return this;
        }

        /**
         * The groups argument is ignored, so the override is kept per renderer only; media3 keys
         * it by renderer and track group array together.
         */
        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            selectionOverrides.put(rendererIndex, override);
            return this;
        }

        public ParametersBuilder clearOverrides() {
            selectionOverrides.clear();
            return this;
        }

        public Parameters build() {
            return new Parameters(this);
        }
    }
}
