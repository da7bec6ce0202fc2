/*
 * Runs the level select screen. It builds a scene2d layout with a city sign, coffee and star
 * tallies, a scrolling three-column grid of level buttons, a transition photo button, and back and
 * settings buttons. load() builds the layout once, and refresh() refills the grid and the skyline
 * images from the journey's city data and any friend-progress data. swoopIn() and swoopOut() run
 * the entry and exit animations, and swoopOut() runs mStateChangeRunnable once the sign's exit
 * animation ends. render() draws the stage, then an optional animated skyline sprite with a
 * swaying top edge, and redraws the nav buttons over it; presses arrive in onMenuItemSelected.
 */
package com.velmetor.donutparty.core;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.velmetor.donutparty.core.DonutParty.GameState;

import java.util.ArrayList;

public class LevelSelectScreen extends DonutPartyScreen implements IMenuItemContainer {

	/// Private member data
	
	// UI
	private static final int sSettingsButtonId = -1;
	/**
	 * Fixed controls use negative ids. Any other id reaches the default branch of
	 * onMenuItemSelected, where it is read as a level index starting at 0.
	 */
	private static final int sBackButtonId	= -2;
	private static final int sHeartButtonId = -3;
	private static final int sSocialOutboxButtonId = -4;
	private static final int sSocialInboxButtonId = -5;
	public static final int sTransitionButtonId = -6;
	
	/**
	 * The size of the grid widget pool built in setupLayout. refresh() calls mGridItems.get(i) for
	 * every level of the city, so a city's level count must stay within this.
	 */
	public static final int sMaxLevels = 30;
	
	/**
	 * Sits in the grid table after the level rows. refresh() shows it with the next city's photo
	 * or a lock image, or hides it.
	 */
	private JigglyButton mTransitionButton;
	private JigglyButton mSettingsButton;
	private Image mSkylineImage;
	/**
	 * Set by refresh() from the city data. swoopIn(), swoopOut() and render() only touch the
	 * animated sprite and its control points when this is true.
	 */
	private boolean mHasAnimatedSkyline;
	private JigglyButton mSocialInbox, mSocialOutbox;
	private Label mLifeTimeLabel;
	private ScrollPane mScrollLevelList;
	/**
	 * The city sign's resting position, taken at the end of setupLayout. swoopIn() drops the sign
	 * onto it.
	 */
	private float mSignSettleX, mSignSettleY;
	/**
	 * Set in load() before setupLayout(), because the layout uses the Y value as the skyline's
	 * bottom padding.
	 */
	private float mSkylineSettleX, mSkylineSettleY;
	
	// Animated skyline stuff
	private Sprite mSkylineAnimatedSprite;
	/**
	 * The sprite's x for the current city. All four Bezier control points use it, so the animated
	 * skyline only moves vertically.
	 */
	private float mSkylineAnimatedX;
	/**
	 * Seconds since the last swoopIn() reset. It gates the show delay and drives the skew sine.
	 */
	private float mTime;
	/**
	 * Opacity of the animated sprite, kept within 0 to 1. mDAlpha is its rate per second, so 3.0
	 * completes a fade in about a third of a second.
	 */
	private float mAlpha;
	/**
	 * Bezier parameter from 0 to 1, advanced at mDMu per second. A rate of 5.0 finishes the move
	 * in 0.2 seconds.
	 */
	private float mMu;
	private float mDMu;	
	/**
	 * Four Bezier control points for the animated sprite's vertical slide. swoopIn() and
	 * swoopOut() set them to opposite start and end heights.
	 */
	private Vector2 mMoveFromPoint,
			mMoveFromPoint2,
			mMoveToTargetPoint,
			mMoveToTargetPoint2;
	private Vector2 mPosition;
	private float mDAlpha;
	/**
	 * The animated skyline is neither moved nor drawn until mTime reaches this many seconds.
	 */
	private float mSkylineShowDelay;
	/**
	 * Amplitude, in world units, of the sway added to the sprite's top corners in render().
	 */
	private float mSkylineSkewAmplitude;
	/**
	 * Scales the sine argument in render(). At 0.95 one full sway takes about 4.2 seconds.
	 */
	private float mSkylineSkewFrequency;
	
	/**
	 * Field initializers run after the superclass constructor returns, so this reads mGame only
	 * after that constructor has run.
	 */
	private Label mCityNameLabel = new Label("CITY NAME", mGame.brownLabelStyleLarge);
	private Label mCoffeeLabel, mStarLabel;
	
	// Resources
	private Texture mGradientTex;
	private Sprite mGradientSprite;
	private SpriteDrawable mGradientSpriteDrawable;
	
	/**
	 * updateLifeCountUI() swaps between these two on the heart button, depending on the life
	 * count.
	 */
	private Texture mHeartTex, mHeartBrokenTex; 
	
	private JigglyButton mHeart;
	
	/**
	 * A fixed pool of sMaxLevels widgets, created once in setupLayout(). refresh() reuses it for
	 * every city and re-adds the first N widgets to the table.
	 */
	private ArrayList<LevelSelectGridItem> mGridItems;	// Actual level button widgets
	
	private Texture mCityNameFrameTex;
	private Sprite mCityNameFrameSprite;
	private SpriteDrawable mCityNameFrameDrawable;
	
	private Texture mYellowStripTex;
	private TextureRegion mYellowStripTexRegion;
	private Sprite mYellowStripSprite;
	private SpriteDrawable mYellowStripSpriteDrawable;
	
	private Texture mYellowRectTex;
	private Sprite mYellowRectSprite;
	private SpriteDrawable mYellowRectSpriteDrawable;
	
	private Texture mCoffeeTex;
	private Image mCoffeeImage;
	
	private Texture mStarTex;
	private Image mStarImage;
	
	// Layout
	private Table mRootTable;		
	private Table mCityNameTable;
	private Table mLevelItemsTable;	
	private Table mLifeTimeTable;
	
	// Nav
	private JigglyButton mBackButton;
	
	// Last viewed city to modulate refresh behavior to actually take user data into account
	private int mLastCityIndexViewed;
	
	
	
