package app.ec;

import R3.l_2;

import java.util.List;

import kotlin.collections.u_2;

/**
 * Static holder for the list of supported [NamedCurve]s.
 */
public final class EcCurves {
    @l_2
    private static final List<NamedCurve> curves =
            u_2.O(new NamedCurve[]{NamedCurve.secp256r1, NamedCurve.secp384r1});

    /**
     * Every call returns the same static list instance, in secp256r1, secp384r1 order.
     */
    @l_2
    public static List<NamedCurve> getCurves() {
        return curves;
    }
}
