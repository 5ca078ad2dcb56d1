/*
 * Implements the androidx TransitionListener so that a transition's lifecycle events reach the
 * runtime. Each of the five callbacks puts its single Transition argument into a one-element
 * array. It then passes that array to Runtime.callJSMethod, along with the callback's own name and
 * void.class. The constructor registers the new instance with the runtime before any callback can
 * be delivered to it.
 */
package com.tns.gen.java.lang;

public class Object_vendor_9210_46_TransitionListenerImpl implements com.tns.NativeScriptHashCodeProvider, androidx.transition.Transition.TransitionListener  {
	public Object_vendor_9210_46_TransitionListenerImpl(){
		super();

		// This runs only after the Object constructor has returned, so registration sees a fully
		// constructed instance.
		com.tns.Runtime.initInstance(this);
	}

	public void onTransitionStart(androidx.transition.Transition transition)  {
		Object[] args = new Object[1];
		args[0] = transition;
		com.tns.Runtime.callJSMethod(this, "onTransitionStart", void.class, args);
	}

	public void onTransitionEnd(androidx.transition.Transition transition)  {
		Object[] args = new Object[1];
		args[0] = transition;
		com.tns.Runtime.callJSMethod(this, "onTransitionEnd", void.class, args);
	}

	public void onTransitionCancel(androidx.transition.Transition transition)  {
		Object[] args = new Object[1];
		args[0] = transition;
		com.tns.Runtime.callJSMethod(this, "onTransitionCancel", void.class, args);
	}

	public void onTransitionPause(androidx.transition.Transition transition)  {
		Object[] args = new Object[1];
		args[0] = transition;
		com.tns.Runtime.callJSMethod(this, "onTransitionPause", void.class, args);
	}

	public void onTransitionResume(androidx.transition.Transition transition)  {
		Object[] args = new Object[1];
		args[0] = transition;
		com.tns.Runtime.callJSMethod(this, "onTransitionResume", void.class, args);
	}

	/**
	 * These expose the inherited identity-based hashCode and equals by name, because a super call
	 * cannot be made from outside the class.
	 */
	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(Object obj){
		return super.equals(obj);
	}

}
