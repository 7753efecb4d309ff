/*
 * Tracks progress of a multi-task job. addTask registers a named root LogEntry under a task id,
 * and logProgress stores the latest progress value and appends a child entry to that task.
 * getHistory returns the root entries. Progress is one shared number, not one per task.
 */
package com.welvoza.logging.loggers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.promind.logging.ICockpitProgressLogger;
import io.promind.logging.ILogEntry;
import io.promind.logging.model.LogEntry;

import java.util.List;
import java.util.Map;

public class CockpitProgressLogger implements ICockpitProgressLogger {

  private static final long serialVersionUID = 1L;

  private Integer currentProgress = 0;
  /**
   * Concurrent map keyed by task id; adding an existing id again replaces its entry and drops the
   * children logged so far, and getHistory follows the map's iteration order rather than insertion
   * order.
   */
  private Map<String, LogEntry> progressHistory = Maps.newConcurrentMap();

  @Override
  public ILogEntry addTask(String taskId, String taskName) {
    LogEntry logEntry = new LogEntry(null);
    logEntry.setTitle(taskName);
    progressHistory.put(taskId, logEntry);
    return logEntry;
  }

  @Override
  public void logProgress(String taskId, Integer currentProgress,
      ILogEntry logEntry) {
    // Progress is updated even for an unknown taskId, in which case the log entry is discarded.
    this.currentProgress = currentProgress;
    if (progressHistory.containsKey(taskId)) {
      progressHistory.get(taskId).getChildEntries().add(logEntry);
    }
  }

  @Override
  public Integer getProgress() {
    return this.currentProgress;
  }

  @Override
  public List<ILogEntry> getHistory() {
    List<ILogEntry> progressHistoryList = Lists.newArrayList();
    for (Map.Entry<String, LogEntry> logEntryValue : progressHistory.entrySet()) {
      progressHistoryList.add(logEntryValue.getValue());
    }
    return progressHistoryList;
  }

}
