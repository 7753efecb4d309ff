/*
 * Plain ILogEntry holding a settable title and its own child list, created empty; getChildEntries
 * hands out that live list, so adding to it changes the entry.
 */
package io.promind.logging.model;

import com.google.common.collect.Lists;

import io.promind.logging.ILogEntry;

import java.util.List;

public class LogEntry implements ILogEntry {

  private static final long serialVersionUID = 1L;

  private String title;
  private final List<ILogEntry> childEntries = Lists.newArrayList();

  public LogEntry(String title) {
    this.title = title;
  }

  @Override
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public List<ILogEntry> getChildEntries() {
    return childEntries;
  }

}
