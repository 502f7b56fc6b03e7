// Stand-in for the platform's type of the actions a report schedule runs on its generated files.
package com.fr.schedule.output;

public interface OutputFileAction {
}
