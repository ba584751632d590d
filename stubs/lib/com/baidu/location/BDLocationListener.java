// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): what a
// LocationClient tells of each fix.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
