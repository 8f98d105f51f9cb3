package com.brilezo.c.cache;

import java.util.Comparator;

/**
 * Sorts the most-opened first, then the most recently used, then the longest last duration. The
 * package-private constructor lets AppUsageTracker create one.
 */
final class ItemComparator implements Comparator<UsageRecord> {

    ItemComparator() {
    }

    private static int compareLongs(long o1, long o2) {
        return o1 == o2 ? 0 : o1 < o2 ? -1 : 1;
    }

    @Override
    public final int compare(UsageRecord it1, UsageRecord it2) {
        //首先按打开次数比较
        int result = compareLongs(it1.getOpenCount(), it2.getOpenCount());
        if (result == 0) {
            //次数相同再比较最近使用时间 仍相同则比较上次持续使用时间
            result = compareLongs(it1.getLastUsedTime(), it2.getLastUsedTime());
            if (result == 0) {
                result = compareLongs(it1.getLastDuration(), it2.getLastDuration());
            }
        }
        //取反 按降序排列
        return result < 0 ? 1 : (result > 0 ? -1 : 0);
    }
}
