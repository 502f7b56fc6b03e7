// Stand-in for the platform's report export settings: a type only.
package com.fr.io.attr;

public class ReportExportAttr {
}
