/*
 * Checks that MultiAsyncRunner runs its queued tasks and delivers all their results in one
 * ResultList, in the order they were added.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MultiAsyncRunnerTest {
    @Test
    public void theQueuedTasksResultsComeBackTogetherInTheirOrder() throws Exception {
        MultiAsyncRunner<String> runner = new MultiAsyncRunner<>();
        runner.add(done -> {
            // The first task finishes last, so the order checked below comes from adding, not from
            // finishing.
            Thread.sleep(100);
            done.run("first");
        });
        runner.add(done -> done.run("second"));
        BlockingQueue<MultiAsyncRunner.ResultList<String>> delivered = new LinkedBlockingQueue<>();
        runner.runAll(delivered::add);
        // Waits up to 5 seconds for the single delivery; if none comes, results is null and the
        // test fails.
        MultiAsyncRunner.ResultList<String> results = delivered.poll(5, TimeUnit.SECONDS);
        assertEquals(2, results.size());
        assertEquals("first", results.get(0).value);
        assertEquals("second", results.get(1).value);
    }
}
