/*
 * Turns a press and release of the first pointer on an actor into a menu selection reported to its
 * container under an id. touchDown claims the touch unless the container refuses it in onPreTouch,
 * and records where it began; touchUp then tells the optional listener the touch ended and calls
 * onMenuItemSelected. With a positive drag threshold, moving farther than that from the start
 * drops the touch, so the later release selects nothing.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class StandardTouchListener extends InputListener {

	public interface IStandardTouchGetLostListener {
		public void onGotTouch();
		public void onLostTouch(boolean released);
	}
	
	/**
	 * Negative, so by default drag checking is off; setDragTouchOffThresh turns it on only for a
	 * value above zero.
	 */
	public static final float sDefaultDragTouchOffThresh = -1f; 
	
	private int mId;
	private IMenuItemContainer mContainer;
	private IStandardTouchGetLostListener mGetLostListener;
	private boolean mRespectDrag;
	private float mTouchDownX;
	private float mTouchDownY;
	private boolean mHasTouch;
	private float mDragTouchOffThresh;
	
	public StandardTouchListener(IMenuItemContainer container, int id
			, IStandardTouchGetLostListener getLostListener) 
	{
		mContainer = container;
		mId = id;
		mGetLostListener = getLostListener;
		setDragTouchOffThresh(sDefaultDragTouchOffThresh);
	}
	
	public void setDragTouchOffThresh(float threshold) {
		mRespectDrag = threshold > 0;
		mDragTouchOffThresh = Math.abs(threshold);
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		
		// Touch onto this cell
		if (pointer == 0) {
			
			// Proceed unless the container rejects this press
			if (mContainer == null || mContainer.onPreTouch(mId)) {
				
				// Got touch
				mHasTouch = true;
				mTouchDownX = x;
				mTouchDownY = y;
				
				if (mGetLostListener != null) {
					mGetLostListener.onGotTouch();
				}
			}
		}
		
		// Returns true even for other pointers or a refused press, so scene2d keeps sending this
		// listener the drag and up events.
		return true;
	}

	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer) {
		
		// Drag response
		if (mRespectDrag) {
			
			// Primary drag
			if (pointer == 0) {
				
				// Drag distance off thresh?
				if (mHasTouch) {
					
					// Test drag distance
					if (Geometry.Distance(mTouchDownX, mTouchDownY, x, y) > mDragTouchOffThresh) {
						
						// Lost touch
						mHasTouch = false;
						
						if (mGetLostListener != null) {
							mGetLostListener.onLostTouch(false);
						}
					}
				}
			}
		}
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		
		// Had touch?
		if (mHasTouch && pointer == 0) {
			
			// Losing touch
			if (mGetLostListener != null) {
				mGetLostListener.onLostTouch(true);
			}
			
			//!!! Responsibility of parent to decide if pointer is on an
			//    actual selectable item
			if (mContainer != null) {
				mContainer.onMenuItemSelected(mId);
			}
			
			mHasTouch = false;
		}
	}

}
