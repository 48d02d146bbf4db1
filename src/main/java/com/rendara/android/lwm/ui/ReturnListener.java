/*
 * Called when a WebPanel page follows a link containing #lmd:return.
 */
package com.rendara.android.lwm.ui;

public interface ReturnListener{
	void onReturn();
	
}
