package org.bridemex.globonote.scheduler;

/**
 * Represents an executable task.
 * 
 */
public interface Task extends Runnable {

	/**
	 * Returns the task's name. It is used as the job ID when scheduling.
	 */
	String getName();
}
