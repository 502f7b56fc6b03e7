// Stand-in for the platform's report parameter settings: a type only.
package com.fr.main.parameter;

public class ReportParameterAttr {
}
