package com.velmetor.donutparty.core;

/**
 * onPreTouch receives the touch x position. Both methods return whether the event was handled.
 */
public interface IMenuItemContainer {
	boolean onPreTouch(int screenX); 
	
	boolean onMenuItemSelected(int index); 
}
