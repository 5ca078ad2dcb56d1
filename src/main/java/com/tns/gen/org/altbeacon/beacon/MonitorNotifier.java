/*
 * Bridges the altbeacon MonitorNotifier interface to the runtime. Entering a Region, leaving it
 * and having its state determined are each passed to Runtime.callJSMethod under the matching
 * method name, with void as the expected return. The constructor registers the instance first.
 */
package com.tns.gen.org.altbeacon.beacon;

public class MonitorNotifier implements com.tns.NativeScriptHashCodeProvider, org.altbeacon.beacon.MonitorNotifier  {
	public MonitorNotifier(){
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void didEnterRegion(org.altbeacon.beacon.Region region)  {
		Object[] args = new Object[1];
		args[0] = region;
		com.tns.Runtime.callJSMethod(this, "didEnterRegion", void.class, args);
	}

	public void didExitRegion(org.altbeacon.beacon.Region region)  {
		Object[] args = new Object[1];
		args[0] = region;
		com.tns.Runtime.callJSMethod(this, "didExitRegion", void.class, args);
	}

	public void didDetermineStateForRegion(int state, org.altbeacon.beacon.Region region)  {
		Object[] args = new Object[2];
		// The int state is autoboxed to an Integer so it fits the Object array, and it stays ahead
		// of the region to keep the declared parameter order.
		args[0] = state;
		args[1] = region;
		com.tns.Runtime.callJSMethod(this, "didDetermineStateForRegion", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(Object obj){
		return super.equals(obj);
	}

}
