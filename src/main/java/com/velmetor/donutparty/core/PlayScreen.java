/*
 * Runs the level play screen: it builds a scene2d HUD (score sign, star meter, moves, goal and
 * order stats, four buttons) over a GameGrid and turns pointer-0 touches into grid taps and
 * swipes. load must run first, because it creates the labels and images that setLayout,
 * setLevelData and the callbacks use. setLevelData then prepares the grid, goals, HUD visibility
 * and one-time powerups for a level; restoreGrid can overwrite grid and order progress from saved
 * state, and fillStateObject writes that state back out. Each render frame updates the grid, lets
 * GoalsManager react to board changes, draws the background and grid with the sprite batch, then
 * draws the stage on top. The IGameplayContainer callbacks (setMovesLeft, updateScore,
 * updateOrder, clearedPiece, gameEnded) refresh HUD widgets and record progress, continue position
 * and achievements.
 */
package com.velmetor.donutparty.core;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

/**
 * Serves two callback roles: as IMenuItemContainer it receives the negative button ids in
 * onMenuItemSelected, and as IGameplayContainer it exposes the HUD, goal and end-of-game hooks
 * used during play.
 */
public class PlayScreen extends DonutPartyScreen
		implements IMenuItemContainer, IGameplayContainer {
	
	public static final int sNumExtraMoves = 6;
	
	/**
	 * Negative ids keep the four HUD buttons apart in onMenuItemSelected's switch; each id is
	 * handed to its JigglyButton when load builds it.
	 */
	private static final int sSettingsButtonId = -1;
	private static final int sBackButtonId = -2;
	private static final int sPlusForksButtonId = -3;
	private static final int sPlusMovesButtonId = -4;
	
	/**
	 * Panic levels chosen by setMovesLeft: SEVERE at 0 to 5 moves left, MILD at 6 to 10, NONE
	 * above that, for unlimited moves, or when the level turns panic off.
	 */
	public static final int PANIC_NONE = 0;
	public static final int PANIC_MILD = 1;
	public static final int PANIC_SEVERE = 2;

	/**
	 * Filled by updateScore with the current points and mMinPoints, so 1500 points against a 3000
	 * minimum reads "1500 / 3000".
	 */
	private static final String sPointGoalLabelFormat =
			"%d / %d";
	private static final String sOrderNumFormat =
			"x %d";
	
	/**
	 * Side of one grid cell in world units, shared statically; the constructor overwrites it with
	 * world width divided by 9.2 (a 720-wide world gives about 78.26), and touchDown divides by it
	 * to find the touched column and row.
	 */
	public static float sGridPixelDimension = 77.83784f;
	
	public static final Color sBrownColor = Color.valueOf("4b2b04FF");
	public static final Color sRedColor = Color.valueOf("991111FF");
	public static final Color sTealColor = Color.valueOf("109c9bFF");
	public static final Color sWhiteColor = Color.valueOf("FFFFFFFF");
	
	// camera
	private OrthographicCamera mCamera;
	
	// grid sprite
	private GameGrid mGrid;
	// goal manager
	private GoalsManager mGoalsManager;
	// grid bounds
	private float mGridTopLeftX;
	/**
	 * Grid corners cached by initGridData after the grid is centred; touchDown tests touches
	 * against these, with y growing upward from the lower-right corner.
	 */
	private float mGridTopLeftY;
	private float mGridLowerRightX;
	private float mGridLowerRightY;
	
	// font for drawing score
	private BitmapFont mScoreFont;
	
	// background sprite
	private Sprite mBGSprite;
	
	// for tracking touches
	private int mTouchX;
	/**
	 * Screen position where the current pointer-0 touch went down, or -1 when none is tracked;
	 * touchDragged measures swipe distance from it.
	 */
	private int mTouchY;
	
	/**
	 * Set by boardChanged and consumed by the next render, which passes it to
	 * GoalsManager.updateGoals and then clears it, so each change is reported to the goals once.
	 */
	private boolean mBoardChanged;
	
	/**
	 * Screen pixels a drag must exceed on one axis before touchDragged treats it as a swipe;
	 * resize sets it to 40.
	 */
	private int mDragThresh;
	
	/**
	 * Last count passed to updateForksRemaining; it decides the fork button image and is written
	 * out by fillStateObject.
	 */
	private int mForksRemaining;
	
	private JigglyButton mButtonSettings;
	private JigglyButton mButtonBack;
	private JigglyButton mButtonPlusForks;
	private JigglyButton mButtonPlusMoves;

	/**
	 * Root of the HUD built by setupLayout; the indentation of the fields below follows how the
	 * tables nest.
	 */
	private Table mRootTable;
		private Table mScoreTable;
			private Sprite mScoreSignSprite;
			private SpriteDrawable mScoreSignSpriteDrawable;
			private Label mScoreLabel;
		private StarMeter mStarMeter;
		private Table mStatsTable;
			private Sprite mStatsFrameSprite;
			private SpriteDrawable mStatsFrameSpriteDrawable;
			private Label mMovesLabel;
			private Label mMovesValueLabel;
			/**
			 * Red and teal copies of the moves count sit in the same Group as the brown one, drawn
			 * over it: the red copy pulses while panicking and the teal copy flashes when extra
			 * moves arrive.
			 */
			private Label mMovesValuePanic;
			private Label mMovesValueRefresh;
			/**
			 * Pulse rings around the moves and goal values; load centres their origins so the
			 * scale actions grow them about their middle.
			 */
			private Image mHudPanicRing;
			private Image mHudScoreRing;
			private Label mHudGoalLabel;
			private Label mHudGoalValueLabel;
			/**
			 * Up to four order icons with "x N" counts, filled and shown by setLevelData for the
			 * first four orders of a level.
			 */
			private Image mHudOrder0;
			private Image mHudOrder1;
			private Image mHudOrder2;
			private Image mHudOrder3;
			private Label mHudOrder0Label;
			private Label mHudOrder1Label;
			private Label mHudOrder2Label;
			private Label mHudOrder3Label;
			
		/**
		 * Current PANIC_* level; setMovesLeft restarts the panic animations only when its newly
		 * computed level differs from this.
		 */
		private int mPanicMode;
			
		/**
		 * Set at the end of setLevelData; until then touches never reach the grid and show skips
		 * the intro card and music change.
		 */
		private boolean mLoadedLevel;

	private int mCityIndex;
	private int mLevelIndex;
	
	public boolean[] getUnfilledLetterColumns() {
		return mGrid.getUnfilledLetterColumnsArray();
	}
	
	public boolean colHasLetter(int col) {
		return mGrid.colHasLetter(col);
	}
	
	// piece types: 1 order item, 3 orange, 4 purple, 5 pink, 6 yellow, 7 blue, 8 green, 9 super
	// flavors: 1 horizontal stripe, 2 vertical stripe, 3 small bomb
	public TextureRegion getTextureRegionForPiece(int pieceType, int pieceFlavor) {
		// Colour types start from the plain donut image, then flavor 1, 2 or 3 swaps in the
		// horizontal stripe, vertical stripe or bomb variant; type 5 with flavor 2, for example,
		// gives the pink vertical-stripe image, and any other flavor keeps the plain one.
		TextureRegion ret = null;
		String path = null;
		switch (pieceType) {
		case 7:
			path = "donuts/donut_blue.png";
			if (pieceFlavor == 1)
				path = "donuts/donut_blue_stripeh.png";
			else if (pieceFlavor == 2)
				path = "donuts/donut_blue_stripev.png";
			else if (pieceFlavor == 3)
				path = "donuts/donut_blue_bomb.png";
			break;
		case 8:
			path = "donuts/donut_green.png";
			if (pieceFlavor == 1)
				path = "donuts/donut_green_stripeh.png";
			else if (pieceFlavor == 2)
				path = "donuts/donut_green_stripev.png";
			else if (pieceFlavor == 3)
				path = "donuts/donut_green_bomb.png";
			break;
		case 3:
			path = "donuts/donut_orange.png";
			if (pieceFlavor == 1)
				path = "donuts/donut_orange_stripeh.png";
			else if (pieceFlavor == 2)
				path = "donuts/donut_orange_stripev.png";
			else if (pieceFlavor == 3)
				path = "donuts/donut_orange_bomb.png";
			break;
		case 5:
			path = "donuts/donut_pink.png";
			if (pieceFlavor == 1)
				path = "donuts/donut_pink_stripeh.png";
			else if (pieceFlavor == 2)
				path = "donuts/donut_pink_stripev.png";
			else if (pieceFlavor == 3)
				path = "donuts/donut_pink_bomb.png";
			break;
		case 4:
			path = "donuts/donut_purple.png";
			if (pieceFlavor == 1)
				path = "donuts/donut_purple_stripeh.png";
			else if (pieceFlavor == 2)
				path = "donuts/donut_purple_stripev.png";
			else if (pieceFlavor == 3)
				path = "donuts/donut_purple_bomb.png";
			break;
		case 6:
			path = "donuts/donut_yellow.png";
			if (pieceFlavor == 1)
				path = "donuts/donut_yellow_stripeh.png";
			else if (pieceFlavor == 2)
				path = "donuts/donut_yellow_stripev.png";
			else if (pieceFlavor == 3)
				path = "donuts/donut_yellow_bomb.png";
			break;
		case 9:
			// The super donut has a single image whatever its flavor.
			path = "donuts/donut_super.png";
			break;
		case 1:
			// Order items share one stripe icon for both stripe flavors and use a bomb icon for
			// flavor 3; any other flavor leaves path null.
			if (pieceFlavor == 1 ||
					pieceFlavor == 2)
				path = "hud/orders_goal_stripe.png";
			else if (pieceFlavor == 3)
				path = "hud/orders_goal_bomb.png";
			break;
		}
		
		// An unlisted type or unmatched order flavor leaves path null, so null is returned;
		// otherwise a new TextureRegion wraps the texture the game returns for that path.
		if (!Utilities.isNullOrEmpty(path))
			ret = new TextureRegion(mGame.getTexture(path));

		return ret;
	}

	/**
	 * Builds the whole HUD table tree from widgets load has already created, reading their sizes,
	 * and adds the root table to the stage; load calls it after creating every label and image it
	 * uses.
	 */
	private final void setupLayout() {

		// Detaching and clearing the root first lets a later call rebuild the HUD without stacking
		// a second copy of the tables on the stage.
		mRootTable.remove();
		
		mRootTable.clear();
		mRootTable.setFillParent(true);
			Table rootInnerTable = new Table();
			rootInnerTable.setFillParent(true);
				Table upperTable = new Table();
					mScoreTable = new Table();
					mScoreTable.setFillParent(false);
					mScoreTable.setBackground(mScoreSignSpriteDrawable);
					mScoreLabel = new Label("0", mGame.tealLabelStyleMedium);
					mScoreTable.add(mScoreLabel).padTop(40.0f).padLeft(10.0f);
					// center | bottom
					mScoreLabel.setAlignment(5);
				// The score sign goes top-left and the star meter with the two purchase buttons
				// top-right, each in a fixed 360 by 224 cell.
				upperTable.add(mScoreTable).size(360.0f, 224.0f).top().left().expand().fill().padRight(72.0f);
						Table upperRightTable = new Table();
						upperRightTable.add(mStarMeter);
					upperRightTable.row();
						Table buttonTable = new Table();
						buttonTable.add(mButtonPlusMoves).center();
						buttonTable.add(mButtonPlusForks).center();
					upperRightTable.add(buttonTable).right();
				upperTable.add(upperRightTable).size(360.0f, 224.0f).top().right().expand().fill();
			rootInnerTable.add(upperTable).top().center().expand().fill();
		rootInnerTable.row();
			// An empty 896-tall spacer row keeps the middle of the screen free for the grid, which
			// the sprite batch draws under the stage.
			rootInnerTable.add().size(1.0f, 896.0f).expand().fill();
		rootInnerTable.row();
				Table lowerTable = new Table();
					mStatsTable = new Table();
					mStatsTable.setFillParent(false);
					mStatsTable.setBackground(mStatsFrameSpriteDrawable);
					Table statsInnerTable = new Table();
						// Row spacing derived from the moves label height, so a 54-unit label
						// gives rows about 40 units apart.
						float rowSep = mMovesLabel.getHeight() / 1.35f;
						Table statsCol1 = new Table();
						statsCol1.add(mMovesLabel).left();
						statsCol1.row().height(rowSep);
						// The three moves labels and the panic ring share one Group so they
						// overlap at one origin instead of being laid out side by side.
						Group movesGroup = new Group();
						movesGroup.addActor(mMovesValueLabel);
						movesGroup.addActor(mMovesValuePanic);
						movesGroup.addActor(mMovesValueRefresh);
						movesGroup.addActor(mHudPanicRing);
						// Shifts the ring down and left by a third of its size so it surrounds the
						// digits rather than starting at their corner.
						mHudPanicRing.moveBy(-mHudPanicRing.getWidth()/3.0f, -mHudPanicRing.getHeight()/3.0f);
						// A Group reports no preferred size, so its height is set by hand for the
						// table row to reserve space for it.
						movesGroup.setHeight(mMovesLabel.getHeight());
						statsCol1.add(movesGroup).left();
						statsCol1.row().height(rowSep);
						statsCol1.add(mHudGoalLabel).left();
						statsCol1.row().height(rowSep);
						Group scoreGroup = new Group();
						scoreGroup.addActor(mHudGoalValueLabel);
						scoreGroup.addActor(mHudScoreRing);
						mHudScoreRing.moveBy(-mHudScoreRing.getWidth()/3.0f, -mHudScoreRing.getHeight()/3.0f);
						scoreGroup.setHeight(mHudGoalValueLabel.getHeight());
						statsCol1.add(scoreGroup).left();		
					statsInnerTable.add(statsCol1).expand().fill().center();
					
					// Negative top padding pulls the second row of order icons up by 5% of the
					// icon height, about -4 for an 80-unit icon.
					float orderPad = -mHudOrder0.getHeight() * 0.05f;
						Table statsCol2 = new Table();
								Table ordersTable = new Table();
									Table ordersCol1 = new Table();
									ordersCol1.add(mHudOrder0).size(mHudOrder0.getWidth(), mHudOrder0.getHeight()).left();
									ordersCol1.add(mHudOrder0Label).left();
									ordersCol1.row();
									ordersCol1.add(mHudOrder1).size(mHudOrder1.getWidth(), mHudOrder1.getHeight()).left().padTop(orderPad);
									ordersCol1.add(mHudOrder1Label).left().padTop(orderPad);
									Table ordersCol2 = new Table();
									ordersCol2.add(mHudOrder2).size(mHudOrder2.getWidth(), mHudOrder2.getHeight()).left();
									ordersCol2.add(mHudOrder2Label).left();
									ordersCol2.row();
									ordersCol2.add(mHudOrder3).size(mHudOrder3.getWidth(), mHudOrder3.getHeight()).left().padTop(orderPad);
									ordersCol2.add(mHudOrder3Label).left().padTop(orderPad);
						ordersTable.add(ordersCol1).left();
						ordersTable.add(ordersCol2).left();
						statsCol2.add(ordersTable).left();
					statsInnerTable.add(statsCol2).expand().fill().center();
						
				// Inner stats area is fixed at 504 by about 185.6 inside the frame background.
				mStatsTable.add(statsInnerTable).width(504.0f).height(185.59999f).center().expand().fill();
			mStatsTable.row();
					lowerTable.add(mButtonBack).bottom().left();
					// The stats frame gets a fixed 576 by 236.8 cell, and the -15 padding lets it
					// overlap the back and settings buttons on either side.
					lowerTable.add(mStatsTable).center().size(576.0f, 236.8f).pad(-15.0f).expand().fill();
					lowerTable.add(mButtonSettings).bottom().right();
			rootInnerTable.add(lowerTable).bottom().center().fill().expand();
		mRootTable.add(rootInnerTable).expand().fill();
		// Adds the rebuilt root back to the stage after the remove at the start of this method.
		mStage.addActor(mRootTable);
	}
	
	// ctor
	public PlayScreen(DonutParty game) {
		// Builds the grid, goals manager, camera, score font, star meter and background sprite;
		// the HUD widgets are made later in load.
		super(game, DonutParty.GameState.PLAYING);
		// Uses the viewport set up by the superclass constructor, so it has to follow the super
		// call.
		sGridPixelDimension = mViewport.getWorldWidth() / 9.2f;
		mGame = game;

		mGrid = new GameGrid(mGame, this, mGame.getSoundPlayer());
		mGoalsManager = new GoalsManager(this);
		// Fixed 720 by 1280 camera for the sprite batch and for mapping touches to world units;
		// resize replaces its size with the world size in portrait.
		mCamera = new OrthographicCamera(720, 1280);
		mScoreFont = new BitmapFont(false);
		mScoreFont.setColor(sTealColor);
		mScoreFont.getData().setScale(2.0f);

		mStarMeter = new StarMeter(mGame);

		mBGSprite = new Sprite();

		// initialize touch pos
		mTouchX = -1;
		mTouchY = -1;
		// Created empty here; setupLayout fills it once load has made the widgets.
		mRootTable = new Table();

		mStateChangeRunnable.setDefaultState(false);
	}
	
	/**
	 * Timer and task used to auto-hide the HUD card after 2 seconds; callers clear the timer
	 * before scheduling so at most one hide is pending.
	 */
	private Timer mHudCardHideTimer = new Timer();
	private Timer.Task mHideHudCardTask = new Timer.Task() {

		@Override
		public void run() {
			// The card may already have been dismissed by a tap in touchDown, so the flag check
			// keeps it from being hidden twice.
			if (mHudCardVisible) {
				mGame.getHudCard().hide();
				mHudCardVisible = false;
			}
		}
		
	};
	
	@Override
	public void load() {
		// Runs its body only while mLoaded is false, and calls super.load() last, after the layout
		// exists.
		if (!mLoaded) {
			mStarMeter.loadTextures();
			
			
			// Buttons are built once and reused on later loads, while the sprites, labels and
			// images below are recreated every time this body runs.
			if (mButtonBack == null) {
				mButtonBack = new JigglyButton(sBackButtonId,
						new TextureRegion(mGame.getTexture("ui/back_arrow.png")),
						this, mGame.whiteLabelStyleMedium);
				mButtonBack.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
				
				mButtonPlusMoves = new JigglyButton(sPlusMovesButtonId,
						new TextureRegion(mGame.getTexture("hud/button_purchase_moves.png")),
						this, mGame.whiteLabelStyleMedium);
				mButtonPlusMoves.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
				
				mButtonPlusForks = new JigglyButton(sPlusForksButtonId,
						new TextureRegion(mGame.getTexture("hud/button_purchase_forks.png")),
						this, mGame.whiteLabelStyleMedium);
				mButtonPlusForks.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
				
				mButtonSettings = new JigglyButton(sSettingsButtonId,
						new TextureRegion(mGame.getTexture("ui/settings_gear.png")),
						this, mGame.whiteLabelStyleMedium);
				mButtonSettings.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
			}
			
			// Both purchase buttons jiggle, with the forks button's phase offset by 0.25 from the
			// moves button so they do not move in step.
			mButtonPlusMoves.setJiggleBehavior(true, true, 0.0f);
			mButtonPlusForks.setJiggleBehavior(true, true, 0.25f);
			mScoreSignSprite = new Sprite(
					new TextureRegion(mGame.getTexture("hud/play_score_sign.png")));
			mScoreSignSpriteDrawable = new SpriteDrawable(mScoreSignSprite);
			
			mStatsFrameSprite = new Sprite(
					new TextureRegion(mGame.getTexture("hud/play_section_frame.png")));
			mStatsFrameSpriteDrawable = new SpriteDrawable(mStatsFrameSprite);

			setBackgroundTex("backgrounds/skyline_donut_school_bg.png");
			
			mGrid.load();
			
			// Ring origins are centred so scale actions grow them about the middle, and touch is
			// disabled so the rings never catch taps meant for the grid.
			mHudPanicRing = new Image(new TextureRegion(mGame.getTexture("hud/effect_red_pulse.png")));
			mHudPanicRing.setOrigin(mHudPanicRing.getWidth() / 2.0f, mHudPanicRing.getHeight() / 2.0f);
			mHudPanicRing.setTouchable(Touchable.disabled);
			mHudScoreRing = new Image(new TextureRegion(mGame.getTexture("hud/effect_teal_pulse.png")));
			mHudScoreRing.setOrigin(mHudScoreRing.getWidth() / 2.0f, mHudScoreRing.getHeight() / 2.0f);
			mHudScoreRing.setTouchable(Touchable.disabled);
			// Labels start with placeholder text; setLevelData and the update callbacks replace it
			// for each level.
			mMovesLabel = new Label(LanguagesManager.getInstance().getString("Moves"), mGame.tealLabelStyleMedium);
			mMovesValueLabel = new Label("0", mGame.brownLabelStyleMedium);
			mMovesValuePanic = new Label("0", mGame.redLabelStyleMedium);
			mMovesValueRefresh = new Label("0", mGame.tealLabelStyleMedium);
			mHudGoalLabel = new Label(LanguagesManager.getInstance().getString("Goal"), mGame.tealLabelStyleMedium);
			mHudGoalValueLabel = new Label(String.format(sPointGoalLabelFormat, 0, 0), mGame.brownLabelStyleMedium);
			mHudOrder0 = new Image(new TextureRegion(mGame.getTexture("hud/orders_goal_stripe.png")));
			mHudOrder1 = new Image(new TextureRegion(mGame.getTexture("hud/orders_goal_stripe.png")));
			mHudOrder2 = new Image(new TextureRegion(mGame.getTexture("hud/orders_goal_stripe.png")));
			mHudOrder3 = new Image(new TextureRegion(mGame.getTexture("hud/orders_goal_stripe.png")));
			mHudOrder0.setOrigin(mHudOrder0.getWidth() / 2.0f, mHudOrder0.getHeight() / 2.0f);
			mHudOrder1.setOrigin(mHudOrder1.getWidth() / 2.0f, mHudOrder1.getHeight() / 2.0f);
			mHudOrder2.setOrigin(mHudOrder2.getWidth() / 2.0f, mHudOrder2.getHeight() / 2.0f);
			mHudOrder3.setOrigin(mHudOrder3.getWidth() / 2.0f, mHudOrder3.getHeight() / 2.0f);
			// Order counts start as 0 to 3 only as placeholders; setLevelData writes each order's
			// target.
			mHudOrder0Label = new Label(String.format(sOrderNumFormat, 0), mGame.brownLabelStyleMedium);
			mHudOrder1Label = new Label(String.format(sOrderNumFormat, 1), mGame.brownLabelStyleMedium);
			mHudOrder2Label = new Label(String.format(sOrderNumFormat, 2), mGame.brownLabelStyleMedium);
			mHudOrder3Label = new Label(String.format(sOrderNumFormat, 3), mGame.brownLabelStyleMedium);
			// left
			mHudOrder0Label.setAlignment(Align.left);
			mHudOrder1Label.setAlignment(Align.left);
			mHudOrder2Label.setAlignment(Align.left);
			mHudOrder3Label.setAlignment(Align.left);
			
			// Layout must come after all widget creation above, since it reads their widths and
			// heights.
			setupLayout();
			
			super.load();
		}
	}
	
	@Override
	public void swoopIn() {
		// Each panel is made transparent and shifted half its size off its layout spot, then after
		// 0.25 s slides back with an elastic ease over 1.5 s while fading in over 0.3 s. The two
		// moves cancel, so it ends where the layout placed it; mShowing keeps a repeated call from
		// stacking offsets.
		if (!mShowing) {
			mButtonPlusMoves.jiggleIn();
			mButtonPlusForks.jiggleIn();
			mButtonBack.jiggleIn();
			mButtonSettings.jiggleIn();
			
			mScoreTable.addAction(sequence(alpha(0.0f), moveBy(-mScoreTable.getWidth()/2.0f, 0.0f),
					delay(0.25f),
					parallel(moveBy(mScoreTable.getWidth()/2.0f, 0.0f, 1.5f, Geometry.gentlerElasticOut),
							fadeIn(0.3f, Interpolation.linear))));
			mStarMeter.addAction(sequence(alpha(0.0f), moveBy(0.0f, mStarMeter.getHeight()/2.0f),
					delay(0.25f),
					parallel(moveBy(0.0f, -mStarMeter.getHeight()/2.0f, 1.5f, Geometry.gentlerElasticOut),
							fadeIn(0.3f, Interpolation.linear))));
			mStatsTable.addAction(sequence(alpha(0.0f), moveBy(0.0f, -mStatsTable.getHeight()/2.0f),
					delay(0.25f),
					parallel(moveBy(0.0f, mStatsTable.getHeight()/2.0f, 1.5f, Geometry.gentlerElasticOut),
							fadeIn(0.3f, Interpolation.linear))));
			
			mShowing = true;
		}
	}
	
	@Override
	public void swoopOut() {
		// Panels slide a full size off-screen in 0.4 s while fading, then jump back invisibly so
		// the next swoopIn starts from the layout spot. The state-change runnable is chained onto
		// the stats table's sequence, so it runs only after that slide has ended.
		if (mShowing) {
			mButtonPlusMoves.fadeOut();
			mButtonPlusForks.fadeOut();
			mButtonBack.fadeOut();
			mButtonSettings.fadeOut();
			
			mScoreTable.addAction(sequence(alpha(1.0f), parallel(moveBy(-mScoreTable.getWidth(), 0.0f, 0.4f, Geometry.gentleSwingIn),
					fadeOut(0.4f, Interpolation.linear)), moveBy(mScoreTable.getWidth(), 0.0f)));
			mStarMeter.addAction(sequence(alpha(1.0f), parallel(moveBy(0.0f, mStarMeter.getHeight(), 0.4f, Geometry.gentleSwingIn),
					fadeOut(0.4f, Interpolation.linear)), moveBy(0.0f, -mStarMeter.getHeight())));
			mStatsTable.addAction(sequence(alpha(1.0f), parallel(moveBy(0.0f, -mStatsTable.getHeight(), 0.4f, Geometry.gentleSwingIn),
					fadeOut(0.4f, Interpolation.linear)), moveBy(0.0f, mStatsTable.getHeight()),
					Actions.run(mStateChangeRunnable)));
			
			mShowing = false;
		}
	}

	// set level data
	public void setLevelData(int cityIndex, int levelIndex, Level levelData) {

		// Indices are kept both here and in StaticDataHelper; gameEnded and getNextLevelIndex read
		// the static copies.
		mCityIndex = cityIndex;
		mLevelIndex = levelIndex;
		StaticDataHelper.CurrentCityIndex = cityIndex;
		StaticDataHelper.CurrentLevelIndex = levelIndex;

		// initialize grid
		this.initGridData(
				levelData.LevelGrid.Width,
				levelData.LevelGrid.Height,
				levelData.LevelGrid.GridObjectsArray,
				levelData.LevelGrid.GridObjectsArray.length,
				cityIndex == 1 ? "backgrounds/skyline_san_diego_bg.png" : levelData.LevelMeta.BackgroundImagePath,
				levelData.LevelMeta.DoFinalExplosions);

		// initialize goals
		if (levelData.LevelGoals != null) {
			// Only levels with a goals section reset the moves, goal and order widgets; inside,
			// goal data is set up before the HUD so later calls read the new goals.
			this.initGoalData(
					cityIndex,
					levelIndex,
					levelData.LevelMeta.Score,
					levelData.LevelGoals.MovesAllowed,
					levelData.LevelGoals.MustCompleteAll);

			mMovesLabel.setVisible(true);
			mMovesValueLabel.setVisible(true);
			mMovesValuePanic.setVisible(false);
			mMovesValueRefresh.setVisible(false);
			mHudPanicRing.setVisible(false);
			mHudScoreRing.setVisible(false);
			
			mPanicMode = PANIC_NONE;
			mDoMovesPanic = levelData.LevelMeta.DoMovesPanic;
			// setMovesLeft runs after mPanicMode and mDoMovesPanic are set for this level, so the
			// panic level it computes starts from NONE.
			setMovesLeft(levelData.LevelGoals.MovesAllowed);
			
			// Starts each level with no forks, which also puts the plain purchase image on the
			// fork button.
			this.updateForksRemaining(0);
			
			// With a points goal the star meter is fully opaque, gets the three thresholds and
			// restarts at 0; without one it is drawn at half alpha and the goal row is hidden.
			if (levelData.LevelGoals.Points != null) {
				mGoalsManager.setPointsGoal(levelData.LevelGoals.Points.MinPoints,
						levelData.LevelGoals.Points.MidPoints,
						levelData.LevelGoals.Points.MaxPoints,
						levelData.LevelGoals.Points.MustClearSprinkles);
				mStarMeter.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				mStarMeter.setPointThresholds(levelData.LevelGoals.Points.MinPoints,
						levelData.LevelGoals.Points.MidPoints,
						levelData.LevelGoals.Points.MaxPoints);
				mStarMeter.setPoints(0L);
				mStarMeter.reset();
				mHudGoalLabel.setVisible(true);
				mHudGoalValueLabel.setVisible(true);
				// mMinPoints must be set before updateScore(0) so the goal label reads "0 / min"
				// for this level.
				mMinPoints = levelData.LevelGoals.Points.MinPoints;
				updateScore(0);
			}
			else {
				mStarMeter.setColor(1.0f, 1.0f, 1.0f, 0.5f);
				mHudGoalLabel.setVisible(false);
				mHudGoalValueLabel.setVisible(false);
			}
			
			// All four order slots are hidden first so a level with fewer orders does not show
			// icons left from the previous one.
			mHudOrder0.setVisible(false);
			mHudOrder0Label.setVisible(false);
			mHudOrder1.setVisible(false);
			mHudOrder1Label.setVisible(false);
			mHudOrder2.setVisible(false);
			mHudOrder2Label.setVisible(false);
			mHudOrder3.setVisible(false);
			mHudOrder3Label.setVisible(false);
			
			if (levelData.LevelGoals.Orders != null) {
				// Only the first four orders get a HUD slot, but every order in the array is
				// registered with the goals manager.
				for (int i=0; i<levelData.LevelGoals.Orders.length; i++) {
					OrderGoalDesc orderGoalDesc = levelData.LevelGoals.Orders[i];
					
					if (i == 0) {
						mHudOrder0.setVisible(true);
						mHudOrder0.setDrawable(new TextureRegionDrawable(
								getTextureRegionForPiece(orderGoalDesc.PieceType, orderGoalDesc.PieceFlavor)));
						mHudOrder0Label.setVisible(true);
						mHudOrder0Label.setText(String.format(sOrderNumFormat, orderGoalDesc.TargetNumber));
					}
					else if (i == 1) {
						mHudOrder1.setVisible(true);
						mHudOrder1.setDrawable(new TextureRegionDrawable(
								getTextureRegionForPiece(orderGoalDesc.PieceType, orderGoalDesc.PieceFlavor)));
						mHudOrder1Label.setVisible(true);
						mHudOrder1Label.setText(String.format(sOrderNumFormat, orderGoalDesc.TargetNumber));
					}
					else if (i == 2) {
						mHudOrder2.setVisible(true);
						mHudOrder2.setDrawable(new TextureRegionDrawable(
								getTextureRegionForPiece(orderGoalDesc.PieceType, orderGoalDesc.PieceFlavor)));
						mHudOrder2Label.setVisible(true);
						mHudOrder2Label.setText(String.format(sOrderNumFormat, orderGoalDesc.TargetNumber));
					}
					else if (i == 3) {
						mHudOrder3.setVisible(true);
						mHudOrder3.setDrawable(new TextureRegionDrawable(
								getTextureRegionForPiece(orderGoalDesc.PieceType, orderGoalDesc.PieceFlavor)));
						mHudOrder3Label.setVisible(true);
						mHudOrder3Label.setText(String.format(sOrderNumFormat, orderGoalDesc.TargetNumber));
					}
					
					mGoalsManager.addOrderGoal(orderGoalDesc.PieceType, orderGoalDesc.PieceFlavor,
							orderGoalDesc.TargetNumber);
					// Order goals need the grid to record which pieces were cleared; render clears
					// that record each frame after the goals have read it.
					mGrid.setTrackLastClearedPieces(true);
				}
			}
			// A word goal also tells the grid how far from a letter's column letters may drop and
			// how many can be on the board at once.
			if (levelData.LevelGoals.Word != null) {
				mGoalsManager.setWordGoal(levelData.LevelGoals.Word.Word,
						levelData.LevelGoals.Word.LetterColumnDropRadius,
						levelData.LevelGoals.Word.MaxLettersOnBoard);
				mGrid.setWordDropInfo(levelData.LevelGoals.Word.LetterColumnDropRadius,
						levelData.LevelGoals.Word.MaxLettersOnBoard);
			}
		}

		// conclude init
		mMovesValuePanic.clearActions();
		mPanicMode = PANIC_NONE;
		mDoMovesPanic = levelData.LevelMeta.DoMovesPanic;
		// Purchased powerups stored per level id are handed to the grid once and then set to zero,
		// so replaying the level does not grant them again.
		LevelInfo levelInfo = mGame.getJourney().getCitiesList().get(cityIndex).getLevelAt(levelIndex);
		// 128: super powerups, 16: combo powerups
		if (mGame.getIabMgr().getNumSuperPowerups(levelInfo.getUniqueId()) > 0)
			this.receivePowerups(GameGrid.POWERUP_SUPERNOVA,
					mGame.getIabMgr().getNumSuperPowerups(levelInfo.getUniqueId()));
		if (mGame.getIabMgr().getNumComboPowerups(levelInfo.getUniqueId()) > 0)
			this.receivePowerups(GameGrid.POWERUP_BOMB_PACK,
					mGame.getIabMgr().getNumComboPowerups(levelInfo.getUniqueId()));
		mGame.getIabMgr().setNumComboPowerups(levelInfo.getUniqueId(), 0);
		mGame.getIabMgr().setNumSuperPowerups(levelInfo.getUniqueId(), 0);
		
		// The intro card text comes from a language resource; for the score-and-moves key it is
		// formatted with the minimum points and moves allowed, such as 3000 and 25. The card
		// appears on the next show.
		if (levelData.LevelMeta.InitHudCardTextRsrc != null) {
			String cardText = LanguagesManager.getInstance().getString(
					levelData.LevelMeta.InitHudCardTextRsrc);
			if (levelData.LevelMeta.InitHudCardTextRsrc.equalsIgnoreCase("HudCardScoreNMovesFormat")
					&& levelData.LevelGoals.Points != null) {
				cardText = String.format(cardText,
						levelData.LevelGoals.Points.MinPoints,
						levelData.LevelGoals.MovesAllowed);
			}
			mGame.getHudCard().setContent(
					Utilities.isNullOrEmpty(levelData.LevelMeta.InitHudCardImagePath) ?
							null : mGame.getTexture(levelData.LevelMeta.InitHudCardImagePath),
					cardText);
			
			mShowInitialHudCardOnShow = true;
			mAutoDismissInitialHudCard = levelData.LevelMeta.AutoDismissHudCard;
		}
		
		// A games-services connection also turns on cleared-piece tracking, even for levels
		// without orders.
		if (mGame.isPlayGamesConnected())
			mGrid.setTrackLastClearedPieces(true);

		// Per-level counters for cleared-piece achievements, reported by
		// maybeGrantAndResetClearedPiecesAchievements.
		mBluesClearedThisRound = 0;
		mStripesClearedThisRound = 0;
		mSmallBombsClearedThisRound = 0;
		mSuperBombsClearedThisRound = 0;
		
		mLoadedLevel = true;
	}

	private boolean mDoMovesPanic;
	
	private boolean mShowInitialHudCardOnShow;
	private boolean mAutoDismissInitialHudCard;
	
	private int mBluesClearedThisRound;
	private int mStripesClearedThisRound;
	private int mSmallBombsClearedThisRound;
	private int mSuperBombsClearedThisRound;
	
	/**
	 * Loads saved grid and goal progress over a level already set up by setLevelData, whose order
	 * goals it reads. Each saved order value becomes a remaining count, target minus saved value:
	 * target 20 with 5 saved gives 15, and a slot with no order goal gives 0.
	 */
	public final void restoreGrid(GridObjectInfo[] gridInfos,
			int w,
			int h,
			int movesTaken,
			int bonusMoves,
			int forksRemaining,
			boolean winPending,
			boolean winPendingVictory,
			long points,
			int order0,
			int order1,
			int order2,
			int order3,
			int bluesCleared,
			int stripesCleared,
			int smallBombsCleared,
			int supersCleared) {
		
		OrderGoal orderGoal0 = mGoalsManager.getOrderGoal(0);
		OrderGoal orderGoal1 = mGoalsManager.getOrderGoal(1);
		OrderGoal orderGoal2 = mGoalsManager.getOrderGoal(2);
		OrderGoal orderGoal3 = mGoalsManager.getOrderGoal(3);

		int order0left = 0;
		int order1left = 0;
		int order2left = 0;
		int order3left = 0;

		if (orderGoal0 != null)
			order0left = orderGoal0.getTargetNumber() - order0;
		if (orderGoal1 != null)
			order1left = orderGoal1.getTargetNumber() - order1;
		if (orderGoal2 != null)
			order2left = orderGoal2.getTargetNumber() - order2;
		if (orderGoal3 != null)
			order3left = orderGoal3.getTargetNumber() - order3;

		mGrid.restoreGrid(gridInfos, w, h, movesTaken,
				bonusMoves,
				forksRemaining,
				winPending,
				winPendingVictory,
				points,
				order0left,
				order1left,
				order2left,
				order3left);
		// Border textures are reassigned because the grid's cells were just rebuilt from the saved
		// data.
		mGrid.assignBorderTextures();
		mGoalsManager.orderGoalNumbers(order0left,
				order1left,
				order2left,
				order3left);
		
		mBluesClearedThisRound = bluesCleared;
		mStripesClearedThisRound = stripesCleared;
		mSmallBombsClearedThisRound = smallBombsCleared;
		mSuperBombsClearedThisRound = supersCleared;
		
		// The player is resuming, so the level's intro card is not shown on the next show.
		mShowInitialHudCardOnShow = false;
	}

	// 0x100: refresh moves, 0x200: keep playing
	public final void receivePowerups(int powerupFlavor, int number) {
		// The grid applies the powerup first, then the HUD reacts to each flag bit, so a call with
		// several bits set triggers every matching effect.
		mGrid.receivePowerups(powerupFlavor, number);
		
		if ((powerupFlavor & GameGrid.POWERUP_EXTRA_MOVES) != 0) {
			mMovesValueRefresh.setVisible(true);
			mMovesValueRefresh.clearActions();
			// The teal moves count flashes three times, each time fading in over 0.3 s then fading
			// out while growing to double size.
			mMovesValueRefresh.addAction(Actions.repeat(3, Actions.sequence(
					Actions.scaleTo(1.0f, 1.0f), Actions.fadeIn(0.3f),
					Actions.parallel(Actions.fadeOut(0.3f), Actions.scaleTo(2.0f, 2.0f, 0.3f)))));
		}
		if ((powerupFlavor & GameGrid.POWERUP_KEEP_PLAYING) != 0) {
			mGoalsManager.keepPlaying();
		}
	}
	
	// initialize grid
	private final void initGridData(int width, int height,
			GridObjectInfo[] objects,
			int objectsLen,
			String backgroundImagePath,
			boolean doPlayBombAtEnd) {

		// Resets and fills the grid for a new level, centres it in the world, then caches its
		// corners for touch hit tests.
		mBoardChanged = false;
		mGrid.reset();
		mGrid.initialize(width, height,
				objects,
				objectsLen,
				doPlayBombAtEnd);
		// Corners are read only after centring, because touchDown compares touches against these
		// cached values.
		mGrid.center(mViewport.getWorldWidth(), mViewport.getWorldHeight());
		mGrid.assignBorderTextures();
		mGridTopLeftX = mGrid.getTopLeftX();
		mGridTopLeftY = mGrid.getTopLeftY();
		mGridLowerRightX = mGrid.getLowerRightX();
		mGridLowerRightY = mGrid.getLowerRightY();

		mGrid.initialPopulate(true, true, -1);
		setBackgroundTex(backgroundImagePath);
	}

	// init goals
	private final void initGoalData(int worldIndex, int levelIndex,
			long scoreToBeat,
			int movesAllowed,
			boolean winRequiresCompleteOrders) {
		mGoalsManager.reset();
		mGoalsManager.initialize(worldIndex, levelIndex, scoreToBeat, movesAllowed,
				winRequiresCompleteOrders);
	}
	
	/**
	 * A null target is ignored. Without a points goal, min, mid and max points are stored as 0.
	 */
	public final void fillStateObject(GamePlayStateInfo stateObj) {
		if (stateObj != null) {
			stateObj.setForksRemaining(mForksRemaining);
			stateObj.setWinPending(mGrid.getWinPending());
			stateObj.setWinPendingVictory(mGrid.getWinPendingVictory());
			stateObj.setMovesTaken(mGrid.getMovesTaken());
			stateObj.setBonusMoves(mGrid.getBonusMoves());
			stateObj.setGridState(mGrid.getGridInfos());
			stateObj.setGridWidth(mGrid.getWidth());
			stateObj.setGridHeight(mGrid.getHeight());
			stateObj.setMinPoints(mGoalsManager.hasPointsGoal() ?
					mGoalsManager.getPointsGoal().getMinPoints() :	0L);
			stateObj.setMidPoints(mGoalsManager.hasPointsGoal() ?
					mGoalsManager.getPointsGoal().getMidPoints() :	0L);
			stateObj.setMaxPoints(mGoalsManager.hasPointsGoal() ?
					mGoalsManager.getPointsGoal().getMaxPoints() :	0L);
			stateObj.setPoints(mGrid.getPoints());
			stateObj.setOrder0(mGoalsManager.getCurOrderCount(0));
			stateObj.setOrder1(mGoalsManager.getCurOrderCount(1));
			stateObj.setOrder2(mGoalsManager.getCurOrderCount(2));
			stateObj.setOrder3(mGoalsManager.getCurOrderCount(3));
			stateObj.setBluesClearedThisRound(mBluesClearedThisRound);
			stateObj.setStripesClearedThisRound(mStripesClearedThisRound);
			stateObj.setSmallBombsClearedThisRound(mSmallBombsClearedThisRound);
			stateObj.setSuperBombsClearedThisRound(mSuperBombsClearedThisRound);
		}
	}

	// set background texture (set at given position)
	private final void setBackgroundTex(String textureKey) {
		// load bg and size to fill screen
		mBGSprite.setRegion(mGame.getTexture(textureKey));
		// Sized to the 720 by 1280 design at the origin; resize rescales it to the world width in
		// portrait.
		mBGSprite.setOrigin(0.0f, 0.0f);
		mBGSprite.setSize(720.0f, 1280.0f);
		mBGSprite.setPosition(0.0f, 0.0f);
	}

	@Override
	public void render(float delta) {
		// Grid and goals update before drawing so the frame shows this update's result; the
		// board-changed flag is handed over and then cleared.
		mGrid.update(delta);
		mGoalsManager.updateGoals(mGrid, delta,
				mBoardChanged);
		mBoardChanged = false;
		// Cleared only after updateGoals, so GoalsManager has already read this frame's cleared
		// pieces.
		mGrid.clearLastClearedPiecesMap();
		// Clears to the white colour set in show before drawing the background.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		this.mBatch.begin();

		mBGSprite.draw(mBatch);
		mGrid.draw(mBatch);

		this.mBatch.end();

		// The stage acts and draws after the batch ends, so the HUD appears over the background
		// and grid.
		mStage.act(delta);
		mStage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Portrait means taller than wide; only then does the camera take the world size and the
		// background scale to the world width, so a 1080-wide world gives scale 1.5 and a 1080 by
		// 1920 background.
		boolean isPortrait = height > width;
		mStage.getViewport().update(width, height, false);
		mRootTable.validate();

		if (isPortrait) {
			mCamera.viewportWidth = mViewport.getWorldWidth();
			mCamera.viewportHeight = mViewport.getWorldHeight();
			float s = mViewport.getWorldWidth() / 720.0f;
			mBGSprite.setSize(720.0f * s,
					1280.0f * s);
		}
		
		// Bounce height of grid objects is 0.75% of world height, 9.6 units for a 1280-tall world.
		GridObject.sBouncePixels = mViewport.getWorldHeight() * 0.0075f;
		mDragThresh = 40;
		
		mBGSprite.setPosition(0.0f, 0.0f);
		mCamera.update();
		// The projection is set after camera.update so the batch draws with the new viewport size.
		mBatch.setProjectionMatrix(mCamera.combined);
	}

	@Override
	public void show() {
		// reset touch pos
		mTouchX = -1;
		mTouchY = -1;
		mHasTouch = false;
		
		if (mLoadedLevel) {
			// The intro card is shown once per setLevelData and the flag is cleared afterwards;
			// with auto-dismiss set, the hide is scheduled 2 s ahead before the card is shown.
			if (mShowInitialHudCardOnShow) {
				
				if (mAutoDismissInitialHudCard) {
					mHudCardHideTimer.clear();
					mHudCardHideTimer.scheduleTask(mHideHudCardTask, 2.0f);
				}
				
				showHudCard();
				
				mShowInitialHudCardOnShow = false;
			}
			
			// A one-in-five chance of switching to a new random music track each time a loaded
			// level is shown.
			if (Utilities.sRandom.nextInt(5) == 0)
				mGame.getSoundPlayer().newRandomMusic();
		}
		
		Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		super.show();
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		mBatch.dispose();
		mScoreFont.dispose();
	}
	
	/**
	 * Maps the current dialog state to its close action: the confirm dialog hides; endgame confirm
	 * and settings return to play; a loss reopens the level preamble with the level's stars and
	 * best score; a win or preamble returns to single-level select; the review prompt acts as the
	 * win dialog's next button; social boxes go to the preamble. Unlisted states return false.
	 */
	private boolean handleDialogClose() {
		boolean handled = false;

		if (this.mConfirmDialogVisible) {
			mGame.hideConfirmDialog();
			handled = true;
		}
		else {
			DonutParty.GameState currentState = mGame.getCurrentGameState();

			if (currentState == DonutParty.GameState.ENDGAME_CONFIRM) {
				mGame.setGameState(DonutParty.GameState.PLAYING);
				handled = true;
			}
			else if (currentState == DonutParty.GameState.LOSE) {
				CityInfo city = mGame.getJourney().getCitiesList().get(mCityIndex);
				LevelInfo level = city.getLevelAt(mLevelIndex);
				mGame.getPreambleContent().setLevelInfo(
						LanguagesManager.getInstance().getString(city.getName()),
						mCityIndex, mLevelIndex, level.getNumStars(),
						level.getScore(), true, false);
				mGame.hideDialog(DonutParty.GameState.LEVEL_PREAMBLE);
				handled = true;
			}
			else if (currentState == DonutParty.GameState.WIN ||
					currentState == DonutParty.GameState.LEVEL_PREAMBLE) {
				mGame.hideDialog(DonutParty.GameState.LEVEL_SELECT_SINGLE);
				handled = true;
			}
			else if (currentState == DonutParty.GameState.SETTINGS) {
				mGame.setGameState(DonutParty.GameState.PLAYING);
				handled = true;
			}
			else if (currentState == DonutParty.GameState.REVIEW_PLEASE) {
				mGame.getWinDialogContent().onMenuItemSelected(WinDialogContent.sWinNextButtonId);
				handled = true;
			}
			else if (currentState == DonutParty.GameState.SOCIAL_INBOX ||
					currentState == DonutParty.GameState.SOCIAL_OUTBOX) {
				mGame.hideDialog(DonutParty.GameState.LEVEL_PREAMBLE);
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public void dialogCloseClicked() {
		// Closing is refused while a dialog exit is running or a continue purchase is in progress;
		// the request is logged and dropped, not queued.
		if (this.mConfirmDialogVisible) {
			handleDialogClose();
		}
		else if (this.mDialogVisible) {
			if (mGame.getIsDialogExiting() ||
					mGame.getContinuePurchaseInProgress()) {
				Gdx.app.log("DONUTPARTY", "Dialog: not closing. " +
						"isDialogExiting: " + mGame.getIsDialogExiting()
						+ "; continuePurchaseInProgress: "
						+ mGame.getContinuePurchaseInProgress());
			}
			else {
				handleDialogClose();
			}
		}
	}

	// listener callbacks
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean handled = false;

		// only care about single finger touches
		if (!handled && pointer == 0) {
			// A visible HUD card takes the touch: the tap only dismisses it and does not reach a
			// dialog or the grid.
			if (mHudCardVisible) {
				mGame.getHudCard().hide();
				mHudCardVisible = false;
				handled = true;
			}
			else {
				if (mConfirmDialogVisible) {
					// A tap outside the open dialog closes it; taps inside are left for the
					// dialog's own widgets.
					if (!mGame.isInDialog(screenX, screenY)) {
						dialogCloseClicked();
						handled = true;
					}
				}
				else if (this.mDialogVisible) {
					if (!mGame.isInDialog(screenX, screenY)) {
						dialogCloseClicked();
						handled = true;
					}
				}
				else if (mLoadedLevel) {
					// Screen pixels are scaled to camera units, so x 540 on a 1080-wide display
					// with a 720-wide camera gives 360.
					float appx = ((float)screenX / Gdx.graphics.getWidth()) * mCamera.viewportWidth;
					float appy = ((float)screenY / Gdx.graphics.getHeight()) * mCamera.viewportHeight;
					
					// Touches outside the cached grid rectangle, or while the grid is locked,
					// leave handled false.
					if (appx >= mGridTopLeftX && appx <= mGridLowerRightX &&
							appy >= mGridLowerRightY && appy <= mGridTopLeftY) {
						if (!mGrid.Locked) {
							handled = true;
							// Column and row count from the left edge and lower edge in whole
							// cells: 160 units right of the left edge with 78-unit cells gives
							// column 2, and a grid 9 wide puts row 3, column 2 at index 29.
							int xquad = (int) ((appx - mGridTopLeftX) / sGridPixelDimension);
							int yquad = (int) ((appy - mGridLowerRightY) / sGridPixelDimension);

							// Only clickable tiles are tapped; true marks the press, matched by
							// the false release in touchUp.
							if (mGrid.isTileClickable(mGrid.getWidth() * yquad + xquad)) {
								mGrid.tapped(xquad, yquad, true);
							}
						}
					}
				}
			}

			// save pos
			mTouchX = screenX;
			mTouchY = screenY;
		}

		// mHasTouch gates touchUp and touchDragged, so only a press this method handled is
		// released or turned into a swipe.
		mHasTouch = handled;
		return handled;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		boolean handled = false;

		// only care about single finger touches
		if (pointer == 0) {
			if (mLoadedLevel) {
				if (mHasTouch) {
					// Releases the cell the grid recorded on press, passing false for release.
					mGrid.tapped(mGrid.TapQuadX, mGrid.TapQuadY, false);

					// reset touch pos
					mTouchX = -1;
					mTouchY = -1;

					handled = true;

					mHasTouch = false;
				}
			}
		}

		return handled;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		boolean handled = false;

		// only care about single finger touches
		if (pointer == 0) {
			if (mLoadedLevel) {
				if (mHasTouch) {
					// check for swipe action if this tile was activated
					if (mGrid.TapQuadIndex > -1 && !mGrid.Locked) {
						// compute drag delta
						int xdiff = screenX - mTouchX;
						int ydiff = screenY - mTouchY;

						// Horizontal movement is tested first, so a diagonal drag past the
						// threshold on both axes swaps sideways; xdiff 55 with threshold 40
						// targets the cell to the right, index + 1, provided the column is not the
						// last.
						if (Math.abs(xdiff) > mDragThresh) {
							// possible horizontal swipe--check bounds
							if (xdiff > 0 && mGrid.TapQuadX < this.mGrid.getWidth() - 1 ||
									xdiff < 0 && mGrid.TapQuadX > 0) {
								// execute swipe
								boolean swapResult = mGrid.userSwap(mGrid.TapQuadIndex,
										(mGrid.TapQuadY * mGrid.getWidth() + mGrid.TapQuadX) +
										(xdiff > 0 ? 1 : -1));
								// flip bool if success to unblock new drag actions in this gesture

								if (swapResult) {
									// Clearing the active index stops the rest of this gesture
									// from swapping again.
									mGrid.TapQuadIndex = -1;
								}
							}
						}
						else if (Math.abs(ydiff) > mDragThresh) {
							// possible vertical swipe--check bounds
							if (ydiff > 0 && mGrid.TapQuadY < mGrid.getHeight() - 1 ||
									ydiff < 0 && mGrid.TapQuadY > 0) {
								// execute swipe
								boolean swapResult = mGrid.userSwap(this.mGrid.TapQuadIndex,
										((mGrid.TapQuadY + (ydiff > 0 ? 1 : -1)) *
												mGrid.getWidth()) + mGrid.TapQuadX);
								// flip bool if success to unblock new drag actions in this gesture

								if (swapResult) {
									mGrid.TapQuadIndex = -1;
								}
							}
						}
					}

					// Any drag of a handled touch is consumed, whether or not it became a swap.
					handled = true;
				}
			}
		}

		return handled;
	}
	
	@Override
	public boolean onMenuItemSelected(int itemId) {
		boolean handled = false;
			switch (itemId) {
			case sSettingsButtonId:
				// Settings cannot open while a win is pending.
				if (!mGrid.getWinPending()) {
					mGame.getSettingsDialogContent().prepare(false, false);
					mGame.setGameState(DonutParty.GameState.SETTINGS);
					handled = true;
				}
				break;
			case sBackButtonId:
				mGame.setGameState(DonutParty.GameState.ENDGAME_CONFIRM);
				handled = true;
				break;
			case sPlusForksButtonId:
				// Forks need a network connection, a successful billing setup and fetched product
				// info; otherwise a check-connection dialog names the fork product.
				if (mGame.getHttpClientFactory().hasConnection() && mGame.getIabMgr().getSetupSuccessful()
						&& mGame.getIabMgr().getFetchedProductInfo()) {
					GameGrid.ForkInitiateStatus initiateStatus = mGrid.tryInitiateForkPowerup();
					// SUCCESS enters fork mode, turning off buttons and hiding the stats frame
					// until forkFinished restores them; FAIL opens the fork purchase dialog; any
					// other status leaves the tap unhandled.
					if (initiateStatus == GameGrid.ForkInitiateStatus.SUCCESS) {
						mButtonPlusMoves.setEnabled(false);
						mButtonBack.setEnabled(false);
						mButtonSettings.setEnabled(false);
						mButtonPlusMoves.setEnabled(false);
						mStatsTable.setVisible(false);

						// show instructions on first time
						if (!mGame.getPrefsHelper().getBool("HasSeenForkInstructions", false)) {
							mGame.getHudCard().setContent(null, LanguagesManager.getInstance().getString("ForkInstructions"));
							showHudCard();

							mGame.getPrefsHelper().putBool("HasSeenForkInstructions", true);
							mGame.getPrefsHelper().save();
						}

						handled = true;
					}
					else if (initiateStatus == GameGrid.ForkInitiateStatus.FAIL) {
						mGame.tryShowPurchaseDialog("donutpartyforks");
						handled = true;
					}
				}
				else {
					mGame.showCheckConnectionDialog(
							mGame.getIabMgr().getProductMetadata("donutpartyforks").getName());
				}
				break;
			case sPlusMovesButtonId:
				// Opens the extra-moves purchase dialog but still returns false.
				mGame.tryShowPurchaseDialog("donutpartyextramoves");
				break;
			}

		return handled;
	}

	@Override
	public boolean onPreTouch(int itemId) {
		// Every button press is allowed to proceed.
		return true;
	}

	@Override
	public void boardChanged() {
		mBoardChanged = true;
	}
	
	@Override
	public void centerGrid() {
		// Recentres the grid in the current world size.
		mGrid.center(mViewport.getWorldWidth(), mViewport.getWorldHeight());
	}

	@Override
	public void forceUpdateGoals() {
		// Runs a goals update with zero elapsed time and the board marked changed, without waiting
		// for the next render.
		mGoalsManager.updateGoals(mGrid, 0.0f,
				true);
	}

	@Override
	public void forkFinished() {
		// Undoes fork mode by restoring the buttons, the score sign's opacity, the score label and
		// the stats frame.
		mButtonBack.setEnabled(true);
		mButtonSettings.setEnabled(true);
		mButtonPlusMoves.setEnabled(true);
		mScoreSignSprite.setAlpha(1.0f);
		mScoreLabel.setVisible(true);
		mStatsTable.setVisible(true);
	}
	
	/**
	 * Records a finished level. A win adds a success, scores each remaining move at 1000 points,
	 * rewrites saved progress when warranted, may unlock the next level, fills the win dialog and
	 * reports achievements and analytics; a loss goes through handleLossAndShowDialog. Both paths
	 * then save the continue city and level.
	 */
	@Override
	public void gameEnded(boolean victory) {
		// increment completion and attempts on level
		CityInfo curCity = mGame.getJourney().getCitiesList().get(mCityIndex);
		LevelInfo curLevel = curCity.getLevelAt(mLevelIndex);

		// by default don't change continue
		int continueCityIndex = StaticDataHelper.CurrentCityIndex;
		int continueLevelIndex = StaticDataHelper.CurrentLevelIndex;

		// check victory for state-driven ui flow
		if (victory) {
			curLevel.addSuccessfulAttempt();

			boolean crossedStarBorder = false;
			boolean updateServer = true;

			// get index of city to populate on dialog close
			int nextCityIndex = mGame.getJourney().getNextCityIndex(mCityIndex);

			if (nextCityIndex > 0) {
				if (!mGame.getJourney().getCitiesList().get(nextCityIndex).getLevelAt(0).getCompleted()
						&& !mGame.getJourney().getCitiesList().get(nextCityIndex).getLevelAt(0).getSkipped()) {

					updateServer = true;
				}
			}

			// compute movement bonus points
			int goalGatedMovesLeft = mGoalsManager.getMovesLeft();

			final int MovesToPointsScaler = 1000;
			// Seven moves left give a 7000-point bonus, added to the grid points for the
			// best-score check, the saved stats and the win dialog.
			long movesRemainingBonus = goalGatedMovesLeft * MovesToPointsScaler;

			// compute stats
			int starsCollected = mGoalsManager.getNumStars(mGrid);
			boolean newBestScore = false;

			if (curLevel.getScore() < (mGrid.getPoints() + movesRemainingBonus)) {
				newBestScore = true;
			}

			// reset progress if
			// -> not completed
			// -> stars collected is more
			// -> or new best score achieved
			boolean rewriteProg =
					!curLevel.getCompleted() || curLevel.getNumStars() < starsCollected || newBestScore;

			if (rewriteProg) {
				// The city's star total is summed before and after saving so the two can be
				// compared.
				int oldGlobalStars = 0;

				// save old global star count
				for (int i = 0; i < curCity.getNumLevels(); i++) {
					oldGlobalStars += curCity.getLevelAt(i).getNumStars();
				}

				// save stats and progress
				mGame.getJourney().addLevelStats(mCityIndex, mLevelIndex,
						mGrid.getPoints() + movesRemainingBonus,
						mGoalsManager.getNumStars(mGrid),
						false);

				// count stars and completed levels
				int newGlobalStars = 0;
				int newNumCompletedLevels = 0;

				for (int i = 0; i < curCity.getNumLevels(); i++) {
					newGlobalStars += curCity.getLevelAt(i).getNumStars();

					newNumCompletedLevels += (curCity.getLevelAt(i).getCompleted() ||
							curCity.getLevelAt(i).getSkipped()) ? 1 : 0;
				}

				// check for new min border cross
				if (oldGlobalStars < curCity.getMinStars()
						&& newGlobalStars >= curCity.getMinStars()
						&& newNumCompletedLevels >= curCity.getNumLevels()) {
					crossedStarBorder = true;
				}

				// check to see if level
				// can be populated/unlocked
				if (newNumCompletedLevels == curCity.getNumLevels()
						&& (newGlobalStars >= curCity.getMinStars() || curCity.getSkipped())
						|| newNumCompletedLevels < curCity.getNumLevels()) {
					mGame.getJourney().enableNextLevel();
				}
			}

			// save update on historical progress
			if (rewriteProg) {
				FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();

				Gdx.app.log("SERVER", "syncing progress from PlayScreen.gameEnded");
				// Server sync of progress is requested only when fbBundle exists or games services
				// are connected; otherwise saveProgress gets sync type NONE.
				mGame.getJourney().saveProgress(false,
						updateServer && (fbBundle != null || mGame.isPlayGamesConnected())
								? ProgressLoader.ServerSyncType.PROGRESS_ONLY : ProgressLoader.ServerSyncType.NONE,
						true);

				mGame.refreshLevelUI(mCityIndex, true);

				// populate city list with new changes
				mGame.populateCityList(false);
				// City list and level UI are refreshed after the save so the map shows the new
				// stars and unlocks.
				mGame.refreshLevelUI(StaticDataHelper.CurrentCityIndex, true);
			}

			// calculate curLevel and city index for next advance
			continueCityIndex = nextCityIndex;
			// Continue moves on to the level after this one, or to the next city's first level.
			continueLevelIndex = getNextLevelIndex();
			
			// compute values
			boolean hasNextLevel = true;
			
			// Only the last level of the last city has no next level.
			if ((mCityIndex == mGame.getJourney().getCitiesList().size() - 1) &&
					(mLevelIndex == mGame.getJourney().getCitiesList().get(
							mCityIndex).getNumLevels() - 1))
				hasNextLevel = false;
			
			// set arguments on callback
			mGame.getWinDialogContent().setInfo(mLevelIndex,
					starsCollected,
					mGrid.getPoints() + movesRemainingBonus,
					mGoalsManager.getMovesLeft(),
					movesRemainingBonus,
					hasNextLevel,
					mGame.getFacebookDataBundle() == null,
					crossedStarBorder,
					newBestScore);

			WinCelebration.CelebrationLevel winCelebLevel = WinCelebration.CelebrationLevel.NORMAL;
			// Three or more stars earn the full celebration; anything less gets the normal one.
			if (starsCollected >= 3) {
				winCelebLevel = WinCelebration.CelebrationLevel.FULL;
			}

			mGame.setWinCelebrationLevel(winCelebLevel);
			mGame.setGameState(DonutParty.GameState.WIN);

			if (mGame.isPlayGamesConnected()) {
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_WINS", 1);
				Gdx.app.log("ACHIEVEMENTS", "incrementing win achievement");
				
				// Each threshold is tested on its own, so 40 moves left in a city past the first
				// unlocks the 10, 20 and 40 achievements together.
				if (goalGatedMovesLeft == 0 && mCityIndex > 0) {
					mGame.unlockPlayGamesAchievement("ACHIEVEMENT_ID_0_MOVES_LEFT");
					Gdx.app.log("ACHIEVEMENTS", "unocking 0 moves left achievement");
				}
				if (goalGatedMovesLeft >= 10) {
					mGame.unlockPlayGamesAchievement("ACHIEVEMENT_ID_10_MOVES_LEFT");
					Gdx.app.log("ACHIEVEMENTS", "unocking 10 moves left achievement");
				}
				if (goalGatedMovesLeft == 13) {
					mGame.unlockPlayGamesAchievement("ACHIEVEMENT_ID_13_MOVES_LEFT");
					Gdx.app.log("ACHIEVEMENTS", "unocking 13 moves left achievement");
				}
				if (goalGatedMovesLeft >= 20 && mCityIndex > 0) {
					mGame.unlockPlayGamesAchievement("ACHIEVEMENT_ID_20_MOVES_LEFT");
					Gdx.app.log("ACHIEVEMENTS", "unocking 20 moves left achievement");
				}
				if (goalGatedMovesLeft >= 40 && mCityIndex > 0) {
					mGame.unlockPlayGamesAchievement("ACHIEVEMENT_ID_40_MOVES_LEFT");
					Gdx.app.log("ACHIEVEMENTS", "unocking 40 moves left achievement");
				}
			}
			
			// check and update type achievements
			maybeGrantAndResetClearedPiecesAchievements();

			if (mGame.getGoogleAnalyticsProvider() != null)
				mGame.getGoogleAnalyticsProvider().event("LEVEL", "WIN",
						String.format("%s,%s", mCityIndex, mLevelIndex), 1);
		}
		else {
			handleLossAndShowDialog();
		}

		// Both win and loss end here; on a loss these still hold the current indices.
		mGame.getPrefsHelper().putInteger(PreferencesHelper.sContinueCityIndexKey, continueCityIndex);
		mGame.getPrefsHelper().putInteger(PreferencesHelper.sContinueLevelIndexKey, continueLevelIndex);
		mGame.getPrefsHelper().save();
		mGame.refreshContinueInfo();
		
		return;
	}
	
	// check and update type achievements
	private void maybeGrantAndResetClearedPiecesAchievements() {
		// Works only with a games-services connection: each non-zero counter raises all tiers of
		// its achievement by the same amount and the counters are then zeroed; without a
		// connection the counters are left unchanged.
		if (mGame.isPlayGamesConnected()) {
			if (mBluesClearedThisRound > 0) {
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_BLUES_1", mBluesClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_BLUES_2", mBluesClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_BLUES_3", mBluesClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_BLUES_4", mBluesClearedThisRound);
				Gdx.app.log("ACHIEVEMENTS", "incrementing blues counts by " + mBluesClearedThisRound);
			}
			if (mStripesClearedThisRound > 0) {
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_STRIPES_1", mStripesClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_STRIPES_2", mStripesClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_STRIPES_3", mStripesClearedThisRound);
				Gdx.app.log("ACHIEVEMENTS", "incrementing stripes counts by " + mStripesClearedThisRound);
			}
			if (mSmallBombsClearedThisRound > 0) {
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SMALL_BOMBS_1", mSmallBombsClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SMALL_BOMBS_2", mSmallBombsClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SMALL_BOMBS_3", mSmallBombsClearedThisRound);
				Gdx.app.log("ACHIEVEMENTS", "incrementing small bombs counts by " + mSmallBombsClearedThisRound);
			}
			if (mSuperBombsClearedThisRound > 0) {
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SUPER_BOMBS_1", mSuperBombsClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SUPER_BOMBS_2", mSuperBombsClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SUPER_BOMBS_3", mSuperBombsClearedThisRound);
				mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SUPER_BOMBS_4", mSuperBombsClearedThisRound);
				Gdx.app.log("ACHIEVEMENTS", "incrementing super bomb counts by " + mSuperBombsClearedThisRound);
			}
			// check letters
			if (mGoalsManager.getHasWordGoal()) {
				String word = mGoalsManager.getWordGoal().getWord();
				// Whitespace is removed before counting, so an 11-character word with one space
				// has 10 letters, and 3 unfilled columns leave 7 counted as filled.
				word = word.replaceAll("\\s+", "");
				int numLettersFilled = word.length() - mGrid.getUnfilledLetterColumns();
				if (numLettersFilled > 0) {
					mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_LETTERS_1", numLettersFilled);
					mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_LETTERS_2", numLettersFilled);
					mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_LETTERS_3", numLettersFilled);
					Gdx.app.log("ACHIEVEMENTS", "incrementing letter counts by " + numLettersFilled);
				}
			}
			if (mGoalsManager.hasPointsGoal() && mGoalsManager.getPointsGoal().getMustClearSprinkles()) {
				// Sprinkles cleared are the total minus those still on the board, so 24 total and
				// 6 left gives 18.
				int numSprinklesCleared = mGrid.getTotalSprinkles() - mGrid.getNumSprinkles();
				if (numSprinklesCleared > 0) {
					mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SPRINKLES_1", numSprinklesCleared);
					mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SPRINKLES_2", numSprinklesCleared);
					mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_SPRINKLES_3", numSprinklesCleared);
					Gdx.app.log("ACHIEVEMENTS", "incrementing sprinkle counts by " + numSprinklesCleared);
				}
			}
			
			mBluesClearedThisRound = 0;
			mStripesClearedThisRound = 0;
			mSmallBombsClearedThisRound = 0;
			mSuperBombsClearedThisRound = 0;
		}
	}

	@Override
	public void pingPoints() {
		// The teal ring around the goal value grows from 0 to five times its size while fading,
		// four times over.
		mHudScoreRing.setVisible(true);
		mHudScoreRing.addAction(Actions.repeat(4, Actions.sequence(
				Actions.scaleTo(0.0f, 0.0f), Actions.fadeIn(0.25f),
				Actions.parallel(Actions.fadeOut(1.0f), Actions.scaleTo(5.0f, 5.0f, 1.0f)))));
	}

	@Override
	public float getWorldWidth() {
		return mViewport.getWorldWidth();
	}
	@Override
	public float getWorldHeight() {
		return mViewport.getWorldHeight();
	}
	
	private int getNextLevelIndex() {
		// Starts from the current level, moves one level on when the next city is this same city
		// and this is not its last level, and resets to 0 when the next city is a different one; a
		// negative next city index keeps the current level.
		int nextLevelIndex = StaticDataHelper.CurrentLevelIndex;
		CityInfo curCity = mGame.getJourney().getCitiesList().get(
				StaticDataHelper.CurrentCityIndex);
		int nextCityIndex = mGame.getJourney().getNextCityIndex(StaticDataHelper.CurrentCityIndex);

		if (nextCityIndex >= 0) {
			if (nextCityIndex == StaticDataHelper.CurrentCityIndex) {
				// advance curLevel index if we aren't at end of this city
				// and the next city is *this* city
				// (otherwise, we are on the same curLevel)
				if (StaticDataHelper.CurrentLevelIndex < curCity.getNumLevels() - 1) {
					nextLevelIndex = StaticDataHelper.CurrentLevelIndex + 1;
				}
			}
			else {
				// advance to first level in next city
				nextLevelIndex = 0;
			}
		}

		return nextLevelIndex;
	}
	
	@Override
	public void orderGoalNumbers(int order0, int order1, int order2, int order3) {
		// Writes all four order counts at once without the bounce that updateOrder plays.
		mHudOrder0Label.setText(String.format(sOrderNumFormat, order0));
		mHudOrder1Label.setText(String.format(sOrderNumFormat, order1));
		mHudOrder2Label.setText(String.format(sOrderNumFormat, order2));
		mHudOrder3Label.setText(String.format(sOrderNumFormat, order3));
	}
	
	public void handleLossAndShowDialog() {
		// increment stats
		CityInfo curCity = mGame.getJourney().getCitiesList().get(mCityIndex);
		LevelInfo curLevel = curCity.getLevelAt(mLevelIndex);

		// The lose dialog gets the points, minimum points, sprinkle and letter progress and the
		// goals manager, plus a flag that is true only when the level was neither completed nor
		// skipped.
		curLevel.addFailedAttempt();
		
		mGame.getLoseDialogContent().setInfo(
				mGrid.getPoints(),
				mGoalsManager.getPointsGoal().getMinPoints(),
				mGrid.getNumSprinkles(),
				mGrid.getTotalSprinkles(),
				mGrid.getUnfilledLetterColumns(),
				mGoalsManager,
				!curLevel.getCompleted() && !curLevel.getSkipped());

		// When a dialog is already open it is closed into the lose state; otherwise the game
		// switches to it directly.
		if(mDialogVisible)
			mGame.hideDialog(DonutParty.GameState.LOSE);
		else
			mGame.setGameState(DonutParty.GameState.LOSE);

		// save off new continue supplementary info
		mGame.getPrefsHelper().putInteger(
				PreferencesHelper.sContinueCityIndexKey, StaticDataHelper.CurrentCityIndex);
		mGame.getPrefsHelper().putInteger(
				PreferencesHelper.sContinueLevelIndexKey, StaticDataHelper.CurrentLevelIndex);
		mGame.getPrefsHelper().save();
		mGame.refreshContinueInfo();
		
		// count the loss
		if (mGame.isPlayGamesConnected()) {
			mGame.incrementPlayGamesAchievement("ACHIEVEMENT_ID_LOSSES", 1);
			Gdx.app.log("ACHIEVEMENTS", "incrementing lose achievement");
		}
		
		// check and update type achievements
		maybeGrantAndResetClearedPiecesAchievements();
		
		if (mGame.getGoogleAnalyticsProvider() != null)
			mGame.getGoogleAnalyticsProvider().event("LEVEL", "LOSE",
					String.format("%s,%s", mCityIndex, mLevelIndex), 1);
	}
	
	/**
	 * True while a touch handled by touchDown is in progress.
	 */
	private boolean mHasTouch = false;
	
	@Override
	public void setMovesLeft(int movesLeft) {
		// A negative count means unlimited: the brown label shows the localised Infinity string
		// and panic stays NONE. Otherwise, with panic on, 12 gives NONE, 8 gives MILD and 3 gives
		// SEVERE.
		String movesLeftString = String.valueOf(movesLeft);
		mMovesValueLabel.setText(movesLeft >= 0 ? movesLeftString :
				LanguagesManager.getInstance().getString("Infinity"));
		mMovesValuePanic.setText(movesLeftString);
		mMovesValueRefresh.setText(movesLeftString);
		
		int newPanicMode = PANIC_NONE;
		
		if (mDoMovesPanic) {
			if (movesLeft >= 0) {
				if (movesLeft <= 5) {
					newPanicMode = PANIC_SEVERE;
				} else if (movesLeft <= 10) {
					newPanicMode = PANIC_MILD;
				}
			}
		}
		
		// Animations change only on a panic level change, so a count that stays in one band does
		// not restart them.
		if (mDoMovesPanic && newPanicMode != mPanicMode) {
			if (newPanicMode == PANIC_NONE) {
				mHudPanicRing.setVisible(false);
				mMovesValuePanic.setVisible(false);
			}

			mPanicMode = newPanicMode;
			
			mMovesValuePanic.setVisible(false);
			if (mPanicMode != PANIC_NONE) {
				mHudPanicRing.setVisible(true);
				mMovesValuePanic.setVisible(true);

				// Mild panic pulses slower, 0.25 s in and 1 s out, than severe, 0.1 s in and 0.2 s
				// out; the red count repeats forever while the ring pulses three times.
				float fadeInTime = (mPanicMode == PANIC_MILD) ? 0.25f : 0.1f;
				float fadeOutTime = (mPanicMode == PANIC_MILD) ? 1.0f : 0.2f;
				
				// Old actions are removed first so a switch from mild to severe replaces the old
				// tempo instead of running both.
				mMovesValuePanic.clearActions();
				mMovesValuePanic.addAction(Actions.forever(Actions.sequence(
						Actions.scaleTo(1.0f, 1.0f), Actions.fadeIn(fadeInTime),
						Actions.parallel(Actions.fadeOut(fadeOutTime), Actions.scaleTo(2.0f, 2.0f, fadeOutTime)))));
				mHudPanicRing.addAction(Actions.repeat(3, Actions.sequence(
						Actions.scaleTo(0.0f, 0.0f), Actions.fadeIn(0.25f),
						Actions.parallel(Actions.fadeOut(2.0f), Actions.scaleTo(4.0f, 4.0f, 2.0f)))));
			}
		}
	}
	
	@Override
	public void showReshuffleNotification() {
		// The reshuffle card hides itself after 2 seconds unless a tap dismisses it first.
		mGame.getHudCard().setContent(null, LanguagesManager.getInstance().getString(
				"HudCardReshuffling"));
		showHudCard();
		
		mHudCardHideTimer.clear();
		mHudCardHideTimer.scheduleTask(mHideHudCardTask, 2.0f);
	}
	
	@Override
	public void showWinNotification() {
		// The win-pending card hides itself after 2 seconds like the reshuffle card.
		mGame.getHudCard().setContent(null, LanguagesManager.getInstance().getString(
				"HudCardWinPending"));
		showHudCard();
		
		mHudCardHideTimer.clear();
		mHudCardHideTimer.scheduleTask(mHideHudCardTask, 2.0f);
	}
	
	@Override
	public void updateForksRemaining(int numForksRemaining) {
		mForksRemaining = numForksRemaining;
		// 0 shows the plain purchase image and 1 to 5 show the matching count image; every other
		// value, including 6 and above, shows the sixth image.
		switch (mForksRemaining) {
		case 0:
			mButtonPlusForks.setImage(new TextureRegion(
					mGame.getTexture("hud/button_purchase_forks.png")));
			break;
		case 1:
			mButtonPlusForks.setImage(new TextureRegion(
					mGame.getTexture("hud/button_purchase_forks_on_1.png")));
			break;
		case 2:
			mButtonPlusForks.setImage(new TextureRegion(
					mGame.getTexture("hud/button_purchase_forks_on_2.png")));
			break;
		case 3:
			mButtonPlusForks.setImage(new TextureRegion(
					mGame.getTexture("hud/button_purchase_forks_on_3.png")));
			break;
		case 4:
			mButtonPlusForks.setImage(new TextureRegion(
					mGame.getTexture("hud/button_purchase_forks_on_4.png")));
			break;
		case 5:
			mButtonPlusForks.setImage(new TextureRegion(
					mGame.getTexture("hud/button_purchase_forks_on_5.png")));
			break;
		default:
			mButtonPlusForks.setImage(new TextureRegion(
					mGame.getTexture("hud/button_purchase_forks_on_6.png")));
			break;
		}
	}
	
	@Override
	public void clearedPiece(int type, int flavor) {
		// The goals manager sees every cleared piece; the counters below feed the achievements
		// reported at level end.
		mGoalsManager.clearedPiece(type, flavor);
		
		// must track this for games services :)
		// type 7: blue, type 9: super; flavor 1/2: stripes, flavor 3: small bomb
		if (type == GridObjectType.DONUT_BLUE_ROUND) {
			mBluesClearedThisRound++;
		}
		else if (type == GridObjectType.DONUT_SUPER_BOMB) {
			mSuperBombsClearedThisRound++;
		}
		// Type and flavor are counted separately, so a striped blue donut raises both the blue and
		// the stripe counters.
		if (flavor == GridObjectPieceFlavor.STRIPED_H ||
				flavor == GridObjectPieceFlavor.STRIPED_V) {
			mStripesClearedThisRound++;
		}
		else if (flavor == GridObjectPieceFlavor.SMALL_BOMB) {
			mSmallBombsClearedThisRound++;
		}
	}
	
	@Override
	public void updateOrder(int index, int count) {
		// Only indices 0 to 3 have HUD slots and others are ignored; clearActions lets a quick
		// second update restart the squash to half size in 0.125 s and the elastic return over 2
		// s.
		if(index == 0 ) {
			mHudOrder0Label.setText(String.format(sOrderNumFormat, count));
			mHudOrder0.clearActions();
			mHudOrder0.addAction(Actions.sequence(
					Actions.scaleTo(0.5f, 0.5f, 0.125f),
					Actions.scaleTo(1.0f, 1.0f, 2.0f, Geometry.gentleElasticOut)));
		}
		else if(index == 1 ){
			mHudOrder1Label.setText(String.format(sOrderNumFormat, count));
			mHudOrder1.clearActions();
			mHudOrder1.addAction(Actions.sequence(
					Actions.scaleTo(0.5f, 0.5f, 0.125f),
					Actions.scaleTo(1.0f, 1.0f, 2.0f, Geometry.gentleElasticOut)));
		}
		else if(index == 2 ){
			mHudOrder2Label.setText(String.format(sOrderNumFormat, count));
			mHudOrder2.clearActions();
			mHudOrder2.addAction(Actions.sequence(
					Actions.scaleTo(0.5f, 0.5f, 0.125f),
					Actions.scaleTo(1.0f, 1.0f, 2.0f, Geometry.gentleElasticOut)));
		}
		else if(index == 3 ){
			mHudOrder3Label.setText(String.format(sOrderNumFormat, count));
			mHudOrder3.clearActions();
			mHudOrder3.addAction(Actions.sequence(
					Actions.scaleTo(0.5f, 0.5f, 0.125f),
					Actions.scaleTo(1.0f, 1.0f, 2.0f, Geometry.gentleElasticOut)));
		}
	}
	
	/**
	 * Minimum points of the level's points goal, set by setLevelData and shown after the slash in
	 * the goal label.
	 */
	private long mMinPoints;
	
	@Override
	public void updateScore(long points) {
		
		// The score pops to 1.2 times size in 0.2 s and settles back over 1 s; clearing actions
		// first restarts the pop on every update.
		mScoreLabel.setText(Long.toString(points));
		mScoreLabel.clearActions();
		mScoreLabel.addAction(Actions.sequence(
				Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.elasticIn), Actions.scaleTo(1.0f, 1.0f, 1.0f, Geometry.gentlerElasticOut)));
		mHudGoalValueLabel.setText(String.format(sPointGoalLabelFormat, points, mMinPoints));
		mStarMeter.setPoints(points);
	}
	
	@Override
	public boolean keyDown(int keycode) {
		boolean handled = false;
		
		// In play, back hides the confirm dialog if it is open and otherwise opens the endgame
		// confirm; in a dialog state it uses handleDialogClose, and when that finds no action the
		// game is forced back to PLAYING while the key still reports unhandled.
		if (!handled && keycode == Keys.BACK) {
			DonutParty.GameState currentState = mGame.getCurrentGameState();

			if (currentState == DonutParty.GameState.PLAYING) {
				if (mConfirmDialogVisible)
					mGame.hideConfirmDialog();
				else
					mGame.setGameState(DonutParty.GameState.ENDGAME_CONFIRM);
				handled = true;
			}
			else {
				handled = handleDialogClose();
			}

			if (!handled) {
				// all other screens go to play screen
				mGame.setGameState(DonutParty.GameState.PLAYING);
			}
		}
		
		return handled;
	}
}
