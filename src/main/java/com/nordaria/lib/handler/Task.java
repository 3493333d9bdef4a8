package com.nordaria.lib.handler;

/**
 * Unit of work for TaskQueueHandler; uniqueKey indexes active tasks and equalKey finds duplicates
 * in the queue.
 */
public interface Task {
    /**
     * 要执行的任务
     */
    void execute();
    
    /**
     * 计算一个任务的唯一key
     * @return
     */
    String uniqueKey();
    
    /**
     * 判断2个任务是否相同
     * @param other 
     * @return
     */
    boolean equalKey(Task other);
}
