/*
 * Contract for a serializable logger of per-task progress, logged entries and their history.
 */
package io.promind.logging;

import java.io.Serializable;
import java.util.List;

public interface ICockpitProgressLogger extends Serializable {

  ILogEntry addTask(String taskId, String taskName);

  void logProgress(String taskId, Integer currentProgress, ILogEntry logEntry);

  Integer getProgress();

  List<ILogEntry> getHistory();

}
