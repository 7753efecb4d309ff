/*
 * Serializable log entry: a title with nested child entries.
 */
package io.promind.logging;

import java.io.Serializable;
import java.util.List;

public interface ILogEntry extends Serializable {

  String getTitle();

  List<ILogEntry> getChildEntries();

}
