package com.tellelia.doctruyentranhonline.common.threadpool;

import java.util.concurrent.ThreadPoolExecutor;

// This is a monitor thread to track the progress of the thread pool executor
public class PoolMonitor implements Runnable {
    // Holds a reference to the executor whose progress is being monitored
    private ThreadPoolExecutor executor;
    // Defines the time interval, in seconds, between progress updates
    private int intervalSeconds;

    private String poolName;

    private boolean running = true;
    public PoolListener listener;

    private int targetCompleted;
    // Constructor
    public PoolMonitor(ThreadPoolExecutor executor, int delayInSeconds, int targetCompleted, String poolName) {
        this.executor = executor;
        this.intervalSeconds = delayInSeconds;
        this.targetCompleted = targetCompleted;
        this.poolName = poolName;
    }
    @Override
    public void run() {
        // Loops until the target is reached; nothing else in this class clears running.
        while(running){
            System.out.println(String.format("[monitor] [%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
                    this.executor.getPoolSize(),
                    this.executor.getCorePoolSize(),
                    this.executor.getActiveCount(),
                    this.executor.getCompletedTaskCount(),
                    this.executor.getTaskCount(),
                    this.executor.isShutdown(),
                    this.executor.isTerminated()));

            // Finishes only when the completed count equals the target exactly; the executor is
            // shut down before the listener is told, so it takes no new tasks.
            if (this.targetCompleted == this.executor.getCompletedTaskCount()) {
                System.out.println("Sucess threadpool : " + poolName);
                running = false;
                executor.shutdown();
                listener.onFinished(true,poolName);
            }

            try {
                // Seconds become milliseconds; for example 3 gives a 3000 ms pause. An interrupt
                // is logged and the loop goes on.
                Thread.sleep(intervalSeconds * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}
