package app.ec;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Static holder for the list of supported [NamedCurve]s.
 */
public final class EcCurves {
    @NotNull
    private static final List<NamedCurve> curves =
            CollectionsKt.listOf(new NamedCurve[]{NamedCurve.secp256r1, NamedCurve.secp384r1});

    /**
     * Every call returns the same static list instance, in secp256r1, secp384r1 order.
     */
    @NotNull
    public static List<NamedCurve> getCurves() {
        return curves;
    }
}
