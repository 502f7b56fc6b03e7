// Stand-in for the platform's calculator view that name spaces see: resolves a variable (a name or a cell).
package com.fr.stable.script;

public interface CalculatorProvider {
	Object resolveVariable(Object var);
}
