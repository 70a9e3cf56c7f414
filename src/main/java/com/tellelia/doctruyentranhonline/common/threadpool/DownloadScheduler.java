package com.tellelia.doctruyentranhonline.common.threadpool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadScheduler {

    static PoolListener listener;
    static int idle = 1;
    /**
     * Shared by all instances. It holds at most 1000 pending requests, and add throws
     * IllegalStateException when full.
     */
    static Queue<DownloadRequest> queue = new ArrayBlockingQueue<DownloadRequest>(1000);

    private void startDownloads(DownloadRequest req, PoolListener listener) {
        ThreadFactory factory = Executors.defaultThreadFactory();
        // The work queue is sized to the URL count, so it never fills and the pool never grows
        // past one thread. An empty URL list still gets a queue of one, and its monitor reports it
        // finished at once.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, 2, 15, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(Math.max(1, req.urls.size())),
                factory);

        PoolMonitor monitor = new PoolMonitor(executor, 3, req.urls.size(),req.chapterName);
        monitor.listener = listener;
        Thread monitorThread = new Thread(monitor);
        monitorThread.start();
        int i = 0;
        for(String url : req.urls) {
            executor.execute(new ImageDownloader(req.comicName, url, i));
            i++;
        }
    }


    public static class DownloadRequest {
        public String comicName;
        public List<String> urls;
        public String chapterName;

        public DownloadRequest(String comicName,List<String> listImg,String chapterName) {
            this.comicName = comicName;
            this.urls = listImg;
            this.chapterName = chapterName;
        }
    }

    public void enqueue(String comicName, List<String> listImg,Activity activity,String chapterName) {
        queue.add(new DownloadRequest(comicName,listImg,chapterName));
        // The listener is created once and keeps the application context of the first activity
        // passed in; later calls reuse it.
        final Context context = activity.getApplicationContext();
        if(listener == null) {
            listener = new PoolListener() {
                @Override
                public void onFinished(boolean isSucess,String chapName) {
                    Intent intent = new Intent();
                    intent.setAction("sendBroadcastComplete");
                    Bundle bundle = new Bundle();

                    bundle.putString("ChapName",chapName);

                    // The next request starts on the monitor thread. The broadcast carries isTotal
                    // only when the queue has drained. The check and idle change together under the
                    // queue's lock, so a request enqueued meanwhile is not left waiting.
                    synchronized (queue) {
                        if (!queue.isEmpty()) {
                            DownloadRequest req = queue.poll();
                            startDownloads(req, listener);
                        }else{
                            idle = 1;
                            bundle.putBoolean("isTotal",true);
                        }
                    }
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                }
            };
        }
        // Starts at once only when nothing is running; otherwise the request waits for the current
        // one to finish.
        synchronized (queue) {
            if(idle == 1) {
                DownloadRequest req = queue.poll();
                startDownloads(req, listener);
                idle = 0;
            }
        }
    }
}
