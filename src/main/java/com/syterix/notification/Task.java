/*
 * Serializes the service's connect, disconnect, clear, switch and heartbeat work. Each static
 * helper appends a Task to a shared list and submits runTask to a single-thread executor, which
 * drains the list in order and calls the matching NotificationService method on the latest service
 * passed to the constructor. With one executor thread, no two actions overlap. Construct with the
 * service before queuing any action, since runTask calls it directly.
 */
package com.syterix.notification;

import android.content.Intent;

import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task {
    private static Logger Log = Logger.getLogger(Task.class);
    /**
     * The latest service passed to the constructor is kept. A new instance replaces the old one.
     */
    private static NotificationService service = null;
    /**
     * Action codes dispatched by runTask; any other code, including the default -1, does nothing.
     */
    private static final int ACTION_HEARTBEAT = 0;
    private static final int ACTION_CONNECT_ALL_SERVICE = 1;
    private static final int ACTION_DISCONNECT_ALL_SERVICE = 2;
    private static final int ACTION_CLEAR_ALL_SERVICE = 3;
    private static final int ACTION_SENDNOTIFICATION_SWITCH_ON = 4;
    private static final int ACTION_SENDNOTIFICATION_SWITCH_OFF = 5;
    private static final ExecutorService executorTask = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("executorTask"));
    /**
     * Pending tasks, guarded by locking the list itself. Each add submits runTask once, so a run
     * may find the list already drained by an earlier run and return at once.
     */
    private static final ArrayList<Task> tasks = new ArrayList<Task>();
    /**
     * Takes tasks one at a time under the lock but runs each outside it, so helpers can keep
     * adding while an action runs.
     */
    private static final Runnable runTask = new Runnable() {
        @Override
        public void run() {
            Task task = null;
            synchronized (tasks) {
                if (tasks.size() > 0) {
                    task = tasks.remove(0);
                }// if(tasks.size() > 0){
            }// synchronized (tasks) {
            while (task != null) {
                switch (task.action) {
                case ACTION_HEARTBEAT:
                    service.heartbeat();
                    break;
                case ACTION_CONNECT_ALL_SERVICE:
                    service.connectAllService(task.intent);
                    break;
                case ACTION_DISCONNECT_ALL_SERVICE:
                    service.disconnectAllService();
                    break;
                case ACTION_CLEAR_ALL_SERVICE:
                    service.clearAllService();
                    break;
                case ACTION_SENDNOTIFICATION_SWITCH_ON:
                    service.setSendNotificationSwitch(true);
                    break;
                case ACTION_SENDNOTIFICATION_SWITCH_OFF:
                    service.setSendNotificationSwitch(false);
                    break;
                }// switch(task.action){
                synchronized (tasks) {
                    if (tasks.size() > 0) {
                        task = tasks.remove(0);
                    } else {
                        task = null;
                    }// if(tasks.size() > 0){
                }// synchronized (tasks) {
            }// while(task != null){
        }// public void run() {
    };

    private int action = -1;
    private Intent intent = null;

    /**
     * A null argument leaves the previous service in place; this constructor leaves action at -1.
     */
    public Task(NotificationService object) {
        if (object != null) {
            service = object;
        }// if(object != null){
    }

    public Task(int action) {
        this.action = action;
    }

    protected static void sendNotificationSwitchON() {
        synchronized (tasks) {
            tasks.add(new Task(ACTION_SENDNOTIFICATION_SWITCH_ON));
        }
        executorTask.execute(runTask);
    }

    protected static void sendNotificationSwitchOFF() {
        synchronized (tasks) {
            tasks.add(new Task(ACTION_SENDNOTIFICATION_SWITCH_OFF));
        }
        executorTask.execute(runTask);
    }

    /**
     * Drops all pending tasks first, so a queued connect or heartbeat cannot run after this
     * disconnect.
     */
    protected static void disconnectAllServiceTask() {
        synchronized (tasks) {
            Task task = new Task(ACTION_DISCONNECT_ALL_SERVICE);
            tasks.clear();
            tasks.add(task);
        }
        executorTask.execute(runTask);
    }

    /**
     * Also drops pending tasks, so nothing queued earlier runs after the clear.
     */
    protected static void clearAllServiceTask() {
        synchronized (tasks) {
            Task task = new Task(ACTION_CLEAR_ALL_SERVICE);
            tasks.clear();
            tasks.add(task);
        }
        executorTask.execute(runTask);
    }

    /**
     * The intent is passed on to connectAllService; null means reuse the saved settings.
     */
    protected static void connectAllServiceTask(final Intent intent) {
        synchronized (tasks) {
            Task task = new Task(ACTION_CONNECT_ALL_SERVICE);
            task.intent = intent;
            tasks.add(task);
        }
        executorTask.execute(runTask);
    }

    protected static void heartBeatTask() {
        synchronized (tasks) {
            tasks.add(new Task(ACTION_HEARTBEAT));
        }
        executorTask.execute(runTask);
    }
}
