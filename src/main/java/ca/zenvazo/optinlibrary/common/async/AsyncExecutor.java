package ca.zenvazo.optinlibrary.common.async;

import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple wrapper around a {@link ThreadPoolExecutor} used by {@link HandlerHelper} and
 * {@link AsyncTaskManager}.
 */
abstract class AsyncExecutor {

	/**
	 * Keeps at least two core threads even on a single-core device, e.g. 1 processor gives 2 and 8
	 * processors give 8.
	 */
	private static final int sCorePoolSize = Math.max(Runtime.getRuntime().availableProcessors(), 2);
	/**
	 * With no practical thread cap, ScalingQueue decides when a new thread is spawned; idle
	 * threads above the core size die after 60 seconds.
	 */
	@NonNull
	private static final ScalingThreadPoolExecutor mExecutor = new ScalingThreadPoolExecutor(
			sCorePoolSize, Integer.MAX_VALUE, 60000L, TimeUnit.MILLISECONDS,
			new ScalingQueue<Runnable>(), new ForceQueuePolicy()
	);

	/*
     * -------------------------------------------------------------------------------------------
	 * Methods
	 * -------------------------------------------------------------------------------------------
	 */

	static {
		// Core threads also expire after 60 idle seconds, so an idle pool shrinks to zero threads;
		// this is allowed only because the keep-alive time is above zero.
		mExecutor.allowCoreThreadTimeOut(true);
	}

	@NonNull
	protected static Executor getExecutor() {
		// Every subclass shares this one static pool.
		return mExecutor;
	}

	/*
     * -------------------------------------------------------------------------------------------
	 * Classes
	 * -------------------------------------------------------------------------------------------
	 */

	/**
	 * This class is an extension of {@link ThreadPoolExecutor} which keeps its own count of
	 * active threads.  Together with {@link ScalingQueue} it avoids the behavior of
	 * {@link ThreadPoolExecutor} where threads are not spawned past the core pool size until
	 * the work queue is full.
	 *
	 * @see ScalingQueue
	 * @see ForceQueuePolicy
	 */
	private static final class ScalingThreadPoolExecutor extends ThreadPoolExecutor {

		/*
         * -----------------------------------------------------------------------------------
		 * Fields
		 * -----------------------------------------------------------------------------------
		 */

		/*
		 * This tracks the number of threads currently executing work.
		 */
		private final AtomicInteger mActiveCount = new AtomicInteger();

		/*
         * -----------------------------------------------------------------------------------
		 * Constructors
		 * -----------------------------------------------------------------------------------
		 */

		public ScalingThreadPoolExecutor(@IntRange(from = 1) final int corePoolSize,
		                                 @IntRange(from = 1) final int maximumPoolSize,
		                                 @IntRange(from = 0) final long keepAliveTime,
		                                 @NonNull final TimeUnit unit,
		                                 @NonNull final BlockingQueue<Runnable> workQueue,
		                                 @NonNull final RejectedExecutionHandler handler) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
		}

		/*
         * -----------------------------------------------------------------------------------
		 * Methods
		 * -----------------------------------------------------------------------------------
		 */

		@Override
		public final int getActiveCount() {
			// ScalingQueue.offer() reads this count instead of the base class estimate, so it must
			// stay balanced by beforeExecute and afterExecute.
			return mActiveCount.get();
		}

		@CallSuper
		@Override
		protected void beforeExecute(@NonNull final Thread t, @NonNull final Runnable r) {
			// Runs on the worker thread just before the task; ThreadPoolExecutor calls
			// afterExecute even when the task throws, so the count is restored.
			mActiveCount.incrementAndGet();
		}

		@CallSuper
		@Override
		protected void afterExecute(@NonNull final Runnable r, @Nullable final Throwable t) {
			mActiveCount.decrementAndGet();
		}

	}

	/**
	 * This class is a rejection policy that always pushes the work onto the queue, or blocks
	 * until it is successfully added.  This makes sure that work submission only fails with a
	 * {@link RejectedExecutionException} when interrupted while waiting; otherwise the work
	 * will be queued to run on the next available thread.
	 *
	 * @see ScalingQueue
	 * @see ScalingThreadPoolExecutor
	 */
	private static final class ForceQueuePolicy implements RejectedExecutionHandler {
		/**
		 * Reached when the queue refused the task and no worker could be added.
		 */
		@Override
		public void rejectedExecution(@NonNull final Runnable r,
		                              @NonNull final ThreadPoolExecutor executor) {
			// put() is not overridden by ScalingQueue, so it skips the busy-thread check in
			// offer() and queues the task for the next free thread.
			try {
				// Blocks until the work can be queued.
				executor.getQueue().put(r);
			} catch (final InterruptedException e) {
				// The caller sees the interruption only as the cause of this exception.
				throw new RejectedExecutionException(e);
			}
		}
	}

	/**
	 * This is an extremely simple queue implementation that is used in conjunction
	 * with {@link ScalingThreadPoolExecutor} and {@link ForceQueuePolicy}.
	 * <p>
	 * {@link ThreadPoolExecutor} only spawns more threads when offering work to the queue
	 * fails.  This queue refuses offered work while every pool thread is busy, so that a new
	 * thread is spawned instead; work is only queued when a pool thread is free to take it.
	 */
	private static final class ScalingQueue<T> extends LinkedBlockingQueue<T> {

		/*
         * -----------------------------------------------------------------------------------
		 * Constructor
		 * -----------------------------------------------------------------------------------
		 */

		public ScalingQueue() {
			// With this capacity, put() in practice never waits for room.
			this(Integer.MAX_VALUE);
		}

		public ScalingQueue(@IntRange(from = 0) final int capacity) {
			super(capacity);
		}

		/*
         * -----------------------------------------------------------------------------------
		 * Methods
		 * -----------------------------------------------------------------------------------
		 */

		@SuppressWarnings("NullableProblems")
		@Override
		public final boolean offer(@NonNull final T e) {
			// Count the work waiting in the queue plus the work being executed now; only if
			// it is smaller than how many threads we have in the pool is the work queued,
			// otherwise the executor is made to spawn a new thread.
			final int allWorkingThreads = mExecutor.getActiveCount() + super.size();
			// Example: pool size 4 with 3 active and 0 queued gives 3 < 4, so the task is queued;
			// with 4 active it gives 4 < 4, false, so the executor adds a thread. The queue reads
			// the static executor, so it only works with that pool.
			return allWorkingThreads < mExecutor.getPoolSize() && super.offer(e);
		}
	}

}
