// Stand-in for the JavaScript runtime's interface that its generated classes implement, so the
// runtime can reach the inherited hashCode and equals of an object whose JavaScript side overrides them.
package com.tns;

public interface NativeScriptHashCodeProvider {
	int hashCode__super();

	boolean equals__super(Object obj);
}
