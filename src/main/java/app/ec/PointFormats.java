package app.ec;

import R3.l_2;

import java.util.List;

import kotlin.collections.u_2;

/**
 * Static holder for the list of supported point formats.
 */
public final class PointFormats {
    /**
     * Lists every PointFormat constant in declaration order; a new constant must be added here
     * too.
     */
    @l_2
    private static final List<PointFormat> formats = u_2.O(new PointFormat[]{
            PointFormat.UNCOMPRESSED,
            PointFormat.ANSIX962_COMPRESSED_PRIME,
            PointFormat.ANSIX962_COMPRESSED_CHAR2});

    @l_2
    public static List<PointFormat> getFormats() {
        return formats;
    }
}
