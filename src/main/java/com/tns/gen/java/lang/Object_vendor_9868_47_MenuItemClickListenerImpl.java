/*
 * Forwards Toolbar menu-item clicks to Runtime.callJSMethod under the name onMenuItemClick, and
 * returns the resulting boolean as the click's handled flag.
 */
package com.tns.gen.java.lang;

public class Object_vendor_9868_47_MenuItemClickListenerImpl implements com.tns.NativeScriptHashCodeProvider, androidx.appcompat.widget.Toolbar.OnMenuItemClickListener  {
	public Object_vendor_9868_47_MenuItemClickListenerImpl(){
		super();

		com.tns.Runtime.initInstance(this);
	}

	public boolean onMenuItemClick(android.view.MenuItem item)  {
		Object[] args = new Object[1];
		args[0] = item;
		// A null result makes the Boolean unboxing throw NullPointerException.
		return (Boolean) com.tns.Runtime.callJSMethod(this, "onMenuItemClick", boolean.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(Object obj){
		return super.equals(obj);
	}

}
