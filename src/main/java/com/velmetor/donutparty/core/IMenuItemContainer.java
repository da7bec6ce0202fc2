package com.velmetor.donutparty.core;

/**
 * onPreTouch receives the touched item's id. Both methods return whether the event was handled.
 */
public interface IMenuItemContainer {
	boolean onPreTouch(int id); 
	
	boolean onMenuItemSelected(int index); 
}
