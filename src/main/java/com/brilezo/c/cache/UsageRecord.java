/*
 * A LogItem with a last-used time added. Its getters give LogItem's values other names, and
 * getLastDuration returns the stay time, which endCurrentApp sets to the latest stretch only, not
 * a total.
 */
package com.brilezo.c.cache;

import com.brilezo.cube.model.LogItem;

/**
 * One app's usage: names, open count, last duration (the stay time) and the time it was last used.
 */
public final class UsageRecord extends LogItem {
    private long lastUsedTime;

    public final long getOpenCount() {
        return getOpenNum();
    }

    public final long getLastUsedTime() {
        return lastUsedTime;
    }

    public final void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public final long getLastDuration() {
        return getStayTime();
    }

    public final String getPackageName() {
        return getPkgName();
    }

    public final String getClassName() {
        return getClsName();
    }

    public final String getLabel() {
        return getLabelName();
    }
}
