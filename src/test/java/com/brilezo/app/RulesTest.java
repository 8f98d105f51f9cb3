/*
 * Checks TaskManager's scheduling: a task due in an hour never runs and stays registered, a task
 * marked done with a one-unit interval keeps running, and a due one-off task is removed once it
 * has run.
 */
package com.brilezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilezo.lock.task.NamedTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void aScheduledTaskRunsWhenDueRepeatsWhenMarkedAndOtherwiseEnds() {
        TaskManager manager = TaskManager.getInstance();
        // The manager is a process-wide singleton, so it is shut down and run once before tasks
        // are added, and shut down again at the end.
        manager.shutdown();
        manager.runTasks();
        // An array, because the lambdas can capture only effectively final locals but may change
        // their elements.
        final int[] runs = new int[2];
        Task later = new NamedTask("later");
        later.setStartTime(System.currentTimeMillis() + 3600000);
        manager.addTask(later, () -> runs[0]++);
        Task repeating = new NamedTask("repeating");
        repeating.markDone();
        repeating.setInterval(1);
        repeating.setStartTime(0);
        manager.addTask(repeating, () -> runs[1]++);
        Task once = new NamedTask("once");
        once.setStartTime(0);
        manager.addTask(once, () -> { });
        // Eight rounds about 60 ms apart; the repeating task must run in at least three of them.
        for (int i = 0; i < 8; i++) {
            manager.runTasks();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(0, runs[0]);
        assertTrue(runs[1] >= 3);
        assertNull(manager.findTask("once"));
        assertEquals(later, manager.findTask("later"));
        manager.shutdown();
    }
}
