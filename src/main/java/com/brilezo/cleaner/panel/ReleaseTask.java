/*
 * Runs on the thread that animateStep starts when a snap-back ends on the pressed child. It calls
 * the owner's onItemReleased, then makes selectedItem visible and clears it; any exception is only
 * printed.
 */
package com.brilezo.cleaner.panel;

/**
 * 释放任务：调用释放回调后将选中物体恢复可见并清除选中。
 */
final class ReleaseTask implements Runnable
{
    final InteractiveObject owner;

    ReleaseTask(InteractiveObject obj)
    {
        owner = obj;
    }
    @Override
    public final void run()
    {
        try{
            owner.onItemReleased(owner.selectedItem);
            owner.selectedItem.setVisible(true);
            owner.selectedItem = null;
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
