// Stand-in for the platform's report fit settings: a type only.
package com.fr.stable.fun;

public interface ReportFitAttrProvider {
}
