// Stand-in for the platform's formula name space: gives the value of the variables it knows, null for the others.
package com.fr.stable.script;

public abstract class AbstractNameSpace {
	public abstract Object getVariable(Object var, CalculatorProvider calculator);
}
