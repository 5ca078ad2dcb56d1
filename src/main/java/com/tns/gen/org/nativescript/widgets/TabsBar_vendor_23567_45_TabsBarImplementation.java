/*
 * Extends TabsBar with all three standard View constructor forms and sends tab taps to
 * Runtime.callJSMethod as onTap. Each constructor registers the instance with the runtime once the
 * matching superclass constructor has run.
 */
package com.tns.gen.org.nativescript.widgets;

public class TabsBar_vendor_23567_45_TabsBarImplementation extends org.nativescript.widgets.TabsBar implements com.tns.NativeScriptHashCodeProvider  {
	public TabsBar_vendor_23567_45_TabsBarImplementation(android.content.Context context){
		super(context);

		com.tns.Runtime.initInstance(this);
	}

	public TabsBar_vendor_23567_45_TabsBarImplementation(android.content.Context context, android.util.AttributeSet attrs){
		super(context, attrs);

		com.tns.Runtime.initInstance(this);
	}

	public TabsBar_vendor_23567_45_TabsBarImplementation(android.content.Context context, android.util.AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		com.tns.Runtime.initInstance(this);
	}

	public boolean onTap(int position)  {
		Object[] args = new Object[1];
		args[0] = position;
		// The tapped position is boxed into an Integer, and a null Boolean result would throw
		// NullPointerException on unboxing.
		return (Boolean) com.tns.Runtime.callJSMethod(this, "onTap", boolean.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(Object obj){
		return super.equals(obj);
	}

}
