package ru.lanlaren.acontactnext.incallui.async;

import java.util.concurrent.Executors;

/**
 * {@link PausableExecutor} for production: tasks run on a cached thread pool and the milestone
 * methods do nothing.
 */
public class PausableExecutorImpl implements PausableExecutor {

    @Override
    public void milestone() {
    }

    @Override
    public void ackMilestoneForTesting() {
    }

    @Override
    public void awaitMilestoneForTesting() {
    }

    @Override
    public void execute(Runnable command) {
        Executors.newSingleThreadExecutor().execute(command);
    }
}
