package ru.lanlaren.acontactnext.incallui.async;

import java.util.concurrent.Executor;

/**
 * Executor that can be paused to inspect its state (tests); in the app it simply runs tasks.
 */
public interface PausableExecutor extends Executor {

    void milestone();

    void ackMilestoneForTesting();

    void awaitMilestoneForTesting() throws InterruptedException;
}
