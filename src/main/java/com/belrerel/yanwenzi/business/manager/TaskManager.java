/*
 * Wraps TaskDao for task app records: it lists the pending tasks, sets a package's upload state
 * and checks whether a package is already recorded.
 */
package com.belrerel.yanwenzi.business.manager;

import com.belrerel.yanwenzi.business.dao.TaskDao;
import com.belrerel.yanwenzi.business.model.TaskAppInfo;

import java.util.List;

/**
 * 任务应用记录（tb_task）
 */
public class TaskManager {

    private TaskDao taskDao = TaskDao.getInstance();

    /**
     * 未上报的任务应用
     */
    public List<TaskAppInfo> getPendingTasks() {
        return taskDao.getPendingTasks();
    }

    public void reportTask(String packageName, String status) {
        taskDao.updateUploadState(packageName, status);
    }

    public boolean isTaskAdded(String packageName) {
        return taskDao.hasPackage(packageName);
    }
}
