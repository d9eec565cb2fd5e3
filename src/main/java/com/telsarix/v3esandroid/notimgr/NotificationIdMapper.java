package com.telsarix.v3esandroid.notimgr;

/**
 * Maps a request id (0, 4, 11) to the tag its notice is posted under with id 1105; NotificationHelper2
 * cancels the same tags in cancelAll. Other ids have no tag.
 */
public final class NotificationIdMapper {
    private NotificationIdMapper() {
    }

    public static String getTag(int requestId) {
        switch (requestId) {
            case 0:
                return "validate";
            case 4:
                return "apk.installer";
            case 11:
                return "url.scan";
            default:
                return null;
        }
    }
}
