// Stand-in for the app-thread library's shared task pool, which no registry serves.
package cn.app.thread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TaskPool {
    private static final TaskPool INSTANCE = new TaskPool();

    private final Executor executor =
            new Executor(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()));

    public static TaskPool getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * Runs tasks on the pool; an interrupted wait returns an empty list.
     */
    public static class Executor {
        private final ExecutorService service;

        Executor(ExecutorService service) {
            this.service = service;
        }

        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) {
            try {
                return service.invokeAll(tasks, timeout, unit);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new ArrayList<>();
            }
        }
    }
}
