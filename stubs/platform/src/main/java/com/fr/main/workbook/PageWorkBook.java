// Stand-in for the platform's page workbook: a type only.
package com.fr.main.workbook;

public interface PageWorkBook {
}
