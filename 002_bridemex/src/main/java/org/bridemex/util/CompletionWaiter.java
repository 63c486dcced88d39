/*
 * Blocks until count tasks of a completion service finish, calling get on each so the first failed
 * task's exception is thrown to the caller. The executor is shut down with shutdownNow in every
 * case, which interrupts tasks still running after a failure.
 */
package org.bridemex.util;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

final class CompletionWaiter {
	
	static void waitForAll(ExecutorService executor, CompletionService completionService, long count) throws InterruptedException, ExecutionException {
		try {
			for (long i = 0; i < count; i++) {
				Future<Void> future = completionService.take();
				future.get();// throw exception if thrown while zipping
			}
		} catch (InterruptedException | ExecutionException e) {
			throw e;
		}
		finally {
			executor.shutdownNow();
		}
	}
}