	// C'tor
	public LevelSelectScreen( DonutParty game ) {
		
		// The constructor creates the textures it loads from files itself. dispose() releases
		// exactly these; textures fetched through mGame.getTexture in load() and refresh() are not
		// released here.
		super (game, GameState.LEVEL_SELECT_SINGLE );
		
		mCityNameLabel.setAlignment( Align.center );
		
		mCoffeeLabel = new Label("0/0", mGame.brownLabelStyleMedium);
		mCoffeeLabel.setAlignment( Align.center );
		mStarLabel = new Label("0/0", mGame.brownLabelStyleMedium);
		mStarLabel.setAlignment( Align.center );
				
		// Load up resources not in the atlas
		mGradientTex = new Texture(Gdx.files.internal("ui/level_select_back_gradient.png"));
		// Linear filtering keeps the gradient smooth when the root table stretches it to the
		// screen.
		mGradientTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mGradientSprite = new Sprite(mGradientTex);
		mGradientSpriteDrawable = new SpriteDrawable( mGradientSprite );
		
		mHeartTex = new Texture( Gdx.files.internal( "ui/life_heart.png" ) );
		mHeartTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// The heart button shows the life count as text. Pressing it opens the life refill
		// purchase dialog.
		mHeart = new JigglyButton (LevelSelectScreen.sHeartButtonId, new TextureRegion(mHeartTex), this, mGame.whiteLabelStyleMediumBold);
		mHeart.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
		
		mHeartBrokenTex = new Texture( Gdx.files.internal("ui/life_heart_broken.png") );
		mHeartBrokenTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		mCityNameFrameTex = new Texture ( Gdx.files.internal( "ui/level_title_frame.png" ) );
		mCityNameFrameTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mCityNameFrameSprite = new Sprite( mCityNameFrameTex );
		mCityNameFrameDrawable = new SpriteDrawable( mCityNameFrameSprite );

		// This region is shared as the base image of the back and settings buttons. load() later
		// replaces their images with the arrow and gear.
		mYellowStripTex = new Texture ( Gdx.files.internal( "ui/yellow_strip.png" ) );
		mYellowStripTexRegion = new TextureRegion( mYellowStripTex );
		mYellowStripSprite = new Sprite( mYellowStripTexRegion );
		mYellowStripSpriteDrawable = new SpriteDrawable( mYellowStripSprite );
		
		mYellowRectTex = new Texture ( Gdx.files.internal( "ui/yellow_round_rect.png" ) );
		mYellowRectSprite = new Sprite( new TextureRegion( mYellowRectTex ) );
		mYellowRectSpriteDrawable = new SpriteDrawable( mYellowRectSprite );
		
		mCoffeeTex = new Texture ( Gdx.files.internal( "ui/coffee_level_small.png") );
		mCoffeeTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mCoffeeImage = new Image( new TextureRegion( mCoffeeTex ) );
		
		mStarTex = new Texture ( Gdx.files.internal( "ui/star_big.png") );
		mStarTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mStarImage = new Image( new TextureRegion( mStarTex ) );

		
		mBackButton = new JigglyButton(sBackButtonId, mYellowStripTexRegion, this, mGame.whiteLabelStyleMedium);
		mBackButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());

