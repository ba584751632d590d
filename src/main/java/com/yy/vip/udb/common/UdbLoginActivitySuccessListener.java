package com.yy.vip.udb.common;

import android.content.Context;

import java.io.Serializable;

/**
 * Instances travel as Intent extras, so implementations must be serializable to reach
 * UdbLoginActivity.
 */
public interface UdbLoginActivitySuccessListener extends Serializable {

	/**
	 * 
	 * @param context 来源Activity的Context
	 * @return 是否继续Finish UdbLoginActivity
	 */
	boolean loginSuccess(Context context);	
	
}
