/*
 * Subclasses FragmentBase and routes onCreate, onCreateView, onPause and onDestroyView to
 * Runtime.callJSMethod, with each hook's arguments in declared order. onCreateView returns
 * whatever that call yields, cast to View, as the fragment's content. The constructor registers
 * the instance with the runtime once FragmentBase has been constructed.
 */
package com.tns.gen.org.nativescript.widgets;

public class FragmentBase_vendor_23490_46_TabFragmentImplementation extends org.nativescript.widgets.FragmentBase implements com.tns.NativeScriptHashCodeProvider  {
	public FragmentBase_vendor_23490_46_TabFragmentImplementation(){
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onCreate(android.os.Bundle savedInstanceState)  {
		Object[] args = new Object[1];
		args[0] = savedInstanceState;
		com.tns.Runtime.callJSMethod(this, "onCreate", void.class, args);
	}

	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)  {
		Object[] args = new Object[3];
		args[0] = inflater;
		args[1] = container;
		args[2] = savedInstanceState;
		// The cast lets a null result through, so the caller receives null as the view.
		return (android.view.View) com.tns.Runtime.callJSMethod(this, "onCreateView", android.view.View.class, args);
	}

	public void onPause()  {
		// Hooks without parameters still pass an empty array rather than null.
		Object[] args = new Object[0];
		com.tns.Runtime.callJSMethod(this, "onPause", void.class, args);
	}

	public void onDestroyView()  {
		Object[] args = new Object[0];
		com.tns.Runtime.callJSMethod(this, "onDestroyView", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(Object obj){
		return super.equals(obj);
	}

}
