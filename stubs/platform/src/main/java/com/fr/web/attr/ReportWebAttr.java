// Stand-in for the platform's report web settings: a type only.
package com.fr.web.attr;

public class ReportWebAttr {
}
