package app.resid;

public final class ResourceIds {

    /**
     * Private constructor to prevent instantiation.
     */
    private ResourceIds() {
    }

    /**
     * Inner holder class of resources identifiers
     */
    public static final class Ids {

        /**
         * Mutable static, not final, so any code may reassign it and readers see whatever value
         * was stored last.
         */
        public static int resourceId = 2131297246;

        /**
         * Private constructor to prevent instantiation.
         */
        private Ids() {
        }
    }
}
