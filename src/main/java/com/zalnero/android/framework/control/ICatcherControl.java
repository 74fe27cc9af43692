/*
 * Contract for controls with a catcher: an on/off flag and the marker symbol used to draw it.
 */
package com.zalnero.android.framework.control;

import com.zalnero.android.core.symbol.MarkerSymbol;

/**
 * 
 * 功能：捕捉接口
 * 
 */
public interface ICatcherControl
{
	public boolean enableCatcher();

	public void setEnableCatcher(boolean b);

	public MarkerSymbol getCatcherSymbol();

	public void setCatcherSymbol(MarkerSymbol symbol);

}
