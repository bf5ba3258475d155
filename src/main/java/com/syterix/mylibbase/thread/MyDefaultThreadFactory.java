/*
 * Each factory takes its pool number from a counter that all instances share when it is built,
 * then numbers its own threads from 1. For example, the first factory made as "net" names its
 * threads "net-pool-1-thread-1", "net-pool-1-thread-2".
 */
package com.syterix.mylibbase.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of a pool "<name>-pool-<n>-thread-<m>", so logs tell the pools apart.
 */
public class MyDefaultThreadFactory implements ThreadFactory {
	private static final AtomicInteger poolNumber = new AtomicInteger(1);
	private final AtomicInteger threadNumber = new AtomicInteger(1);
	private final ThreadGroup group;
	private final String namePrefix;

	public MyDefaultThreadFactory(String name) {
		SecurityManager s = System.getSecurityManager();
		// Threads join the security manager's group when there is one, else the creating thread's
		// group.
		group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		namePrefix = name + "-pool-" + poolNumber.getAndIncrement() + "-thread-";
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
		// A new thread takes its daemon flag and priority from the thread that creates it, so both
		// are reset here.
		if (t.isDaemon())
			t.setDaemon(false);
		if (t.getPriority() != Thread.NORM_PRIORITY)
			t.setPriority(Thread.NORM_PRIORITY);
		return t;
	}
}
