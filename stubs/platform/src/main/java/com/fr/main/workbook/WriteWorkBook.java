// Stand-in for the platform's write workbook: a type only.
package com.fr.main.workbook;

public interface WriteWorkBook {
}
