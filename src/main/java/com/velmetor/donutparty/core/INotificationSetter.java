/*
 * Schedules a lives-full notification for deltaMs from now, or cancels it.
 */
package com.velmetor.donutparty.core;

public interface INotificationSetter {
	void setLifeFullNotification(long deltaMs); 
	
    void cancelFullLifeNotification(); 

}
