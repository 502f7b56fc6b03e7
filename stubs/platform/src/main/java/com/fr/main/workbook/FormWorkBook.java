// Stand-in for the platform's form workbook: a type only.
package com.fr.main.workbook;

public interface FormWorkBook {
}
