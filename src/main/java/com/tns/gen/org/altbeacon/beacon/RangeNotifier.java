/*
 * Passes each ranging result, the beacon collection followed by its region, to
 * Runtime.callJSMethod as didRangeBeaconsInRegion. The collection object itself goes into the
 * array, not its elements.
 */
package com.tns.gen.org.altbeacon.beacon;

public class RangeNotifier implements com.tns.NativeScriptHashCodeProvider, org.altbeacon.beacon.RangeNotifier  {
	public RangeNotifier(){
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void didRangeBeaconsInRegion(java.util.Collection<org.altbeacon.beacon.Beacon> beacons, org.altbeacon.beacon.Region region)  {
		Object[] args = new Object[2];
		args[0] = beacons;
		args[1] = region;
		com.tns.Runtime.callJSMethod(this, "didRangeBeaconsInRegion", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(Object obj){
		return super.equals(obj);
	}

}
