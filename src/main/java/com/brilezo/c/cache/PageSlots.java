/*
 * Chooses up to four usage records from AppUsageTracker's shared lists. After refreshUsage, it
 * takes the first two entries of recentList, then appList entries not yet chosen, then the
 * remaining recentList entries at positions two and three. The choice replaces items, which get
 * reads by position and the listener receives.
 */
package com.brilezo.c.cache;

import java.util.ArrayList;
import java.util.List;

public final class PageSlots {

    public ItemsListener listener;

    private List<UsageRecord> items = new ArrayList<UsageRecord>(4);

    /**
     * Position must be below the current count, from zero to four, or the list throws.
     */
    public final UsageRecord get(int position) {
        return items.get(position);
    }


    public final void refresh() {
        try {
            AppUsageTracker.refreshUsage();
            //最多填充四个
            List<UsageRecord> list = new ArrayList<UsageRecord>(4);
            int size = AppUsageTracker.recentList.size();
            int i = 0;
            //先取最近使用的前两个
            for (; i < 2 && i < size; i++) {
                list.add(AppUsageTracker.recentList.get(i));
            }
            //然后按次数列表填充
            int appCount = AppUsageTracker.appList.size();
            for (int index = 0; index < appCount; index++) {
                UsageRecord record = AppUsageTracker.appList.get(index);
                if (!AppUsageTracker.containsApp(record, list)) {
                    list.add(record);
                }
                if (list.size() == 4) {
                    break;
                }
            }
            //仍不足四个时 继续用最近列表补齐
            if (list.size() < 4) {
                // i resumes where the first loop stopped, so only recentList positions two and
                // three are tried; e.g. five recent entries plus one new appList app give three
                // records, then position two makes four.
                for (; i < 4 && i < size; i++) {
                    UsageRecord temp = AppUsageTracker.recentList.get(i);
                    if (!AppUsageTracker.containsApp(temp, list)) {
                        list.add(temp);
                    }
                    if (list.size() == 4) {
                        break;
                    }
                }
            }
            items.clear();
            if (list.size() > 0) {
                items.addAll(list);
            }
            if (listener != null) {
                listener.onItemsChanged(items);
            }
            list.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
