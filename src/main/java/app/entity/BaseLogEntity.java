/*
 * Shared base for log entities; its level (default 3) and flagged fields are left out of the table
 * by Room.
 */
package app.entity;

import androidx.room.Ignore;

public abstract class BaseLogEntity {
    public static final int VALUE_3 = 3;
    public static final int VALUE_0_B = 0;
    public static final int VALUE_1_B = 1;
    @Ignore
    public int level = 3;

    @Ignore
    public boolean flagged = false;
}
