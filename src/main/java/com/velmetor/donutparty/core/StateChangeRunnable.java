/*
 * Switches the game to a stored target state when run, but only while active, and clears the
 * screen's mSwoopingOut flag whenever it runs while active. Calling skip() suppresses the switch
 * for the next run alone, because the skip flag is cleared at the end of every run. After a
 * switch, the active flag returns to the default state, so with a default of false the runnable
 * fires once and then waits for setActive(true).
 */
package com.velmetor.donutparty.core;

public class StateChangeRunnable implements Runnable
{
	// ================================================================================
	// Constructors
	// ================================================================================
	
	public StateChangeRunnable(DonutParty game, DonutPartyScreen screen, boolean defaultState)
	{
		this.mGame = game;
		this.mScreen = screen;
		// The target is MAIN_MENU until setStateToSwitch changes it.
		this.mStateToSwitch = DonutParty.GameState.MAIN_MENU;

		this.mDefaultState = defaultState;
		this.mActive = defaultState;
	}

	public StateChangeRunnable(DonutParty game, DonutPartyScreen screen)
	{
		this(game, screen, true);
	}

	// ================================================================================
	// Public methods
	// ================================================================================
	
	public final void skip()
	{
		this.mSkip = true;
	}
	
	public final void setDefaultState(boolean val)
	{
		this.mDefaultState = val;
		this.mActive = val;
	}
	
	public final void setStateToSwitch(DonutParty.GameState toSwitch)
	{
		this.mStateToSwitch = toSwitch;
	}
	
	public final void setActive(boolean val)
	{
		this.mActive = val;
	}

	// ================================================================================
	// Implementation of Runnable
	// ================================================================================

	@Override
	public void run() 
	{
		if (this.mActive)
		{
			this.mScreen.mSwoopingOut = false;
	
			if (!this.mSkip)
			{
				this.mGame.setGameState(this.mStateToSwitch);
				this.mActive = this.mDefaultState;
			}
		}

		// Cleared even when inactive, so a skip never outlives one run.
		this.mSkip = false;
	}
	
	// ================================================================================
	// Members
	// ================================================================================
	
	private DonutParty mGame;
	private DonutPartyScreen mScreen;
	private DonutParty.GameState mStateToSwitch;
	
	private boolean mSkip;
	private boolean mActive;
	private boolean mDefaultState;
}