		mSettingsButton = new JigglyButton(sSettingsButtonId, mYellowStripTexRegion, this, mGame.whiteLabelStyleMedium);
		mSettingsButton.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());

		// Both nav buttons are drawn at double scale. Their width and height still set the padding
		// used in setupLayout().
		mSettingsButton.setBaseScale(2.0f);
		mBackButton.setBaseScale(2.0f);
		
		// -1 never matches a real city index, so the first refresh() always fully reconfigures
		// every grid item.
		mLastCityIndexViewed = -1;
		
		mLifeTimeLabel = new Label ( "30:00", mGame.brownLabelStyleMediumBold );
		mLifeTimeLabel.setAlignment( Align.center );
		
		mMoveFromPoint = new Vector2();
		mMoveFromPoint2 = new Vector2();
		mMoveToTargetPoint = new Vector2();
		mMoveToTargetPoint2 = new Vector2();
		mPosition = new Vector2();
		
		// With these values the skyline appears 0.4 s after swoopIn(), and its top sways by 14.4
		// units around a center offset of -7.2.
		mSkylineShowDelay = 0.4f;
		mSkylineSkewAmplitude = 14.4f;
		mSkylineSkewFrequency = 0.95f;	
	}
	
	
	// PUBLIC API
	
	@Override
	public final void load() {
		
		// Builds everything only once; later calls do nothing when mLoaded is already true.
		if (!mLoaded){

			mSkylineImage = new Image( mGame.getTexture("ui/skyline_donut_school.png") );

			// The origin is put at the image's middle, so the 0.8 vertical scale that refresh()
			// applies shrinks it about its center.
			mSkylineImage.setOrigin(
					mSkylineImage.getX() + mSkylineImage.getWidth() / 2.0f,
					mSkylineImage.getY() + mSkylineImage.getHeight() / 2.0f );

			// Both values must be ready before setupLayout() runs. Y is negative, so used as
			// bottom padding it sinks the skyline partly below the bottom row.
			mSkylineSettleX = mBackButton.getWidth() * 1.5f;
			mSkylineSettleY = -153.59999f;
						
			// A placeholder sprite. refresh() swaps in each city's animated texture and resizes
			// it.
			mSkylineAnimatedSprite = new Sprite( mGame.getTexture("ui/skyline_los_angeles_trees.png") );
			
			mSocialInbox = new JigglyButton (LevelSelectScreen.sSocialInboxButtonId, new TextureRegion(mGame.getTexture("ui/social_inbox.png") ), this, mGame.whiteLabelStyleMediumBold);
			mSocialInbox.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
			// Offsets the inbox count text inside the icon. setSocialInboxCount() writes the
			// number shown there.
			mSocialInbox.setTextPadding(15.0f, 0.0f, 0.0f, 17.5f);

			mSocialOutbox = new JigglyButton (LevelSelectScreen.sSocialOutboxButtonId, new TextureRegion(mGame.getTexture("ui/social_outbox.png") ), this, mGame.whiteLabelStyleMedium);
			mSocialOutbox.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
			
			// setupLayout() places the social buttons and the skyline image, so they must exist
			// before this call.
			setupLayout();			
			
			// Load the level grid items
			SnapshotArray<Actor> levelItems = mLevelItemsTable.getChildren();
			// The grid table's children are the 30 level widgets followed by the transition
			// button. Empty cells add no actors, so stopping one short loads only the level
			// widgets.
			for (int i = 0; i < levelItems.size - 1; ++i) {	// Skip the transition button
				LevelSelectGridItem levelGridItem = (LevelSelectGridItem)( levelItems.get(i) );
				levelGridItem.load();			
			}

			mBackButton.setImage( new TextureRegion( mGame.getTexture("ui/back_arrow.png"  ) ) );
			mSettingsButton.setImage( new TextureRegion( mGame.getTexture("ui/settings_gear.png") ) );

			// The superclass load runs last, after the layout and grid items exist.
			super.load();
		}
	}
	
	@Override
	public void swoopIn(){
		
		// The entry animations run only when the screen is not already showing. The scroll restore
		// at the end runs on every call.
		if (!mShowing) {
			
			mGame.maybeRefreshAppRequests();
			
			// Animated skyline stuff
			mTime = 0.0f;
			// The sprite slides up in 0.2 s while fading in over about 0.33 s. Both start only
			// once mTime passes mSkylineShowDelay, because render() skips all skyline work before
			// then.
			mMu = 0.0f;
			mDMu = 5.0f;
			mDAlpha = 3.0f;
			mAlpha = 0.0f;
		
			if ( mHasAnimatedSkyline ){
				
				// The slide starts fully below the screen, at y = -height, and ends at -0.15 ×
				// height, leaving 85% visible. A 400-tall sprite moves from -400 to -60.
				mMoveFromPoint.x = mSkylineAnimatedX;
				mMoveFromPoint.y = -mSkylineAnimatedSprite.getHeight();
				
				mMoveFromPoint2.x = mSkylineAnimatedX;
				mMoveFromPoint2.y = -mSkylineAnimatedSprite.getHeight();
				
				mMoveToTargetPoint.x = mSkylineAnimatedX;
				mMoveToTargetPoint.y = -mSkylineAnimatedSprite.getHeight() * 0.15f;
				
				mMoveToTargetPoint2.x = mSkylineAnimatedX;
				mMoveToTargetPoint2.y =  -mSkylineAnimatedSprite.getHeight() * 0.15f;
			
			}
			
			// The sign is made invisible and placed a third of its height above rest. After 0.15 s
			// it drops into place with an elastic ease over 1.5 s while fading in over 0.3 s.
			mCityNameTable.addAction(
					sequence(
							alpha(0.0f),
							moveTo( mSignSettleX, mSignSettleY + mCityNameTable.getHeight() / 3.0f ),
							delay(0.15f),
							parallel (
									moveTo( mSignSettleX, mSignSettleY, 1.5f, Geometry.gentlerElasticOut ),
									fadeIn( 0.3f, Interpolation.linear )
							)
						)
					);
			
			// The skyline does the same, but rises from half its height below its resting y.
			mSkylineImage.addAction(
					sequence(
							alpha(0.0f),
							moveTo( mSkylineSettleX, mSkylineSettleY - mSkylineImage.getHeight() / 2.0f ),
							delay(0.15f),
							parallel(
									moveTo(mSkylineSettleX, mSkylineSettleY, 1.5f, Geometry.gentlerElasticOut ),
									fadeIn(0.3f, Interpolation.linear)
							)
						)
					);
			
			// The social buttons animate in only when a social data bundle exists, which matches
			// their visibility in setupLayout().
			FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();
			if ( fbBundle != null ){
				mSocialInbox.jiggleIn();
				mSocialOutbox.jiggleIn();
			}
						
			mLifeTimeTable.addAction( fadeIn(0.3f) );
			
			mHeart.jiggleIn();

			mBackButton.jiggleIn();
			
			mSettingsButton.jiggleIn();
			
			mTransitionButton.jiggleIn();

			mShowing = true;
		}

		// Restores the scroll position saved for the last city shown. Before the first refresh()
		// the key is -1.
		mScrollLevelList.setScrollPercentY(mGame.getPrefsHelper().getCityScrollInfo(mLastCityIndexViewed));

	}

	
	// Animate everything out, then fire mStateChangeRunnable
	@Override
	public void swoopOut() {

		// When showing, this saves the scroll position and animates out. Otherwise it runs the
		// state change at once, so callers always get the switch.
		if (mShowing){			

			mGame.getPrefsHelper().setCityScrollInfo(mLastCityIndexViewed, mScrollLevelList.getScrollPercentY());
			
			// While true, onPreTouch() blocks touches and keyDown() ignores repeated BACK presses.
			mSwoopingOut = true;
			
			// Fading stuff
			mDMu = 5.0f;
			// The reverse of swoopIn(): opacity falls from 1 at 3 per second while the sprite
			// slides back down in 0.2 s.
			mDAlpha = -3.0f;
			mAlpha = 1.0f;
			mMu = 0.0f;
			
			if ( mHasAnimatedSkyline ){
			
				// Start and end heights are swapped from swoopIn(), so the sprite sinks from -0.15
				// × height to fully off-screen.
				mMoveFromPoint.x = mSkylineAnimatedX;
				mMoveFromPoint.y = -mSkylineAnimatedSprite.getHeight() * 0.15f;
				
				mMoveFromPoint2.x = mSkylineAnimatedX;
				mMoveFromPoint2.y = -mSkylineAnimatedSprite.getHeight() * 0.15f;

				mMoveToTargetPoint.x = mSkylineAnimatedX;
				mMoveToTargetPoint.y = -mSkylineAnimatedSprite.getHeight();
				
				mMoveToTargetPoint2.x = mSkylineAnimatedX;
				mMoveToTargetPoint2.y = -mSkylineAnimatedSprite.getHeight();
			
			}
			
			// Dismiss any visible dialog
			if (mDialogVisible) {
				// Any open dialog is closed before the screen leaves.
				mGame.hideDialog();
			}
			
			// The sign sinks by its height and fades out over 0.4 s, then moves back up while
			// invisible so its layout position is restored. Only after that does it run
			// mStateChangeRunnable, so the state switch waits for this animation.
			mCityNameTable.addAction(
					sequence(
							alpha(1.0f),
							parallel (
									moveBy( 0f, -mCityNameTable.getHeight(), 0.4f, Geometry.gentleElasticIn ),
									fadeOut( 0.4f, Interpolation.linear )
							),
							Actions.moveBy( 0f, mCityNameTable.getHeight() ),
							Actions.run( mStateChangeRunnable )
					)
			);

			// The skyline rises by its own height while fading, then returns to its position. It
			// triggers nothing, since the sign's sequence owns the state change.
			mSkylineImage.addAction(
					sequence(
							alpha(1.0f),
							parallel( 
									moveBy(0.0f, mSkylineImage.getHeight(), 0.4f, Geometry.gentleElasticIn ),
									fadeOut(0.4f, Interpolation.linear)
							),
							Actions.moveBy( 0f, -mSkylineImage.getHeight() )
						)
					);

			FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();
			if ( fbBundle != null ){
				mSocialInbox.fadeOut();
				mSocialOutbox.fadeOut();
			}
			
			mLifeTimeTable.addAction( fadeOut(0.2f) );
			
			mHeart.fadeOut();
			
			mBackButton.fadeOut();
			
			mSettingsButton.fadeOut();
			
			mTransitionButton.fadeOut();			
			
			mShowing = false;
		}
		else {
			// Nothing is on screen to animate, so the pending state change runs immediately.
			mStateChangeRunnable.run();
		}
	}
	
	// Update the heart
	public final void updateLifeCountUI(){		
		// The heart shows the count as text, with the broken heart image when the count is zero or
		// less.
		String countString = String.format("%d", StaticDataHelper.CurrentLives );
		mHeart.setContent(null, countString );
		mHeart.setImage( new TextureRegion(StaticDataHelper.CurrentLives > 0 ? mHeartTex : mHeartBrokenTex) );
	}
	
	// To show or hide the timer
	public final void showTimerUI( boolean show ){

		// Called before load() builds the table, this does nothing.
		if (mLifeTimeTable != null){
			mLifeTimeTable.setVisible(show);
		}
	}

	// Update the timer UI
	public final void updateLifeTimer( String timeString ){
		// Does nothing before load() creates the label.
		if (mLifeTimeLabel != null){
			mLifeTimeLabel.setText(timeString);
		}
	}
	
	// Refresh the grid and its buttons and values 
    public void refresh( int cityIndex, boolean forceRefresh ) {
    	
    	// Does nothing until load() has built the grid table.
    	if (mLevelItemsTable != null){
    		    	
        	// cityIndex must be a valid position in the journey's city list.
        	CityInfo cityToRender = mGame.getJourney().getCitiesList().get( cityIndex );
        	
        	int numLevels = cityToRender.getNumLevels();
        	
        	int numStars = 0;
        	int totalStars = 0;
        	int numCupsOfCoffee = 0;
        	int totalCupsOfCoffee = 0;
        	
        	String cityName = LanguagesManager.getInstance().getString(cityToRender.getName());
        	// Names longer than 15 characters switch to the medium style. A 16-character name uses
        	// it; a 15-character name stays large.
        	final int cityNameLength = !Utilities.isNullOrEmpty(cityName) ? cityName.length() : 0;
        	if ( cityNameLength > 15 ){
                mCityNameLabel.setStyle( mGame.brownLabelStyleMedium );        		
        	} else {
                mCityNameLabel.setStyle( mGame.brownLabelStyleLarge );        		
        	}
        	mCityNameLabel.setText( cityName );
        	
        	// Latest enabled level, bounced once the grid is rebuilt
        	LevelSelectGridItem latest = null;

        	// Removes every cell and actor from the grid, then rebuilds it from nested row tables
        	// of three pooled widgets.
        	mLevelItemsTable.clear();
        		        	
        	Table rowTable = new Table();        	
        	
        	for ( int i=0; i < numLevels; ++i ){
        		
        		// Get the level state
        		LevelInfo curLevelInfo = cityToRender.getLevelAt(i);
        		
        		// Widget i of the pool always represents level i.
        		LevelSelectGridItem levelGridItem = mGridItems.get(i);
        		
        		// Stars update on every refresh, even when the rest of the widget state below is
        		// left alone.
        		levelGridItem.setStarLevel( curLevelInfo.getNumStars() );
        		
        		// Are we updating the same city, but forcing an update anyway?
        		if ( mLastCityIndexViewed != cityIndex || forceRefresh ){
        		
            		// Reset the bounce and assign the level to the widget
            		levelGridItem.startBounce(false, false );
            		// This block runs only when the city changed or forceRefresh is set. A refresh
            		// of the same city without force keeps each widget's earlier enabled state,
            		// digits and bounce.
            		levelGridItem.setLevelInfo( cityIndex, i );
            	            		
            		// Show the correct digit for the level
            		levelGridItem.setDigitImages( curLevelInfo.getEnabled() );
            		
            		// Show it as unlocked            		
            		if ( curLevelInfo.getEnabled() ){
            			levelGridItem.setEnabled( true );            			
            			// The loop overwrites this, so the highest-indexed enabled level wins.
            			// With levels 0–4 enabled, level 4 bounces; a same-city refresh without
            			// force bounces none.
            			latest = levelGridItem;
            		}            	
            		else { 
            			levelGridItem.setEnabled( false );
            		}
        		}
        		
        		// Tally coffee cups and stars
        		if ( curLevelInfo.getNumStars() > 0 || curLevelInfo.getSkipped() ){
        			// A coffee cup counts for each level with at least one star or marked skipped.
        			// The total counts every level.
        			numCupsOfCoffee++;
        		}
        		totalCupsOfCoffee++;
        		
        		numStars += curLevelInfo.getNumStars();
        		// Each level can give three stars, so a 12-level city totals 36.
        		totalStars += 3;
        		
        		// Assume solitaire, no social data, unless we have evidence otherwise
        		if ( mLastCityIndexViewed != cityIndex || forceRefresh ){

        			// Social frames are reset to NONE first and raised only when matching data is
        			// found below.
        			levelGridItem.setSocialVisibility(SocialFrameVisibilityType.NONE);
        		
	        		FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();
	        		if ( fbBundle != null ){
	        		
	        			boolean isSelf = false;
	        			
	        			// Is it ourselves?
	        			if ( cityIndex == mGame.getJourney().getCurrentCityIndex() && i == mGame.getJourney().getCurrentLevelIndex() ){
	        				
	        				// Show our own picture on the current level
	        				isSelf = true;
	        				
	        				// The player's current city and level show the player's own picture in
	        				// a single frame.
	        				levelGridItem.setSocialVisibility(SocialFrameVisibilityType.SINGLE);
	        				// The picture URL is built from the bundle id and session token,
	        				// requesting a 64×64 square image.
	        				levelGridItem.setSocialImageUrl( "https://graph.facebook.com" + String.format("/%s/picture?type=square&access_token=%s", fbBundle.getId(), fbBundle.getSessionAccessToken() ) +
	        						String.format("&width=%d&height=%d", 64, 64 ) );
	        			
	        			}
	        			
	        			// First, verify the precondition that we have some friend data
	        			if ( mGame.getJourney().getFbFriendList() != null && mGame.getJourney().getFbFriendList().getFriendProgressData() != null && mGame.getJourney().getFbFriendList().getFriendProgressData().getMapData() != null ){

	        				// Maps city index to level index to the list of friend entries
	        				// recorded for that level.
	        				ObjectMap<Integer, ObjectMap<Integer, Array<JsonValue>>> mapData = mGame.getJourney().getFbFriendList().getFriendProgressData().getMapData();
	        				
	        				// Do we have data for this level?
	        				if ( mapData.containsKey(cityIndex) && mapData.get(cityIndex).containsKey(i) && mapData.get(cityIndex).get(i).size > 0 ){

	        					// If it's ourselves, we know it's multi
	        					if ( isSelf ){
	        						// On the player's own level, any friend entry means at least
	        						// two people, so the frame becomes MULTI.
	        						levelGridItem.setSocialVisibility(SocialFrameVisibilityType.MULTI);
	        						
	        					} else {

	        						// Two or more friend entries give MULTI and one gives SINGLE.
	        						// The picture is always the first entry's, with the first
	        						// three characters (the length of "fb_") cut from its id.
	        						levelGridItem.setSocialVisibility(mapData.get(cityIndex).get(i).size > 1 ? SocialFrameVisibilityType.MULTI : SocialFrameVisibilityType.SINGLE);
			        				
			        				String id = mapData.get(cityIndex).get(i).get(0).getString("fbId");
			        				levelGridItem.setSocialImageUrl( "https://graph.facebook.com" + String.format("/%s/picture?type=square&access_token=%s", id.substring( "fb_".length() ), fbBundle.getSessionAccessToken() ) +
			        						String.format("&width=%d&height=%d", 64, 64 ) );
	        					}
	        				}	
	        			}

	        		}
        		}
        		
        		rowTable.add( levelGridItem ).center();
        		
        		// Every third item closes a row. With 7 levels, rows close at i = 2 and i = 5, and
        		// level 6 stays in rowTable for the straggler step below.
        		if ((i+1) % 3 == 0){        			
        			mLevelItemsTable.add(rowTable).center();
        			mLevelItemsTable.row();
        			
        			// Create a new row table for next iteration
        			// Don't add a new row table if we're at the end !
        			if (i < numLevels-1){
        				// After the last item of a full row no fresh table is made, so the
        				// straggler check adds no empty row.
        				rowTable = new Table();
        			}        			
        		}
        	}
        	
        	// Stragglers? A full last row was added in the loop already.
        	if ( numLevels % 3 != 0 ){
        		mLevelItemsTable.add(rowTable).center();
        		mLevelItemsTable.row();
        	}
        	
    		// The transition button goes below the level rows, followed by a spacer row half the
    		// button's height.
    		mLevelItemsTable.add(mTransitionButton).center();
    		mLevelItemsTable.row().height( mTransitionButton.getHeight() / 2.0f );
        	mLevelItemsTable.add();
        	// Marks the table's layout stale so the rebuilt rows are measured again.
        	mLevelItemsTable.invalidate();
        	
        	// Bounce the level the player is currently on.		
        	if ( latest != null ){
        	
        		// Bounces the last enabled level found while reconfiguring.
        		latest.startBounce(true, false);
        	}
        	
        	// The static skyline image path is the city's image path with ".png" appended.
        	mSkylineImage.setDrawable( new TextureRegionDrawable( new TextureRegion( mGame.getTexture( cityToRender.getImageFilePath() + ".png" ) )  ) );

        	// Scaled about the center origin set in load().
        	mSkylineImage.setScaleY( 0.8f );
        	
        	// Read in the animated skyline info
        	if ( !Utilities.isNullOrEmpty( cityToRender.getAnimatedImgFilePath() ) ){

        		// A non-empty animated path turns the animated skyline on for this city.
        		Texture animatedTexture = mGame.getTexture( cityToRender.getAnimatedImgFilePath() );
        		
        		mSkylineAnimatedSprite.setTexture(animatedTexture);
        		// Scale the animated skyline relative to the viewport width
        		float fullScreen = mViewport.getWorldWidth() / 1280.0f;
        		float realImageWidth = animatedTexture.getWidth() / fullScreen;
        		
        		// This simplifies to worldWidth² / (1280 × 512), so it does not depend on the
        		// texture's size. At a world width of 1280 it is 2.5, which makes a 512-wide
        		// texture 1280 wide.
        		float makeItBig = mViewport.getWorldWidth() / ( realImageWidth / ( animatedTexture.getWidth() / 512.0f ) );
        		
        		// Square images are scaled down a bit further
        		if (animatedTexture.getWidth() == animatedTexture.getHeight()){
        			// Square textures get three quarters of that factor, 1.875 at a 1280 world
        			// width.
        			makeItBig *= 0.75f;
        		}
        		
        		mSkylineAnimatedSprite.setSize(
        				animatedTexture.getWidth() * makeItBig,
        				animatedTexture.getHeight() * makeItBig);
        			
        		// The sprite is placed left of the 67.5% mark by width / 1.75. A 1280-wide sprite
        		// in a 1280 world gets 864 − 731.4 ≈ 132.6.
        		mSkylineAnimatedX = mViewport.getWorldWidth() * 0.675f - mSkylineAnimatedSprite.getWidth() / 1.75f;
        		
        		mHasAnimatedSkyline = true;        		
        	}
        	else {
        		
        		mHasAnimatedSkyline = false;        		
        	}
        	
        	// Update the icons
        	mCoffeeLabel.setText( String.format("%d/%d", numCupsOfCoffee, totalCupsOfCoffee ) );
        	// Shows the tallies from the loop, for example "5/12" and "11/36".
        	mStarLabel.setText( String.format("%d/%d", numStars, totalStars));
        	
        	// Show the photo of the next city (or a lock), but only if all levels are done and there are more cities
        	if ( numCupsOfCoffee != totalCupsOfCoffee || cityIndex >= mGame.getJourney().getCitiesList().size() -1 ) {
        		// The button is hidden unless every level has a coffee cup and another city
        		// follows this one.
        		mTransitionButton.setVisible(false);
        	}
        	else if ( mGame.getJourney().getCitiesList().get( cityIndex + 1 ).getEnabled() || numStars >= cityToRender.getMinStars() || cityToRender.getSkipped() ){
        		// The next city's photo shows if that city is enabled, the star minimum is met, or
        		// this city was skipped. Otherwise the lock photo shows, and pressing it offers
        		// the skip purchase in onMenuItemSelected().
        		mTransitionButton.setImage( new TextureRegion( mGame.getCityPhotoTexture( ( cityIndex + 1 ) ) ) );
        		mTransitionButton.setVisible(true);
        	}
        	else {
        		mTransitionButton.setImage( new TextureRegion( mGame.getTexture( "ui/lock_photo.png") ) );        					
        		mTransitionButton.setVisible(true);
        	}

        	// Remember this guy for the next visit...
        	mLastCityIndexViewed = cityIndex;
    	}
    }
	
    @Override
	public void render(float delta) {
        // The stage is advanced and drawn over a white clear. The animated skyline is drawn
        // afterwards, so it appears above the stage.
        mStage.act(delta);        	
        
        Gdx.gl.glClearColor( 1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mStage.draw();

        // If we have an animated background image, we render it here
        if ( mHasAnimatedSkyline ) {
        	
        	// Until mTime reaches the delay, the sprite is neither moved, faded nor drawn.
        	if ( mTime >= mSkylineShowDelay ) {
	        	
	        	// Skew the top edge of the animated skyline
	        	float left = mSkylineAnimatedSprite.getX();
	        	float right = mSkylineAnimatedSprite.getX() + mSkylineAnimatedSprite.getWidth();
	        	float topLeftY = mSkylineAnimatedSprite.getY() + mSkylineAnimatedSprite.getHeight();
	        	float topRightY = mSkylineAnimatedSprite.getY() + mSkylineAnimatedSprite.getHeight();
	
	        	float[] vertices = mSkylineAnimatedSprite.getVertices();
	        				
	        	// offset = (sin(t × 0.95 × π/2) − 0.5) × 14.4, which ranges from −21.6 to 7.2 and
	        	// is −7.2 at t = 0.
	        	float offset = 
	        			(float) (((Math.sin(mTime * mSkylineSkewFrequency * (MathUtils.PI / 2.0f)) - 0.5) * mSkylineSkewAmplitude ));        			
	        	
	        	// Only vertices 2 and 3, the top-left and top-right corners in SpriteBatch's
	        	// layout, are shifted in both x and y. The bottom edge stays put while the top
	        	// sways.
	        	vertices[SpriteBatch.X2] =  left + offset;

	            vertices[SpriteBatch.X3] = right + offset;
	            
	            vertices[SpriteBatch.Y2] = topLeftY + offset;
	            vertices[SpriteBatch.Y3] = topRightY + offset;
	
	    		// Fade the animated skyline in / out as necessary
	    		if ( mDAlpha != 0.0f ){
	    			
	    			// mAlpha is stepped by mDAlpha × delta within 0 to 1. Once it sits at either
	    			// end the rate is zeroed and the fade stops.
	    			mAlpha = Utilities.constrict(mAlpha, mDAlpha * delta, 0.0f, 1.0f);
	    			
	    			if (mAlpha == 0.0f || mAlpha == 1.0f ){
	    				mDAlpha = 0.0f;
	    			}
	    		}
	
	        	if ( mDMu !=  0.0f ){
	        		
	        		// mu only moves forward. At 60 fps each step is about 0.083, so the slide
	        		// takes about 12 frames.
	        		mMu = Utilities.constrict( mMu, mDMu * delta, 0.0f, 1.0f );
	        		
	        		if ( mMu == 1.0f ){
	        			mDMu = 0.0f;
	        		}
	        		
	        		// Evaluates the four-point curve at mu. All control points share one x, so
	        		// only y changes.
	        		Geometry.BezierInterpolate( mPosition, mMoveFromPoint, mMoveFromPoint2, mMoveToTargetPoint, mMoveToTargetPoint2, mMu );        			
	        		mSkylineAnimatedSprite.setPosition(  mPosition.x, mPosition.y );
	        	}
	        	        		
	        	// A separate batch pass is needed because the stage has already finished drawing.
	        	mBatch.begin();
	        		        			
	        	mSkylineAnimatedSprite.draw( mBatch, mAlpha );
	        	
	        	// Draw the nav buttons again on top of the animated skyline, unless a dialog is showing
	        	if ( !mDialogVisible && !mConfirmDialogVisible ){
		        	// The nav buttons are drawn again so the sprite does not cover them. This is
		        	// skipped while a dialog is up, so they never draw over it.
		        	mBackButton.draw( mBatch );
		        	mSettingsButton.draw( mBatch );
	        	}
	        	
	        	mBatch.end();
        	}
        }
        
    	// Advances every frame, including before the show delay, so the delay and the sway both
    	// count from swoopIn().
    	mTime += delta;
	}
	
	@Override
	public void resize(int width, int height) {
		// Let there be layout.
		mStage.getViewport().update(width, height, false);
		mRootTable.validate();
	}
	
	@Override
	public void hide() {}
	
	@Override
	public void pause() {}
	
	@Override
	public void resume() {}
	
	@Override
	public void dispose(){
		// Releases only the textures the constructor created with new.
		mGradientTex.dispose();
		mHeartTex.dispose();
		mHeartBrokenTex.dispose();
		mCityNameFrameTex.dispose();
		mYellowStripTex.dispose();
		mYellowRectTex.dispose();
		mCoffeeTex.dispose();
		mStarTex.dispose();
	}
	
	// Enable/disable the social buttons
	public final void refreshSocial(){
		// Enables both social buttons exactly when a social data bundle exists.
		if (mSocialInbox != null && mSocialOutbox != null){
			
			FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();
    		if ( fbBundle != null ){    		
    			mSocialInbox.setEnabled(true);
    			mSocialOutbox.setEnabled(true);
    		}
    		else {
    			mSocialInbox.setEnabled(false);
    			mSocialOutbox.setEnabled(false);
    		}			
		}
	}
	
	// Set the number of messages in the inbox, and style the action bar item accordingly.
	public final void setSocialInboxCount( int count ){
		if (mSocialInbox != null && mSocialOutbox != null){
			// The count is shown in pink when above zero and in white otherwise.
			mSocialInbox.setContent(null, String.valueOf(count) );			
			mSocialInbox.setTextLabelStyle(  count > 0 ? mGame.pinkLabelStyleMedium : mGame.whiteLabelStyleMedium );			
		}
	}

	// Update the display, say, after a login to show the entry points to social features
	public final void updateSocialEntryPointsUI( boolean loggedIn ){
		if (mSocialInbox != null && mSocialOutbox != null && mSocialInbox != null && mSocialOutbox != null){
			// Shows or hides both social buttons. Called before load(), it does nothing.
			mSocialInbox.setVisible(loggedIn);
			mSocialOutbox.setVisible(loggedIn);			
		}
	}
	

    // PRIVATE MEMBERS
    
    private final void setupLayout() {
            	

        // Table is the root
        mRootTable = new Table();
        // The root fills the stage and has four rows: the top bar, the stats strip, the scrolling
        // grid and the bottom nav row.
        mRootTable.setFillParent(true);

        // Set up the BG
        mRootTable.setBackground( mGradientSpriteDrawable );

        Table rootInnerTable = new Table();
        rootInnerTable.setFillParent(true);
        
        Table topInnerTable = new Table();
        
        // Social UI in top left corner
        Table socialTable = new Table();
        socialTable.add( mSocialInbox ).center();
        socialTable.row();
        socialTable.add( mSocialOutbox ).center();        
        topInnerTable.add(socialTable).top().left();
        
        // The social buttons start visible only when a social data bundle already exists.
        mSocialInbox.setVisible( mGame.getFacebookDataBundle() != null );
        mSocialOutbox.setVisible( mGame.getFacebookDataBundle() != null );
        
        mCityNameTable = new Table();
        mCityNameTable.setBackground( mCityNameFrameDrawable );
        mCityNameTable.add(mCityNameLabel).top().center().fill().expand();
        topInnerTable.add(mCityNameTable).top().center();
                    
        Table lifeTable = new Table();
        
        lifeTable.add (mHeart).center().expand().fill();
        lifeTable.row();
        mLifeTimeTable = new Table();
        mLifeTimeTable.setBackground( mYellowRectSpriteDrawable );
        
        mLifeTimeTable.add( mLifeTimeLabel ).center();
        lifeTable.add( mLifeTimeTable ).center().expand().fill();
        topInnerTable.add( lifeTable ).top().right();
        // The timer stays hidden until showTimerUI(true) is called.
        mLifeTimeTable.setVisible(false);

        rootInnerTable.add( topInnerTable ).center().expand().fillX();
        rootInnerTable.row();

        Table statsTable = new Table();
        statsTable.setBackground( mYellowStripSpriteDrawable );
        // Empty cells at both ends and a 35-unit spacer between the pairs space the coffee and
        // star tallies.
        statsTable.add();
        statsTable.add(mCoffeeImage).height(mCoffeeImage.getHeight() );
        statsTable.add(mCoffeeLabel);
        statsTable.add().padLeft( 35.0f ).padRight( 35.0f );
        // The star icon uses the coffee image's height, so both icons match.
        statsTable.add(mStarImage).height(mCoffeeImage.getHeight());
        statsTable.add(mStarLabel);
        statsTable.add();
        rootInnerTable.add( statsTable ).center().expand().fillX();
        rootInnerTable.row();

        Table levelSelectOuterTable = new Table();
        levelSelectOuterTable.setFillParent( false );

        mLevelItemsTable = new Table ();
        mLevelItemsTable.setFillParent( false );
        
        // Thirty items in rows of three fill ten full rows. refresh() later replaces this flat
        // layout with nested row tables.
        mGridItems = new ArrayList<LevelSelectGridItem>( sMaxLevels );        
        for (int i=0; i < sMaxLevels; ++i){        	
        	mGridItems.add( new LevelSelectGridItem(mGame, i, this, mGame.getSoundPlayer() ));
        	mLevelItemsTable.add( mGridItems.get(i) ).center();
        	
        	if ((i+1) % 3 == 0){
        		mLevelItemsTable.row();
        	}
        }
        
        // Adds a row of empty, transition and empty cells so the button sits in the middle column,
        // then a spacer row half the button's height.
        mLevelItemsTable.row();
        mLevelItemsTable.add();
        
        mTransitionButton = new JigglyButton( LevelSelectScreen.sTransitionButtonId, new TextureRegion( mGame.getTexture("ui/skyline_donut_school_photo.png") ), this, mGame.brownLabelStyleSmall );
        mTransitionButton.setJiggleBehavior( true, true, 0.0f );
        mTransitionButton.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
        mLevelItemsTable.add(mTransitionButton).center();
        mLevelItemsTable.add();
        mLevelItemsTable.row().height( mTransitionButton.getHeight() / 2.0f );
        mLevelItemsTable.add();
        mLevelItemsTable.add();
        mLevelItemsTable.add();        
        
        // Only the grid scrolls; the rows above and below stay fixed.
        mScrollLevelList = new ScrollPane( mLevelItemsTable );
        levelSelectOuterTable.add( mScrollLevelList ).center();        
        rootInnerTable.add( levelSelectOuterTable ).fillX().center();
        rootInnerTable.row();

        Table bottomRow = new Table();
        bottomRow.setFillParent(true);        
        // The back and settings buttons expand to the left and right corners, padded by half their
        // own size, with the skyline between them.
        bottomRow.add (mBackButton).expand().left().bottom().padLeft( mBackButton.getWidth() / 2.0f ).padBottom( mBackButton.getHeight() / 2.0f );
        // mSkylineSettleY is negative, so this padding pushes the skyline below the row's bottom
        // edge.
        bottomRow.add( mSkylineImage ).padBottom(mSkylineSettleY).center().bottom();
        bottomRow.add(mSettingsButton).expand().right().bottom().padRight(mSettingsButton.getWidth() / 2.0f ).padBottom( mSettingsButton.getHeight() / 2.0f );
        mBackButton.toFront();
        rootInnerTable.add(bottomRow).center().bottom().fill();
        
        mRootTable.add(rootInnerTable).center().expand().fill();        
        
        // Add it to the stage        
        mStage.addActor(mRootTable);
        
        // The sign's X centers the frame texture's width on the world width. Its Y is the table's
        // y right after the root is added to the stage.
        mSignSettleX = mViewport.getWorldWidth() / 2.0f - mCityNameFrameTex.getWidth() / 2.0f;
        mSignSettleY = mCityNameTable.getY();
    }

	@Override
	public boolean onMenuItemSelected(int id) {
		
		// Fixed controls set this to true. A level selection reaches the default branch and
		// returns false.
		boolean handledClick = false;
		
		switch (id){
			case LevelSelectScreen.sSettingsButtonId:
				// Prepares the settings dialog with whether a social bundle exists and whether
				// play-games is connected, then switches state.
				mGame.getSettingsDialogContent().prepare(mGame.getFacebookDataBundle() != null, mGame.isPlayGamesConnected() );
				mGame.setGameState(GameState.SETTINGS);
				handledClick = true;
				break;

			case LevelSelectScreen.sBackButtonId:

				// The target state is stored first, because the switch happens when swoopOut()
				// runs mStateChangeRunnable.
				setStateToSwitch(GameState.MAIN_MENU);
				swoopOut();
				
				handledClick = true;
				break;
				
			case LevelSelectScreen.sHeartButtonId:
				
				// Passes the life refill product id to the purchase dialog.
				mGame.tryShowPurchaseDialog("donutpartyliferefill");
				
				handledClick = true;
				
				break;
				
			case LevelSelectScreen.sSocialInboxButtonId:

        		// Without a connection a check-connection dialog appears instead of the social
        		// inbox. The outbox case below works the same way.
        		if ( !mGame.getHttpClientFactory().hasConnection() ){
        			mGame.showCheckConnectionDialog("_SOCIAL");
        		}
        		else {
        			mGame.setGameState(GameState.SOCIAL_INBOX);
        		}
				
        		handledClick = true;
        		
				break;
				
			case LevelSelectScreen.sSocialOutboxButtonId:

        		if ( !mGame.getHttpClientFactory().hasConnection() ){
        			mGame.showCheckConnectionDialog("_SOCIAL");
        		}
        		else {
        			mGame.setGameState(GameState.SOCIAL_OUTBOX);
        		}
				
        		handledClick = true;
        		
				break;
				
			case LevelSelectScreen.sTransitionButtonId:
				
				// Works from StaticDataHelper.CurrentCityIndex, not from the city last passed to
				// refresh().
				CityInfo curCity = mGame.getJourney().getCitiesList().get( StaticDataHelper.CurrentCityIndex );

				int nextIndex = curCity.getIndex() + 1;				
				int curNumStars = 0;
				int numLevelsCompleted = 0;
				
				// Can't transition to beyond last city index
				if ( nextIndex < mGame.getJourney().getCitiesList().size() ) {
					
					for ( int i = 0; i < curCity.getNumLevels(); ++i) {
						LevelInfo curInfo = curCity.getLevelAt(i);
						
						// Completed or skipped levels count toward completion, and stars are
						// summed over every level.
						if ( curInfo.getCompleted() || curInfo.getSkipped() ){
							++numLevelsCompleted;
						}
						
						curNumStars += curInfo.getNumStars();						
					}
					
        			// Insist on all levels in current city being completed
        			if ( numLevelsCompleted == curCity.getNumLevels() ){

        				// Next city locked and not enough stars: offer to skip the city by purchase
        				if ( !mGame.getJourney().getCitiesList().get( nextIndex ).getEnabled() && curNumStars < curCity.getMinStars() && !curCity.getSkipped() ){
        					
        					// Gives the stars still missing. A minimum of 30 with 27 earned needs
        					// 3, which uses the plural format; needing exactly 1 keeps the
        					// singular text.
        					int numNeeded = curCity.getMinStars() - curNumStars;
        					String description = LanguagesManager.getInstance().getString("SkipCityDescriptionSingular");
        					if (numNeeded > 1){
	        					description = String.format(
	        							LanguagesManager.getInstance().getString("SkipCityDescriptionPluralFormat"), numNeeded );
        					}
        					
        					// The description override is set just before the skip-city purchase
        					// dialog opens.
        					mGame.getPurchaseConfirmDialogContent().setOneShotDescriptionOverride(description);
        					mGame.tryShowPurchaseDialog("donutpartyskipcity");
        				}
        				else {       					
        					
        					// Unlock the next city if it isn't yet
    	        			if ( !mGame.getJourney().getCitiesList().get( nextIndex ).getEnabled() ){
    	        				
    	        				// Enables the locked next city, which was reached here through the
    	        				// star minimum or a skipped city.
    	        				mGame.getJourney().enableNextLevel();
    	        			}
    		        				        				
	        				// Moves to the first level of the next city, then swoops out toward
	        				// the city transition.
	        				StaticDataHelper.CurrentCityIndex = nextIndex;
	        				StaticDataHelper.CurrentLevelIndex = 0;
	        				
	        				setStateToSwitch(GameState.CITY_TRANSITION);
	        				swoopOut();	        				
        				}
        			}
				}
				
				handledClick = true;
				
				break;
				
			default: 
				// A level was selected - go to level preamble with this info
				LevelInfo levelInfo = mGame.getJourney().getCitiesList().get(StaticDataHelper.CurrentCityIndex).getLevelAt( id );
				// id is the level index within the current city. The preamble receives the sign
				// label's text as the city name, along with the level's stars and score.
				mGame.getPreambleContent().setLevelInfo( mCityNameLabel.getText().toString(), StaticDataHelper.CurrentCityIndex, id, levelInfo.getNumStars(), levelInfo.getScore(), false, false );			
            	mGame.setGameState( GameState.LEVEL_PREAMBLE );
	            
	            break;
		}
		
		return handledClick;
	}
	
    // Block touches while swooping out or while a dialog is shown
    @Override
    public boolean onPreTouch( int id ){	
    	// Touches are accepted only when not swooping out and neither dialog is visible.
    	return !mSwoopingOut && !mConfirmDialogVisible && !mDialogVisible;
    }
    
	@Override
	public boolean keyDown(int keycode) {
		
		// The superclass gets the key first; BACK is handled here only if it declines.
		boolean handled = super.keyDown(keycode);
		
		if (!handled){
			
			switch(keycode) {				
				// Catches the back key
				case Input.Keys.BACK:
					
					// A second BACK while swooping out leaves the switch to the first one.
					if ( !mSwoopingOut ){
						setStateToSwitch(GameState.MAIN_MENU);
						swoopOut();
					}
        				        				
					// BACK counts as handled even while swooping out, when it starts nothing new.
					handled = true;
					
					break;
			}
		}
		
		return handled;
	}	    
}
