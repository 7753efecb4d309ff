/*
 * Tests CockpitProgressLogger through its interface: one shared scenario adds, replaces and logs
 * tasks, and the tests check the resulting progress and history and that both survive Java
 * serialization. History is compared as a map from task title to entry titles, so task order is
 * not checked.
 */
package com.welvoza.logging.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.promind.logging.ICockpitProgressLogger;
import io.promind.logging.ILogEntry;
import io.promind.logging.model.LogEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CockpitProgressLoggerTest {

  /** Each task's title with the titles of the entries logged under it. */
  private static Map<String, List<String>> history(
      ICockpitProgressLogger logger) {
    // Tasks with the same title would overwrite each other here; the scenario's titles are
    // distinct.
    Map<String, List<String>> history = Maps.newHashMap();
    for (ILogEntry task : logger.getHistory()) {
      List<String> entries = Lists.newArrayList();
      for (ILogEntry entry : task.getChildEntries()) {
        entries.add(entry.getTitle());
      }
      history.put(task.getTitle(), entries);
    }
    return history;
  }

  private static ICockpitProgressLogger logged() {
    ICockpitProgressLogger logger = new CockpitProgressLogger();
    logger.addTask("a", "Old A");
    logger.logProgress("a", 10, new LogEntry("dropped"));
    // Adding id "a" again replaces the first task, so "Old A" and its entry "dropped" are gone
    // from the history.
    logger.addTask("a", "Task A");
    logger.addTask("b", "Task B");
    logger.logProgress("a", 20, new LogEntry("a1"));
    logger.logProgress("b", 40, new LogEntry("b1"));
    logger.logProgress("a", 60, new LogEntry("a2"));
    // An entry for an unknown id is lost, yet its 80 still becomes the overall progress.
    logger.logProgress("none", 80, new LogEntry("lost"));
    return logger;
  }

  @Test
  void tracksTasksEntriesAndProgress() {
    ICockpitProgressLogger logger = logged();
    assertEquals(80, logger.getProgress());
    assertEquals(2, logger.getHistory().size());
    assertEquals(Map.of("Task A", List.of("a1", "a2"), "Task B",
        List.of("b1")), history(logger));
  }

  @Test
  void loggerWithEntriesSerializes() throws Exception {
    ICockpitProgressLogger logger = logged();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      // Writing needs the logger, its tasks and every LogEntry to be Serializable; the read copy
      // must match the original.
      out.writeObject(logger);
    }
    try (ObjectInputStream in = new ObjectInputStream(
        new ByteArrayInputStream(bytes.toByteArray()))) {
      ICockpitProgressLogger copy = (ICockpitProgressLogger) in.readObject();
      assertEquals(80, copy.getProgress());
      assertEquals(history(logger), history(copy));
    }
  }

}
