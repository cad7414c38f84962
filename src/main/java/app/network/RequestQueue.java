/*
 * Starts tasks in arrival order. Each new one runs at once while fewer than 20 are active;
 * otherwise it waits until onTaskFinished frees a slot. The lists are unguarded, so every call
 * must come from one thread.
 */
package app.network;

import android.os.AsyncTask;

import java.util.ArrayList;

public class RequestQueue {

    private static RequestQueue instance;
    private ArrayList<AsyncTask<Void, Void, String>> pendingTasks;
    private ArrayList<AsyncTask<Void, Void, String>> activeTasks;

    /**
     * Created lazily on the first call and shared by every caller afterward.
     */
    public static RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public RequestQueue() {
        pendingTasks = new ArrayList<AsyncTask<Void, Void, String>>();
        activeTasks = new ArrayList<AsyncTask<Void, Void, String>>();
    }

    // Starts the oldest pending task, if any
    private void runTask() {
        if (!pendingTasks.isEmpty()) {
            AsyncTask<Void, Void, String> nextTask = pendingTasks.get(0);
            // The task joins activeTasks before execute, so the size check in enqueue counts it.
            pendingTasks.remove(0);
            activeTasks.add(nextTask);
            nextTask.execute();
        }
    }

    // Simple Non-thread-safe design
    public void onTaskFinished(AsyncTask<Void, Void, String> task) {
        activeTasks.remove(task);
        runTask();
    }

    // Simple Non-thread-safe design
    public void enqueue(AsyncTask<Void, Void, String> task) {
        pendingTasks.add(task);
        if (activeTasks.size() < 20)
            runTask();
    }
}
