/*
 * Called on the main thread by TaskExecutor; taskType repeats task.getType().
 */
package com.solvimex.sdkkit.framework.task;

public interface TaskListener {
	void onTaskFinished(int taskType, Task task);
}
