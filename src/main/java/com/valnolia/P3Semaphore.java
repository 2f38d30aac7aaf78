package com.valnolia;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A counting semaphore with a timed acquire. Created with no permits it serves as an
 * interruptible wait: acquire(ms) returns true as soon as another thread calls release(),
 * false when the time runs out.
 */
public class P3Semaphore
{
	private final Semaphore permits;

	public P3Semaphore()
	{
		this(0);
	}

	public P3Semaphore(int count)
	{
		permits = new Semaphore(count);
	}

	/**
	 * waits up to millis milliseconds for a permit
	 * @return true when a permit was taken
	 */
	public boolean acquire(long millis)
	{
		try {
			return permits.tryAcquire(millis, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public void release()
	{
		permits.release();
	}
}
