package com.bralevo.masuplots.common.protection;

import java.util.UUID;

/**
 * The home of a storage minecart, as written in its tags.
 *
 * <p>A value that is neither the hub marker nor a valid UUID is reported as malformed and treated
 * as lost, so it never fails open.
 */
public record StorageMinecartStamp(UUID homePlotId, boolean lost, boolean malformed) {
    /** Home value of a cart stamped outside any plot; it carries no plot id. */
    public static final String HUB_HOME = "hub";

    public static StorageMinecartStamp read(String home, boolean lost) {
        // Checked first because "hub" is not a UUID.
        if (HUB_HOME.equals(home)) {
            return new StorageMinecartStamp(null, lost, false);
        }
        try {
            return new StorageMinecartStamp(UUID.fromString(home), lost, false);
        } catch (IllegalArgumentException malformedHome) {
            // A malformed value forces lost to true, ignoring the stored flag.
            return new StorageMinecartStamp(null, true, true);
        }
    }

    public static String homeValue(UUID homePlotId) {
        // Produces exactly what read accepts: null becomes HUB_HOME, any other id its UUID string.
        return homePlotId == null ? HUB_HOME : homePlotId.toString();
    }
}
