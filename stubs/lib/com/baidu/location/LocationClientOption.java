// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the
// options of a LocationClient. The mode and coordinate type are kept but change nothing here.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		/**
		 * Only this mode is defined here, while the Baidu SDK's LocationMode also has
		 * Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
