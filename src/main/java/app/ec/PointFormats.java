package app.ec;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Static holder for the list of supported point formats.
 */
public final class PointFormats {
    /**
     * Lists every PointFormat constant in declaration order; a new constant must be added here
     * too.
     */
    @NotNull
    private static final List<PointFormat> formats = CollectionsKt.listOf(new PointFormat[]{
            PointFormat.UNCOMPRESSED,
            PointFormat.ANSIX962_COMPRESSED_PRIME,
            PointFormat.ANSIX962_COMPRESSED_CHAR2});

    @NotNull
    public static List<PointFormat> getFormats() {
        return formats;
    }
}
