package com.brilezo.lock.task;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 任务队列
 */
public final class TaskQueue 
{
    private ArrayList<TaskEntry> entries = null; // 任务集
    /**
     * Position for hasNext and next; resetCursor must be called before each pass.
     */
    private int cursor; // 数据标识

    /** 构造  */
    public TaskQueue() 
    {
        entries = new ArrayList<TaskEntry>();
        cursor = 0;
    }

    /**
     * 根据任务名查询任务
     * @param name 任务名
     * @return 成功返回，失败返回null
     */
    public final Task findTask(String name)
    {
        Iterator<TaskEntry> iterator = entries.iterator();
        while (iterator.hasNext())
        {
            TaskEntry item = iterator.next();
            // Returns the first task whose name matches and that is not cancelled (state 3): a
            // cancelled task stays in the queue until the loop's next pass, and a task of the same
            // name may be added meanwhile.
            if (item.getTask().name.equals(name) && item.getTask().getState() != 3)
            {
                return item.getTask();
            }
        }
        return null;
    }

    /**
     * 移除已执行过的任务
     */
    public final void removeFinished() 
    {
        // Any exception here is printed and swallowed, leaving the remaining entries in the list.
        try
        {
            if (entries != null)
            {
                Iterator<TaskEntry> iterator = entries.iterator();
                while (iterator.hasNext())
                {
                    TaskEntry item = iterator.next();
                    if (item.isRemovable()) 
                    {
                        iterator.remove();
                        entries.remove(item);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加执行项
     */
    public final void add(TaskEntry entry) 
    {
        entries.add(entry);
    }

    /**
     * 重置
     */
    public final void resetCursor() 
    {
        cursor = 0;
    }


    /**
     * @return 判断队列里是否还有节点
     */
    public final boolean hasNext() 
    {
        return cursor < entries.size();
    }

    /**
     * 取队列下一个任务节点
     */
    public final TaskEntry next() 
    {
        // Does no bounds check of its own; call hasNext first.
        return entries.get(cursor++);
    }

}
