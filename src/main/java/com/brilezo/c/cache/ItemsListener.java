/*
 * Callback that PageSlots invokes with its refreshed list of usage records.
 */
package com.brilezo.c.cache;

import java.util.List;

public interface ItemsListener {
    void onItemsChanged(List<UsageRecord> items);
}
