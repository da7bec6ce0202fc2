/*
 * Runs a libGDX match-three game: it owns the screens, the two shared dialogs, the fonts and label
 * styles, asset loading, saved play state, the lives refill timer and in-app purchase results, and
 * it receives the callbacks from Facebook, Google Play Games, server sync and network status.
 * create() builds fonts, journey data and screens and enters LOADING. queueLoadAssets queues
 * texture and sound batches and updateLoadAssets steps them, then onLoadingComplete builds the
 * dialogs, loads progress and picks PLAYING or MAIN_MENU. setGameState is where screens and
 * dialogs are switched, and it deletes the saved play state when play is left. Lives sit in
 * StaticDataHelper.CurrentLives and are persisted through prefs and recomputed from them at
 * startup, while SDK and server callbacks usually post their journey and UI work to the render
 * thread with Gdx.app.postRunnable.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the game root and also as the listener for connection status, server sync, Facebook and
 * Play Games callbacks. Those services report straight into this object, which then updates the
 * journey and the screens.
 */
public class DonutParty extends Game
    implements IConnectionStatusListener, IDbfdSyncCompletedListener,
        FacebookDataBundle.IFacebookListener, IGooglePlayGamesListener {
    /**
     * Some values are full screens (LOADING, PLAYING, MAIN_MENU, LEVEL_SELECT_SINGLE,
     * CITY_TRANSITION) and the rest are dialogs shown over the current screen. setGameState has a
     * case for each of them except PAUSED and DAILY_SLOT, and switching to either of those reaches
     * its default branch and throws.
     */
    public enum GameState {
        LOADING,
        PLAYING,
        PAUSED,
        MAIN_MENU,
        LEVEL_SELECT_SINGLE,
        LEVEL_PREAMBLE,
        SOCIAL_INBOX,
        SOCIAL_OUTBOX,
        DAILY_SLOT,
        ENDGAME_CONFIRM,
        WIN,
        LOSE,
        CITY_TRANSITION,
        SETTINGS,
        REVIEW_PLEASE,
        SOCIAL_LEADERBOARD
    }

    /**
     * Caps how many reconnects per session may trigger maybeSaveUserProgress in
     * onConnectionStateChanged. With 2, the third and later reconnects skip the save.
     */
    private static final int sMaxSessionSavesOnNetworkStatusChanges = 2;

    /**
     * maybeRefreshFriends compares the age of the stored friend list against this value, which is
     * 36 × 3,600,000 ms.
     */
    public static final long sFriendListRefreshThresh = 129600000L;            //36 hours
    public static final long sLifeReplenishTime = 30 * 60 * 1000;              //30 minutes
    public static final long sRefreshAppRequestsTime = 5 * 60 * 1000;          //5 minutes
    public static final long sSendLifeWaitTime = 60 * 60 * 1000;               //1 hour
    public static final int sMaxLives = 5;
    /**
     * The full replenish window written in the mm:ss form that the timer task produces.
     */
    public static final String sThirtyMinutesString = "30:00";

    public static final Color sNormalColor = new Color(1f,1f,1f,1f);
    public static final Color sPinkColor = new Color(1f,0.4706f,0.6667f, 1f);
    public static final Color sRedColor = new Color(0.9f, 0.05f, 0.05f, 1f);

    private String mPackageName;

    private String mUdid;
    private AssetManager mAssetMgr;
    private IAsyncHttpClientFactory mHttpClientFactory;
    private IAsyncHttpClient mHttpClient;
    private IFacebookSDK mFacebook;
    private IGoogleAnalyticsProvider mGaProvider;
    private IABMgr mIabMgr;
    private DataReader mDataReader;
    private Json mJson;
    private PreferencesHelper mPrefs;
    /**
     * setGameState sets this to the state being left. The inbox, outbox and leaderboard dialogs
     * use it as the state to return to when they close.
     */
    private GameState mPreviousGameState;
    private GameState mCurrentGameState;
    private FacebookDataBundle mFacebookDataBundle;
    private IGooglePlayGamesHelper mGooglePlayGamesHelper;
    private boolean mSeenLeaderboard;
    /**
     * True only while SETTINGS is current and was entered from PLAYING. In that case
     * maybeSaveGameState stores the game as PLAYING so the board is kept.
     */
    private boolean mSettingsFromPlay;
    private boolean mShowSocialOnMain;
    /**
     * Raised when loadUserProgress starts a server sync because the local data was not OK. It is
     * lowered when the sync callback arrives, whatever the outcome.
     */
    private boolean mWaitingForInitialServerSync;
    /**
     * Guards maybeStartLifeReplenishTimer so that a second call does not build another Timer while
     * one is running.
     */
    private boolean mIsLifeReplenishTimerEnabled;
    private boolean mHasActiveFbSession;
    private boolean mFbFetchSuccess;
    /**
     * Counts the saves triggered by reconnects this session and is compared against
     * sMaxSessionSavesOnNetworkStatusChanges. create resets it to 0.
     */
    private int mSessionSavesOnNetworkStatusChanges;
    /**
     * The hidden callback of either dialog clears this flag, so it lasts only while a dialog stays
     * up.
     */
    private boolean mContinuePurchaseInProgress;
    /**
     * Becomes true after the first server sync callback that arrives while a Facebook session is
     * active. Until then, onGetFriendsListCompleted passes true as the second syncFromServer
     * argument.
     */
    private boolean mSyncedAfterAuth;
    /**
     * One-shot flag read by onDisconnected. When it is set, that disconnect writes AutoLogInGp as
     * false, and the flag is then cleared.
     */
    private boolean mSkipResetAutoLoginPlayGamesOnDisconnect;

    private Timer mLifeReplenishTimer;
    /**
     * Millisecond timestamp at which the current 30-minute life window began. The tick task,
     * getMillisToFullLives and saveLifePrefs all measure elapsed time from it, and some callers
     * backdate it.
     */
    private long mLifeReplenishTimerStarted;
    /**
     * Holds the time the last app-request fetch completed. It stays 0 until the first completion,
     * and maybeRefreshAppRequests does nothing while it is 0.
     */
    private long mGetAppRequestsThisSessionTime;
    /**
     * Reused by isInDialog so that a touch test does not allocate a new vector for the screen
     * point.
     */
    private Vector2 mClickScreenCoords;
    private Vector2 mClickWorldCoords;

    /**
     * Loaded directly in create rather than through the AssetManager, so it exists before any
     * batch completes. dispose releases it separately from the managed assets.
     */
    public Texture buttonTex;
    /**
     * Public styles built by createFonts from four fonts (small, medium, medium bold, large)
     * paired with brown, pink, red, teal and white. The bold font gets only brown, pink and white
     * styles.
     */
    public Label.LabelStyle brownLabelStyleLarge;
    public Label.LabelStyle brownLabelStyleMedium;
    public Label.LabelStyle pinkLabelStyleLarge;
    public Label.LabelStyle pinkLabelStyleMedium;
    public Label.LabelStyle pinkLabelStyleMediumBold;
    public Label.LabelStyle redLabelStyleLarge;
    public Label.LabelStyle redLabelStyleMedium;
    public Label.LabelStyle tealLabelStyleMedium;
    public Label.LabelStyle tealLabelStyleLarge;
    public Label.LabelStyle whiteLabelStyleLarge;
    public Label.LabelStyle whiteLabelStyleMedium;
    public Label.LabelStyle whiteLabelStyleMediumBold;
    public Label.LabelStyle brownLabelStyleMediumBold;
    public Label.LabelStyle pinkLabelStyleSmall;
    public Label.LabelStyle redLabelStyleSmall;
    public Label.LabelStyle tealLabelStyleSmall;
    public Label.LabelStyle whiteLabelStyleSmall;
    public Label.LabelStyle brownLabelStyleSmall;

    /**
     * Owned here and disposed in dispose; the label styles above only hold references to them.
     */
    private BitmapFont mFontSmall;
    private BitmapFont mFontMedium;
    private BitmapFont mFontMediumBold;
    private BitmapFont mFontLarge;

    /**
     * Set once no HUD or play batch is pending. setFacebookDataBundle waits for this flag before
     * it reloads progress.
     */
    private boolean mLoadingComplete;
    /**
     * mLoadingPlay, mLoadingHud and mLoadingSounds mark batches that queueLoadAssets has queued
     * and onLoadingComplete has not yet handled.
     */
    private boolean mLoadingPlay;
    private boolean mLoadingHud;
    private boolean mLoadingSounds;
    /**
     * Set by updateLoadAssets when a batch holding that group finishes. queueLoadAssets checks
     * these flags so a group that has loaded is not queued again.
     */
    private boolean mPlayAssetsLoaded;
    private boolean mHudAssetsLoaded;
    private boolean mSoundAssetsLoaded;

    private ReviewPleaseDialogContent mReviewPleaseDialogContent;
    private PreambleDialogContent mPreambleContent;
    private CheckConnectionDialogContent mCheckConnectionDialogContent;

    /**
     * The two shared dialog containers; each dialog content below is swapped into one of them
     * rather than getting its own window. Both are created in onLoadingComplete, so they are null
     * until the HUD batch finishes.
     */
    private Dialog mDialog;
    private Dialog mConfirmDialog;
    private LogoutFBConfirmDialogContent mLogoutFBConfirmDialogContent;
    private LogoutGPConfirmDialogContent mLogoutGPConfirmDialogContent;
    private NoFriendsSelectedDialogContent mNoFriendsSelectedDialogContent;
    private PurchaseConfirmDialogContent mPurchaseConfirmDialogContent;
    private SettingsDialogContent mSettingsDialogContent;
    private SocialInboxDialogContent mSocialInboxDialogContent;
    private SocialOutboxDialogContent mSocialOutboxDialogContent;
    private SocialLeaderboardDialogContent mSocialLeaderboardDialogContent;
    private EndGameConfirmDialogContent mEndGameConfirmDialogContent;
    private LoseDialogContent mLoseDialogContent;
    private WinDialogContent mWinDialogContent;
    private WinCelebration mWinCelebration;

    /**
     * Stage-space bounds of the main dialog, derived in onLoadingComplete from the play screen's
     * world size and the dialog's scale factors. isInDialog tests touches against them.
     */
    private float mDialogLeft;
    private float mDialogRight;
    private float mDialogBottom;
    private float mDialogTop;

    private HudCard mHudCard;

    private Journey mJourney;
    private SoundKeys mSoundKeys;

    private LoadingScreen mLoadingScreen;
    private LevelSelectScreen mLevelSelectScreen;
    private PlayScreen mPlayScreen;
    private MainScreen mMainScreen;
    private CityTransitionScreen mCityTransitionScreen;

    /**
     * Run once a second by the life timer. It awards lives when a window ends and pushes the mm:ss
     * countdown to the main and level-select screens.
     */
    private Timer.Task mLifeTimerTickTask;

    /**
     * Stores the platform services it is given and builds the HTTP client, purchase manager and
     * data reader at once. Everything that needs the Gdx context (files, graphics, input) waits
     * for create.
     */
    public DonutParty(String udid,
                      String packageName,
                      IAsyncHttpClientFactory httpClientFactory,
                      IFacebookSDK facebookSDK,
                      IIABService iabService,
                      IPublicSigner publicSigner) {
        mPackageName = packageName;
        mUdid = udid;
        mHttpClientFactory = httpClientFactory;
        // One client is made here and getHttpClient hands out that same client for the game's
        // lifetime.
        mHttpClient = httpClientFactory.makeClient();
        mFacebook = facebookSDK;
        mIabMgr = new IABMgr(this, iabService);
        mDataReader = new DataReader(publicSigner);
        mClickScreenCoords = new Vector2(0, 0);
        mClickWorldCoords = new Vector2(0, 0);
        mSoundKeys = new SoundKeys();
    }

    /**
     * create reads this flag and passes it to the main screen. Once HUD assets are loaded and a
     * Facebook session with a data bundle exists, app requests are fetched straight away.
     */
    public final void setShowSocialOnMain(boolean show) {
        mShowSocialOnMain = show;
        if (mHudAssetsLoaded && mHasActiveFbSession && (mFacebookDataBundle != null)) {
            mFacebook.getAppRequests();
        }
    }

    public final void setSeenLeaderboard(boolean seen) {
        mSeenLeaderboard = seen;
    }

    public boolean getSeenLeaderboard() {
        return mSeenLeaderboard;
    }

    /**
     * Rasterises the regular typeface at three sizes and the bold one at the medium size, then
     * builds every label style from those fonts. Both generators are disposed in the finally block
     * even if generation throws, while the generated fonts live until dispose.
     */
    private void createFonts() {
        FreeTypeFontGenerator generator = null;
        FreeTypeFontGenerator boldGenerator = null;
        try {
            generator = new FreeTypeFontGenerator(Gdx.files.internal("data/CherrySwash-Regular.otf"));
            FreeTypeFontGenerator.FreeTypeFontParameter fontParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
            fontParam.minFilter = Texture.TextureFilter.Linear;
            fontParam.magFilter = Texture.TextureFilter.Linear;

            float logicalDensity = Gdx.graphics.getDensity();
            // Density is capped at 3, and for any positive density the ratio on the next line then
            // reduces the result to 3. At 2.0 it gives 2 × (3 / 2) = 3, and at 3.5, capped to 3,
            // it gives 3 × (3 / 3) = 3.
            if (logicalDensity > 3.0f) {
                logicalDensity = 3.0f;
            }
            float factor = 1.0f;

            float fontSize = factor * logicalDensity * (Math.max(3.0f, logicalDensity) / Math.min(3.0f, logicalDensity));

            // With fontSize at 3 the sizes come out as 9 × 3 = 27 px small, 11 × 3 = 33 px medium
            // and 18 × 3 = 54 px large.
            fontParam.size = Math.round(9 * fontSize);
            mFontSmall = generator.generateFont(fontParam);

            brownLabelStyleSmall = new Label.LabelStyle(mFontSmall, PlayScreen.sBrownColor);
            pinkLabelStyleSmall = new Label.LabelStyle(mFontSmall, sPinkColor);
            redLabelStyleSmall = new Label.LabelStyle(mFontSmall, sRedColor);
            tealLabelStyleSmall = new Label.LabelStyle(mFontSmall, PlayScreen.sTealColor);
            whiteLabelStyleSmall = new Label.LabelStyle(mFontSmall, PlayScreen.sWhiteColor);


            fontParam.size = Math.round(11 * fontSize);
            mFontMedium = generator.generateFont(fontParam);

            brownLabelStyleMedium = new Label.LabelStyle(mFontMedium, PlayScreen.sBrownColor);
            pinkLabelStyleMedium = new Label.LabelStyle(mFontMedium, sPinkColor);
            redLabelStyleMedium = new Label.LabelStyle(mFontMedium, sRedColor);
            tealLabelStyleMedium = new Label.LabelStyle(mFontMedium, PlayScreen.sTealColor);
            whiteLabelStyleMedium = new Label.LabelStyle(mFontMedium, PlayScreen.sWhiteColor);

            boldGenerator = new FreeTypeFontGenerator(Gdx.files.internal("data/CherrySwash-Bold.otf"));
            // The bold generator reuses fontParam as last set, so the bold font is produced at the
            // medium size of 33 px.
            mFontMediumBold = boldGenerator.generateFont(fontParam);

            brownLabelStyleMediumBold = new Label.LabelStyle(mFontMediumBold, PlayScreen.sBrownColor);
            pinkLabelStyleMediumBold = new Label.LabelStyle(mFontMediumBold, sPinkColor);
            whiteLabelStyleMediumBold = new Label.LabelStyle(mFontMediumBold, PlayScreen.sWhiteColor);

            fontParam.size = Math.round(18 * fontSize);
            mFontLarge = generator.generateFont(fontParam);

            brownLabelStyleLarge = new Label.LabelStyle(mFontLarge, PlayScreen.sBrownColor);
            pinkLabelStyleLarge = new Label.LabelStyle(mFontLarge, DonutParty.sPinkColor);
            redLabelStyleLarge = new Label.LabelStyle(mFontLarge, DonutParty.sRedColor);
            tealLabelStyleLarge = new Label.LabelStyle(mFontLarge, PlayScreen.sTealColor);
            whiteLabelStyleLarge = new Label.LabelStyle(mFontLarge, PlayScreen.sWhiteColor);
        }
        finally {
            if (generator != null) {
                generator.dispose();
            }
            if (boldGenerator != null) {
                boldGenerator.dispose();
            }
        }
    }

    /**
     * Builds everything that needs the Gdx context in this order: the life tick task, back-key
     * capture, prefs, fonts, journey data, screens and asset manager. It then enters LOADING,
     * restores lives from prefs and may start Play Games sign-in. Fonts and label styles exist
     * before any screen is constructed, and mAssetMgr exists before setGameState shows the loading
     * screen.
     */
    @Override
    public void create() {
        mLifeTimerTickTask = new Timer.Task() {
            @Override
            public void run() {
                // Measures time since the window began. Once that reaches 30 minutes and lives are
                // below 5, one life is added, and a new window starts now if lives are still below
                // 5; otherwise the timer stops. With lives already full the countdown stays
                // negative and shows 00:00.
                long nextReplenishTime = sLifeReplenishTime;
                long timeSinceLastLifeMade = TimeUtils.millis() - mLifeReplenishTimerStarted;
                long timeUntilNextLife = nextReplenishTime - timeSinceLastLifeMade;
                if (timeSinceLastLifeMade >= nextReplenishTime) {
                    if (StaticDataHelper.CurrentLives < sMaxLives) {
                        StaticDataHelper.CurrentLives++;
                        updateLifeCountUI();
                        if (StaticDataHelper.CurrentLives < sMaxLives) {
                            mLifeReplenishTimerStarted = TimeUtils.millis();
                            timeSinceLastLifeMade = TimeUtils.timeSinceMillis(mLifeReplenishTimerStarted);
                            timeUntilNextLife = nextReplenishTime - timeSinceLastLifeMade;
                        }
                        else {
                            stopLifeReplenishTimer();
                        }
                    }
                }

                // Splits the remaining milliseconds into whole minutes and seconds by repeated
                // subtraction, counting only while more than a full unit remains. A fresh window
                // of 1,800,000 ms gives 29 minutes, leaving 60,000, then 59 seconds, shown as
                // 29:59. 125,500 ms gives 02:05.
                int minutesComponent = 0;
                int secondsComponent = 0;
                while (timeUntilNextLife > 60000L) {
                    timeUntilNextLife -= 60000L;
                    if (timeUntilNextLife < 0L) {
                        break;
                    }
                    minutesComponent++;
                }
                while (timeUntilNextLife > 1000L) {
                    timeUntilNextLife -= 1000L;
                    if (timeUntilNextLife < 0L) {
                        break;
                    }
                    secondsComponent++;
                }

                String lifeTimerStr = String.format("%02d:%02d",
                        minutesComponent, secondsComponent);
                // The screens are constructed in create before calculateLifeStatsFromPrefs can
                // start the timer, so both exist when the task first runs.
                mMainScreen.updateLifeTimer(lifeTimerStr);
                mLevelSelectScreen.updateLifeTimer(lifeTimerStr);
            }
        };

        // Catches the Android back key so the game receives it instead of the system handling it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        mSessionSavesOnNetworkStatusChanges = 0;
        
        mJson = new Json();
        // PreferencesHelper shares the Json instance that maybeSaveGameState and the play-state
        // loaders use for serialisation.
        mPrefs = new PreferencesHelper(mJson);
        
        mIsLifeReplenishTimerEnabled = false;

        buttonTex = new Texture(Gdx.files.internal("ui/button.png"));
        buttonTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        mHudAssetsLoaded = false;
        mPlayAssetsLoaded = false;
        mSoundAssetsLoaded = false;
        
        createFonts();
        
        mJourney = new Journey(this, this);
        // City data is read before the screens are built. maybeLoadGameState, loadLevelData and
        // purchaseComplete all index into this list.
        mJourney.loadCitiesData("levels/Cities.xml");
        
        mCityTransitionScreen = new CityTransitionScreen(this);
        mLevelSelectScreen = new LevelSelectScreen(this);
        mLoadingScreen = new LoadingScreen(this);
        mMainScreen = new MainScreen(this);
        mPlayScreen = new PlayScreen(this);
        mAssetMgr = new AssetManager();

        // The social flag set before create reaches the main screen once and is then cleared.
        // After that, setShowSocialOnMain only triggers the app-request fetch.
        mMainScreen.setShowSocialOnSwoopIn(mShowSocialOnMain);
        mShowSocialOnMain = false;
        mPreviousGameState = GameState.LOADING;
        setGameState(GameState.LOADING);
        // True here only if a Facebook callback marked a session active before create ran.
        if (mHasActiveFbSession) {
            mFacebook.openActiveSession(false);
        }
        // Lives are restored now from prefs, and again in onLoadingComplete after the HUD batch
        // has loaded the screens.
        calculateLifeStatsFromPrefs();
        // Play Games sign-in starts automatically when AutoLogInGp is on (it defaults to true) and
        // a connection exists. mGooglePlayGamesHelper is read here, so setGooglePlayGamesHelper
        // must have run before create.
        if (getPrefsHelper().getBool("AutoLogInGp", true) && mHttpClientFactory.hasConnection()) {
            mGooglePlayGamesHelper.signInClicked();
        }
    }

    /**
     * Saves lives before anything is torn down, then disposes each dialog content, screen and
     * shared dialog that was created. The HUD-batch objects stay null if loading never finished,
     * which is why each one is checked. The button texture, fonts, sounds and the asset manager
     * are released last.
     */
    @Override
    public void dispose() {
        saveLifePrefs();
        super.dispose();

        if (mCheckConnectionDialogContent != null) {
            mCheckConnectionDialogContent.dispose();
        }
        if (mEndGameConfirmDialogContent != null) {
            mEndGameConfirmDialogContent.dispose();
        }
        if (mLogoutFBConfirmDialogContent != null) {
            mLogoutFBConfirmDialogContent.dispose();
        }
        if (mLogoutGPConfirmDialogContent != null) {
            mLogoutGPConfirmDialogContent.dispose();
        }
        if (mLoseDialogContent != null) {
            mLoseDialogContent.dispose();
        }
        if (mPreambleContent != null) {
            mPreambleContent.dispose();
        }
        if (mPurchaseConfirmDialogContent != null) {
            mPurchaseConfirmDialogContent.dispose();
        }
        if (mReviewPleaseDialogContent != null) {
            mReviewPleaseDialogContent.dispose();
        }
        if (mSettingsDialogContent != null) {
            mSettingsDialogContent.dispose();
        }
        if (mSocialInboxDialogContent != null) {
            mSocialInboxDialogContent.dispose();
        }
        if (mSocialLeaderboardDialogContent != null) {
            mSocialLeaderboardDialogContent.dispose();
        }
        if (mSocialOutboxDialogContent != null) {
            mSocialOutboxDialogContent.dispose();
        }
        if (mWinDialogContent != null) {
            mWinDialogContent.dispose();
        }

        if (mCityTransitionScreen != null) {
            mCityTransitionScreen.dispose();
        }
        if (mLevelSelectScreen != null) {
            mLevelSelectScreen.dispose();
        }
        if (mLoadingScreen != null) {
            mLoadingScreen.dispose();
        }
        if (mMainScreen != null) {
            mMainScreen.dispose();
        }
        if (mPlayScreen != null) {
            mPlayScreen.dispose();
        }

        if (mDialog != null) {
            mDialog.dispose();
        }
        if (mConfirmDialog != null) {
            mConfirmDialog.dispose();
        }
        buttonTex.dispose();
        mFontSmall.dispose();
        mFontMedium.dispose();
        mFontMediumBold.dispose();
        mFontLarge.dispose();
        unloadAssets();
    }

    /**
     * Only the loading and play screens are resized. isInDialog converts touches through the play
     * screen's stage.
     */
    @Override
    public void resize(int width, int height) {
        mLoadingScreen.resize(width, height);
        mPlayScreen.resize(width, height);
    }

    /**
     * Refreshes the social views, then wipes all journey data, rewinds the continue position to
     * city 0, level 0 and clears the stored city scroll info. After saving prefs it reloads
     * progress and rebuilds level select for city 0 and the city list.
     */
    public final void resetProgress() {
        refreshSocial();
        refreshSocialInbox(null);
        refreshSocialOutbox(null);
        getJourney().purgeEverything();
        getPrefsHelper().putInteger("ContinueCityIndex", 0);
        getPrefsHelper().putInteger("ContinueLevelIndex", 0);
        getPrefsHelper().putString("CityScrollInfo", "");
        getPrefsHelper().save();

        loadUserProgress();
        refreshLevelUI(0, true);
        populateCityList(false);
    }

    /**
     * Queues the save on the render thread. With a Facebook session and data bundle, or a Play
     * Games sign-in, progress is always saved with last argument false. Otherwise it is saved only
     * when the journey reports dirty progress data, with last argument true.
     */
    public final void maybeSaveUserProgress() {
        if (mJourney != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if ((mHasActiveFbSession && mFacebookDataBundle != null)
                        || isPlayGamesConnected()) {
                        mJourney.saveProgress(
                                false, ProgressLoader.ServerSyncType.PROGRESS_ONLY, false);
                    }
                    else if (mJourney.getIsProgressDataDirty()) {
                        mJourney.saveProgress(
                                false, ProgressLoader.ServerSyncType.PROGRESS_ONLY, true);
                    }
                }
            });
        }
    }

    /**
     * Takes what is left of the current window, adds one full window for each further missing
     * life, then adds 30 seconds. With 2 lives and 10 minutes into the window that is 20 + 30 + 30
     * = 80 minutes plus 30 s, or 4,830,000 ms; at 5 lives it returns 0.
     */
    public long getMillisToFullLives() {
        long millisToFullLives = 0;
        int curLivesTally = StaticDataHelper.CurrentLives;
        if (curLivesTally < DonutParty.sMaxLives) {
            long timeSinceLastLifeMade = TimeUtils.timeSinceMillis(mLifeReplenishTimerStarted);
            long timeTillThreshold = sLifeReplenishTime - timeSinceLastLifeMade;
            millisToFullLives = timeTillThreshold;
            curLivesTally++;
            while (curLivesTally < sMaxLives) {
                millisToFullLives += sLifeReplenishTime;
                curLivesTally++;
            }
        }
        if (millisToFullLives > 0) {
            millisToFullLives += 30000;
        }
        return millisToFullLives;
    }

    /**
     * Restores the count from NumLives (default 5). When both LifeTimeRemaining and LastSaveTime
     * are non-zero it also credits time elapsed since the save: 10 minutes left plus 55 minutes
     * away gives 20 + 55 = 75 minutes, which earns 2 lives and leaves 15 minutes into a new
     * window. A total of exactly 30 minutes earns nothing here, because the loop needs more than
     * one full window.
     */
    public final void calculateLifeStatsFromPrefs() {
        int numLives = mPrefs.getInteger("NumLives", sMaxLives);
        Gdx.app.log("LIVES", "calculating life stats from prefs, current: " + numLives);
        if (mPrefs.getLong("LifeTimeRemaining", 0) != 0
            && mPrefs.getLong("LastSaveTime", 0) != 0) {
            long lastSaveTimestamp = mPrefs.getLong("LastSaveTime", 0);
            long savedTimeRemaining = mPrefs.getLong("LifeTimeRemaining", 0);
            long timeSinceLastSavedLife = TimeUtils.timeSinceMillis(lastSaveTimestamp);
            long totalSaveTimeSinceLastLife = (sLifeReplenishTime - savedTimeRemaining) + timeSinceLastSavedLife;
            long tempTimeSinceLastLifeMade = totalSaveTimeSinceLastLife;

            while (tempTimeSinceLastLifeMade > sLifeReplenishTime) {
                tempTimeSinceLastLifeMade -= sLifeReplenishTime;
                if (tempTimeSinceLastLifeMade > 0) {
                    if (numLives < sMaxLives) {
                        Gdx.app.log("LIVES", "calculating life stats from prefs");
                        numLives++;
                    }
                    else {
                        break;
                    }
                }
            }

            // The timer is stopped first so that maybeStartLifeReplenishTimer, which does nothing
            // while enabled, builds a fresh one. Its start time is then overridden on the next
            // lines.
            stopLifeReplenishTimer();
            if (numLives < sMaxLives) {
                maybeStartLifeReplenishTimer();
                if (tempTimeSinceLastLifeMade >= 0) {
                    // timeSinceMillis(x) returns now minus x, so this backdates the window start
                    // by the leftover time, for example 15 minutes.
                    mLifeReplenishTimerStarted = TimeUtils.timeSinceMillis(tempTimeSinceLastLifeMade);
                }
            }
        }

        // CurrentLives is written only after the timer decision, and the UI is refreshed from it.
        StaticDataHelper.CurrentLives = numLives;
        updateLifeCountUI();
    }

    /**
     * Starts a libGDX Timer that runs the tick task after 1 s and then every 1 s, opening a fresh
     * window at the current time. It does nothing while a timer is enabled. Callers that need
     * another start time, such as calculateLifeStatsFromPrefs and maybeLoadGameState, overwrite
     * mLifeReplenishTimerStarted afterwards.
     */
    public final void maybeStartLifeReplenishTimer() {
        if (!mIsLifeReplenishTimerEnabled) {
            mLifeReplenishTimer = new Timer();
            mLifeReplenishTimer.scheduleTask(mLifeTimerTickTask, 1.0f, 1.0f);
            mLifeReplenishTimer.start();
            mLifeReplenishTimerStarted = TimeUtils.millis();
            if (mMainScreen != null) {
                mMainScreen.showTimerUI(true);
            }
            if (mLevelSelectScreen != null) {
                mLevelSelectScreen.showTimerUI(true);
            }
            mIsLifeReplenishTimerEnabled = true;
        }
    }

    /**
     * Stops the timer, clears its tasks and drops it, so the next start builds a new one. The
     * timer UI is hidden and the enabled flag cleared even when no timer existed.
     */
    public final void stopLifeReplenishTimer() {
        if (mLifeReplenishTimer != null) {
            Gdx.app.log("TIMER", "stopping timer");
            mLifeReplenishTimer.stop();
            mLifeReplenishTimer.clear();
            mLifeReplenishTimer = null;
        }
        if (mMainScreen != null) {
            mMainScreen.showTimerUI(false);
        }
        if (mLevelSelectScreen != null) {
            mLevelSelectScreen.showTimerUI(false);
        }
        mIsLifeReplenishTimerEnabled = false;
    }

    /**
     * Stores the life count and the time left in the current window. Together with LastSaveTime,
     * this lets calculateLifeStatsFromPrefs credit lives earned while closed. create() has taken
     * the lives and their timer from prefs, so a save during the splash keeps the time away.
     */
    public final void saveLifePrefs() {
        // LifeTimeRemaining is 30 minutes minus the elapsed part of the window. At 12 minutes into
        // the window it stores 18 minutes, or 1,080,000 ms.
        long timeSinceLastLifeMade = TimeUtils.timeSinceMillis(mLifeReplenishTimerStarted);
        if (mPrefs != null) {
            Gdx.app.log("LIVES", "saving life prefs: " + StaticDataHelper.CurrentLives);
            mPrefs.putInteger("NumLives", StaticDataHelper.CurrentLives);
            mPrefs.putLong("LifeTimeRemaining", sLifeReplenishTime - timeSinceLastLifeMade);
            mPrefs.save();
        }
    }

    /**
     * Skips any screen not yet constructed, so it can run during early startup as well as from the
     * tick task.
     */
    public final void updateLifeCountUI() {
        if (mMainScreen != null) {
            mMainScreen.updateLifeCountUI();
        }
        if (mLevelSelectScreen != null) {
            mLevelSelectScreen.updateLifeCountUI();
        }
    }

    /**
     * Queues up to three groups on the AssetManager and returns true if any was queued. Play
     * textures are queued when requested or when a resumable saved game exists, HUD textures only
     * on a non-play request, and the sounds and music once. Each group raises its loading flag,
     * which onLoadingComplete later reads to decide what to build.
     */
    public boolean queueLoadAssets(boolean queuePlayAssets) {
        boolean queuedSomething = false;

        // Play screen textures
        if ((queuePlayAssets || gamePlayStateExists()) && !mPlayAssetsLoaded) {
            // Play group: letter obstacles in normal and gray forms, board border pieces, donut
            // variants, obstacles, effects, city backgrounds and in-play HUD art.
            mAssetMgr.load("obstacles/letters/obstacle_letter_a.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_a_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_b.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_b_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_c.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_c_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_d.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_d_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_e.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_e_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_f.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_f_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_g.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_g_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_h.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_h_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_i.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_i_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_j.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_j_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_k.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_k_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_l.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_l_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_m.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_m_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_n.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_n_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_o.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_o_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_p.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_p_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_q.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_q_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_r.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_r_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_s.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_s_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_t.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_t_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_u.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_u_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_v.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_v_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_w.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_w_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_x.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_x_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_y.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_y_gray.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_z.png", Texture.class);
            mAssetMgr.load("obstacles/letters/obstacle_letter_z_gray.png", Texture.class);
            mAssetMgr.load("board/background.png", Texture.class);
            mAssetMgr.load("board/border_corner.png", Texture.class);
            mAssetMgr.load("board/border_corner_2adj.png", Texture.class);
            mAssetMgr.load("board/border_corner_2opp.png", Texture.class);
            mAssetMgr.load("board/border_corner_3.png", Texture.class);
            mAssetMgr.load("board/border_corner_4.png", Texture.class);
            mAssetMgr.load("board/border_hole.png", Texture.class);
            mAssetMgr.load("board/border_hole_edge.png", Texture.class);
            mAssetMgr.load("board/border_hole_section.png", Texture.class);
            mAssetMgr.load("board/border_side.png", Texture.class);
            mAssetMgr.load("board/border_side_1corner.png", Texture.class);
            mAssetMgr.load("board/border_side_2corner.png", Texture.class);
            mAssetMgr.load("board/border_step.png", Texture.class);
            mAssetMgr.load("board/border_step_corner.png", Texture.class);
            mAssetMgr.load("donuts/donut_blue_stripeh.png", Texture.class);
            mAssetMgr.load("donuts/donut_blue_stripev.png", Texture.class);
            mAssetMgr.load("donuts/donut_blue_bomb.png", Texture.class);
            mAssetMgr.load("donuts/donut_blue_powder.png", Texture.class);
            mAssetMgr.load("donuts/donut_blue_burned.png", Texture.class);
            mAssetMgr.load("donuts/donut_green.png", Texture.class);
            mAssetMgr.load("donuts/donut_green_stripeh.png", Texture.class);
            mAssetMgr.load("donuts/donut_green_stripev.png", Texture.class);
            mAssetMgr.load("donuts/donut_green_bomb.png", Texture.class);
            mAssetMgr.load("donuts/donut_green_powder.png", Texture.class);
            mAssetMgr.load("donuts/donut_green_burned.png", Texture.class);
            mAssetMgr.load("donuts/donut_orange.png", Texture.class);
            mAssetMgr.load("donuts/donut_orange_stripeh.png", Texture.class);
            mAssetMgr.load("donuts/donut_orange_stripev.png", Texture.class);
            mAssetMgr.load("donuts/donut_orange_bomb.png", Texture.class);
            mAssetMgr.load("donuts/donut_orange_powder.png", Texture.class);
            mAssetMgr.load("donuts/donut_orange_burned.png", Texture.class);
            mAssetMgr.load("donuts/donut_pink.png", Texture.class);
            mAssetMgr.load("donuts/donut_pink_stripeh.png", Texture.class);
            mAssetMgr.load("donuts/donut_pink_stripev.png", Texture.class);
            mAssetMgr.load("donuts/donut_pink_bomb.png", Texture.class);
            mAssetMgr.load("donuts/donut_pink_powder.png", Texture.class);
            mAssetMgr.load("donuts/donut_pink_burned.png", Texture.class);
            mAssetMgr.load("donuts/donut_purple.png", Texture.class);
            mAssetMgr.load("donuts/donut_purple_stripeh.png", Texture.class);
            mAssetMgr.load("donuts/donut_purple_stripev.png", Texture.class);
            mAssetMgr.load("donuts/donut_purple_bomb.png", Texture.class);
            mAssetMgr.load("donuts/donut_purple_powder.png", Texture.class);
            mAssetMgr.load("donuts/donut_purple_burned.png", Texture.class);
            mAssetMgr.load("donuts/donut_yellow.png", Texture.class);
            mAssetMgr.load("donuts/donut_yellow_stripeh.png", Texture.class);
            mAssetMgr.load("donuts/donut_yellow_stripev.png", Texture.class);
            mAssetMgr.load("donuts/donut_yellow_bomb.png", Texture.class);
            mAssetMgr.load("donuts/donut_yellow_powder.png", Texture.class);
            mAssetMgr.load("donuts/donut_yellow_burned.png", Texture.class);
            mAssetMgr.load("donuts/donut_super.png", Texture.class);
            mAssetMgr.load("donuts/donut_super_powder.png", Texture.class);
            mAssetMgr.load("donuts/donut_super_burned.png", Texture.class);
            mAssetMgr.load("ui/effect_exclamation1.png", Texture.class);
            mAssetMgr.load("ui/effect_exclamation2.png", Texture.class);
            mAssetMgr.load("ui/effect_exclamation3.png", Texture.class);
            mAssetMgr.load("ui/effect_exclamation4.png", Texture.class);
            mAssetMgr.load("ui/effect_exclamation5.png", Texture.class);
            mAssetMgr.load("ui/effect_exclamation6.png", Texture.class);
            mAssetMgr.load("ui/effect_exclamation7.png", Texture.class);
            mAssetMgr.load("ui/effect_exclamation8.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_ice1.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_ice2.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_ice3.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_sprinkles1.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_sprinkles2.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_sprinkles_spray.png", Texture.class);
            mAssetMgr.load("effects/effect_sparkle_line.png", Texture.class);
            mAssetMgr.load("ui/bonus_fork.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_box.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_shelf.png", Texture.class);
            mAssetMgr.load("obstacles/apple1.png", Texture.class);
            mAssetMgr.load("obstacles/apple2.png", Texture.class);
            mAssetMgr.load("obstacles/apple3.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_oil1.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_oil2.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_oil3.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_oil_therm1.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_oil_therm2.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_oil_therm3.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_oil_therm4.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_oil_therm5.png", Texture.class);
            mAssetMgr.load("obstacles/oil_smoke.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_ice_shard.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_ice_snowflake.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_powder_spray1.png", Texture.class);
            mAssetMgr.load("obstacles/obstacle_powder_spray2.png", Texture.class);
            mAssetMgr.load("effects/effect_explosion.png", Texture.class);
            mAssetMgr.load("obstacles/apple_bits.png", Texture.class);
            mAssetMgr.load("backgrounds/skyline_san_diego_bg.png", Texture.class);
            mAssetMgr.load("backgrounds/skyline_donut_school_bg.png", Texture.class);
            mAssetMgr.load("backgrounds/skyline_los_angeles_bg.png", Texture.class);
            mAssetMgr.load("backgrounds/skyline_san_francisco_bg.png", Texture.class);
            mAssetMgr.load("backgrounds/skyline_portland_bg.png", Texture.class);
            mAssetMgr.load("backgrounds/skyline_seattle_bg.png", Texture.class);
            mAssetMgr.load("hud/button_glow.png", Texture.class);
            mAssetMgr.load("hud/button_purchase_forks_on_1.png", Texture.class);
            mAssetMgr.load("hud/button_purchase_forks_on_2.png", Texture.class);
            mAssetMgr.load("hud/button_purchase_forks_on_3.png", Texture.class);
            mAssetMgr.load("hud/button_purchase_forks_on_4.png", Texture.class);
            mAssetMgr.load("hud/button_purchase_forks_on_5.png", Texture.class);
            mAssetMgr.load("hud/button_purchase_forks_on_6.png", Texture.class);
            mAssetMgr.load("hud/button_purchase_forks.png", Texture.class);
            mAssetMgr.load("hud/button_purchase_moves.png", Texture.class);
            mAssetMgr.load("hud/effect_red_pulse.png", Texture.class);
            mAssetMgr.load("hud/effect_teal_pulse.png", Texture.class);
            mAssetMgr.load("hud/orders_goal_bomb.png", Texture.class);
            mAssetMgr.load("hud/orders_goal_stripe.png", Texture.class);
            mAssetMgr.load("hud/play_score_sign.png", Texture.class);
            mAssetMgr.load("hud/play_section_frame.png", Texture.class);
            mAssetMgr.load("hud/popup_help_match3.png", Texture.class);
            mAssetMgr.load("hud/popup_help_match4.png", Texture.class);
            mAssetMgr.load("hud/popup_help_match5_corners.png", Texture.class);
            mAssetMgr.load("hud/popup_help_match5.png", Texture.class);
            mAssetMgr.load("hud/popup_help_orders.png", Texture.class);
            mAssetMgr.load("hud/star_meter_empty.png", Texture.class);
            mAssetMgr.load("hud/star_meter_fill.png", Texture.class);
            mAssetMgr.load("hud/star_meter_frame.png", Texture.class);
            mAssetMgr.load("hud/sprinkle.png", Texture.class);

            queuedSomething = true;
            mLoadingPlay = true;
        }

        // HUD Textures
        if (!queuePlayAssets && !mHudAssetsLoaded) {
            // HUD group: the menu, level-select, dialog, trophy, firework and product art used
            // outside the board.
            mAssetMgr.load("ui/button_underline.png", Texture.class);
            mAssetMgr.load("effects/sparkle.png", Texture.class);
            mAssetMgr.load("effects/effect_sparkle2.png", Texture.class);
            mAssetMgr.load("effects/effect_sparkle3.png", Texture.class);
            mAssetMgr.load("hud/popup_sign.png", Texture.class);
            mAssetMgr.load("donuts/donut_blue.png", Texture.class);
            mAssetMgr.load("ui/level_number_0.png", Texture.class);
            mAssetMgr.load("ui/level_number_1.png", Texture.class);
            mAssetMgr.load("ui/level_number_2.png", Texture.class);
            mAssetMgr.load("ui/level_number_3.png", Texture.class);
            mAssetMgr.load("ui/level_number_4.png", Texture.class);
            mAssetMgr.load("ui/level_number_5.png", Texture.class);
            mAssetMgr.load("ui/level_number_6.png", Texture.class);
            mAssetMgr.load("ui/level_number_7.png", Texture.class);
            mAssetMgr.load("ui/level_number_8.png", Texture.class);
            mAssetMgr.load("ui/level_number_9.png", Texture.class);
            mAssetMgr.load("ui/lock_photo.png", Texture.class);
            mAssetMgr.load("ui/star_gray.png", Texture.class);
            mAssetMgr.load("ui/star.png", Texture.class);
            mAssetMgr.load("ui/star_sad_left.png", Texture.class);
            mAssetMgr.load("ui/star_sad.png", Texture.class);
            mAssetMgr.load("ui/star_sad_right.png", Texture.class);
            mAssetMgr.load("ui/star_left_gray.png", Texture.class);
            mAssetMgr.load("ui/star_gray.png", Texture.class);
            mAssetMgr.load("ui/star_right_gray.png", Texture.class);
            mAssetMgr.load("ui/star_left.png", Texture.class);
            mAssetMgr.load("ui/star.png", Texture.class);
            mAssetMgr.load("ui/star_right.png", Texture.class);
            mAssetMgr.load("ui/star_left_gray_big.png", Texture.class);
            mAssetMgr.load("ui/star_gray_big.png", Texture.class);
            mAssetMgr.load("ui/star_right_gray_big.png", Texture.class);
            mAssetMgr.load("ui/star_left_big.png", Texture.class);
            mAssetMgr.load("ui/star_big.png", Texture.class);
            mAssetMgr.load("ui/star_right_big.png", Texture.class);
            mAssetMgr.load("ui/coffee_level_gray.png", Texture.class);
            mAssetMgr.load("ui/coffee_level.png", Texture.class);
            mAssetMgr.load("ui/coffee_level_small.png", Texture.class);
            mAssetMgr.load("ui/fb_connect.png", Texture.class);
            mAssetMgr.load("ui/fb_square.png", Texture.class);
            mAssetMgr.load("ui/play_games_button.png", Texture.class);
            mAssetMgr.load("ui/button_icon_moves_and_forks.png", Texture.class);
            mAssetMgr.load("ui/button_icon_skip.png", Texture.class);
            mAssetMgr.load("ui/setting_sound_off.png", Texture.class);
            mAssetMgr.load("ui/setting_sound.png", Texture.class);
            mAssetMgr.load("ui/setting_music_off.png", Texture.class);
            mAssetMgr.load("ui/setting_music.png", Texture.class);
            mAssetMgr.load("ui/setting_notifications.png", Texture.class);
            mAssetMgr.load("ui/setting_notifications_off.png", Texture.class);
            mAssetMgr.load("ui/setting_fb.png", Texture.class);
            mAssetMgr.load("ui/setting_play_games.png", Texture.class);
            mAssetMgr.load("ui/setting_help.png", Texture.class);
            mAssetMgr.load("ui/button.png", Texture.class);
            mAssetMgr.load("ui/chef_head.png", Texture.class);
            mAssetMgr.load("ui/back_arrow.png", Texture.class);
            mAssetMgr.load("ui/settings_gear.png", Texture.class);
            mAssetMgr.load("ui/button_rect_brown.png", Texture.class);
            mAssetMgr.load("ui/button_rect_purple.png", Texture.class);
            mAssetMgr.load("ui/social_frame.png", Texture.class);
            mAssetMgr.load("ui/social_frame_multi.png", Texture.class);
            mAssetMgr.load("ui/life_heart.png", Texture.class);
            mAssetMgr.load("ui/life_heart_winged.png", Texture.class);
            mAssetMgr.load("ui/social_inbox.png", Texture.class);
            mAssetMgr.load("ui/social_outbox.png", Texture.class);
            mAssetMgr.load("ui/button_leaderboard.png", Texture.class);
            mAssetMgr.load("ui/skyline_donut_school.png", Texture.class);
            mAssetMgr.load("ui/skyline_san_diego.png", Texture.class);
            mAssetMgr.load("ui/skyline_san_diego_boat.png", Texture.class);
            mAssetMgr.load("ui/skyline_los_angeles.png", Texture.class);
            mAssetMgr.load("ui/skyline_los_angeles_trees.png", Texture.class);
            mAssetMgr.load("ui/skyline_san_francisco.png", Texture.class);
            mAssetMgr.load("ui/skyline_san_francisco_bridge.png", Texture.class);
            mAssetMgr.load("ui/skyline_portland.png", Texture.class);
            mAssetMgr.load("ui/skyline_portland_bridge.png", Texture.class);
            mAssetMgr.load("ui/skyline_seattle.png", Texture.class);
            mAssetMgr.load("ui/skyline_seattle_space.png", Texture.class);
            mAssetMgr.load("ui/city_name_donut_school_complete.png", Texture.class);
            mAssetMgr.load("ui/city_name_san_diego.png", Texture.class);
            mAssetMgr.load("ui/city_name_san_diego_complete.png", Texture.class);
            mAssetMgr.load("ui/city_name_los_angeles.png", Texture.class);
            mAssetMgr.load("ui/city_name_los_angeles_complete.png", Texture.class);
            mAssetMgr.load("ui/city_name_san_francisco.png", Texture.class);
            mAssetMgr.load("ui/city_name_san_francisco_complete.png", Texture.class);
            mAssetMgr.load("ui/city_name_portland.png", Texture.class);
            mAssetMgr.load("ui/city_name_portland_complete.png", Texture.class);
            mAssetMgr.load("ui/city_name_seattle.png", Texture.class);
            mAssetMgr.load("ui/city_name_seattle_complete.png", Texture.class);
            mAssetMgr.load("ui/truck.png", Texture.class);
            mAssetMgr.load("ui/truck_cloud1.png", Texture.class);
            mAssetMgr.load("ui/truck_cloud2.png", Texture.class);
            mAssetMgr.load("ui/truck_exhaust.png", Texture.class);
            mAssetMgr.load("ui/truck_road.png", Texture.class);
            mAssetMgr.load("ui/truck_sunset.png", Texture.class);
            mAssetMgr.load("ui/truck_wheel.png", Texture.class);
            mAssetMgr.load("trophies/decal_donut_school.png", Texture.class);
            mAssetMgr.load("trophies/decal_san_diego.png", Texture.class);
            mAssetMgr.load("trophies/decal_los_angeles.png", Texture.class);
            mAssetMgr.load("trophies/decal_san_francisco.png", Texture.class);
            mAssetMgr.load("trophies/decal_portland.png", Texture.class);
            mAssetMgr.load("trophies/decal_seattle.png", Texture.class);
            mAssetMgr.load("ui/skyline_donut_school_photo.png", Texture.class);
            mAssetMgr.load("effects/effect_firework_blue.png", Texture.class);
            mAssetMgr.load("effects/effect_firework_green.png", Texture.class);
            mAssetMgr.load("effects/effect_firework_purple.png", Texture.class);
            mAssetMgr.load("effects/effect_firework_red.png", Texture.class);
            mAssetMgr.load("effects/effect_firework_white.png", Texture.class);
            mAssetMgr.load("effects/effect_firework_yellow.png", Texture.class);
            mAssetMgr.load("ui/sprinkle_green.png", Texture.class);
            mAssetMgr.load("ui/sprinkle_pink.png", Texture.class);
            mAssetMgr.load("ui/sprinkle_purple.png", Texture.class);
            mAssetMgr.load("ui/sprinkle_teal.png", Texture.class);
            mAssetMgr.load("ui/sprinkle_yellow.png", Texture.class);
            mAssetMgr.load("ui/bunting_win.png", Texture.class);
            mAssetMgr.load("ui/dialog_back.png", Texture.class);
            mAssetMgr.load("products/button_purchase_combos_server.png", Texture.class);
            mAssetMgr.load("products/button_purchase_super_server.png", Texture.class);
            mAssetMgr.load("products/button_purchase_skip.png", Texture.class);
            mAssetMgr.load("products/button_purchase_skip_city.png", Texture.class);
            mAssetMgr.load("products/button_purchase_moves_and_forks_server.png", Texture.class);
            mAssetMgr.load("products/button_purchase_moves_server.png", Texture.class);
            mAssetMgr.load("products/button_purchase_forks_server.png", Texture.class);
            mAssetMgr.load("products/refill_lives.png", Texture.class);
            mAssetMgr.load("ui/happy_face.png", Texture.class);
            queuedSomething = true;
            mLoadingHud = true;
        }

        // Both flags are checked, so a call made while sounds are still loading does not queue
        // them a second time.
        if (!mSoundAssetsLoaded && !mLoadingSounds) {
            // The three tracks load as Music, which libGDX streams; every other audio file is a
            // Sound.
            mAssetMgr.load("sfx/music.ogg", Music.class);
            mAssetMgr.load("sfx/music2.ogg", Music.class);
            mAssetMgr.load("sfx/music3.ogg", Music.class);

            mAssetMgr.load("sfx/apple1.ogg", Sound.class);
            mAssetMgr.load("sfx/apple2.ogg", Sound.class);
            mAssetMgr.load("sfx/apple3.ogg", Sound.class);
            mAssetMgr.load("sfx/buzz.ogg", Sound.class);
            mAssetMgr.load("sfx/click.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation1_1.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation1_2.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation2_1.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation2_2.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation3.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation4.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation5.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation6.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation7.ogg", Sound.class);
            mAssetMgr.load("sfx/exclamation8.ogg", Sound.class);
            mAssetMgr.load("sfx/fork.ogg", Sound.class);
            mAssetMgr.load("sfx/glass_break.ogg", Sound.class);
            mAssetMgr.load("sfx/glass_damage1.ogg", Sound.class);
            mAssetMgr.load("sfx/glass_damage2.ogg", Sound.class);
            mAssetMgr.load("sfx/letterfall.ogg", Sound.class);
            mAssetMgr.load("sfx/lettermiss.ogg", Sound.class);
            mAssetMgr.load("sfx/lose.ogg", Sound.class);
            mAssetMgr.load("sfx/match3_1.ogg", Sound.class);
            mAssetMgr.load("sfx/match3_2.ogg", Sound.class);
            mAssetMgr.load("sfx/match3_3.ogg", Sound.class);
            mAssetMgr.load("sfx/match4.ogg", Sound.class);
            mAssetMgr.load("sfx/match5_smallbomb.ogg", Sound.class);
            mAssetMgr.load("sfx/match5_superbomb.ogg", Sound.class);
            mAssetMgr.load("sfx/nomatch.ogg", Sound.class);
            mAssetMgr.load("sfx/oil1.ogg", Sound.class);
            mAssetMgr.load("sfx/oil2.ogg", Sound.class);
            mAssetMgr.load("sfx/poof.ogg", Sound.class);
            mAssetMgr.load("sfx/pop_1.ogg", Sound.class);
            mAssetMgr.load("sfx/pop_2.ogg", Sound.class);
            mAssetMgr.load("sfx/pop_full.ogg", Sound.class);
            mAssetMgr.load("sfx/rumble.ogg", Sound.class);
            mAssetMgr.load("sfx/shift.ogg", Sound.class);
            mAssetMgr.load("sfx/small_bomb.ogg", Sound.class);
            mAssetMgr.load("sfx/sprinkles_1.ogg", Sound.class);
            mAssetMgr.load("sfx/sprinkles_2.ogg", Sound.class);
            mAssetMgr.load("sfx/starbling.ogg", Sound.class);
            mAssetMgr.load("sfx/starscore_1.ogg", Sound.class);
            mAssetMgr.load("sfx/starscore_2.ogg", Sound.class);
            mAssetMgr.load("sfx/starscore_3.ogg", Sound.class);
            mAssetMgr.load("sfx/stripe.ogg", Sound.class);
            mAssetMgr.load("sfx/stripebomb.ogg", Sound.class);
            mAssetMgr.load("sfx/stripestripe.ogg", Sound.class);
            mAssetMgr.load("sfx/superhalo.ogg", Sound.class);
            mAssetMgr.load("sfx/superhalobomb.ogg", Sound.class);
            mAssetMgr.load("sfx/superspin.ogg", Sound.class);
            mAssetMgr.load("sfx/tap.ogg", Sound.class);
            mAssetMgr.load("sfx/truckout.ogg", Sound.class);
            mAssetMgr.load("sfx/win.ogg", Sound.class);
            mAssetMgr.load("sfx/win_city.ogg", Sound.class);
            mAssetMgr.load("sfx/win_fireworks.ogg", Sound.class);
            queuedSomething = true;
            mLoadingSounds = true;
        }

        return queuedSomething;
    }

    /**
     * Applies linear min and mag filtering to every texture the AssetManager holds, including
     * those from earlier batches. The temporary array is sized from the loaded-asset count and
     * cleared afterwards.
     */
    private void setTextureFilters() {
        Array<Texture> texArray = new Array<Texture>(mAssetMgr.getLoadedAssets());
        mAssetMgr.getAll(Texture.class, texArray);
        if (texArray != null) {
            for (Texture tex : texArray) {
                tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
        texArray.clear();
    }

    /**
     * Steps the AssetManager once per call and returns true when nothing is left to load. On
     * completion it marks the HUD group loaded if it was not, otherwise the play group, so a batch
     * that held both needs a further completed update before the play group counts as loaded.
     * onLoadingComplete runs after each completed step while any group was unloaded.
     */
    public boolean updateLoadAssets() {
        boolean complete = true;
        if (!mHudAssetsLoaded || !mPlayAssetsLoaded || !mSoundAssetsLoaded) {
            complete = mAssetMgr.update();
            if (complete) {
                if (!mHudAssetsLoaded) {
                    setTextureFilters();
                    mHudAssetsLoaded = true;
                }
                else if (!mPlayAssetsLoaded) {
                    setTextureFilters();
                    mPlayAssetsLoaded = true;
                }
                if (!mSoundAssetsLoaded) {
                    // SoundKeys pulls the loaded sounds from the manager, so this happens only
                    // after a completed update, using the saved music and sound toggles.
                    mSoundKeys.initialize(mAssetMgr);

                    mSoundKeys.enableMusic(mPrefs.getBool("MusicEnabled", true));
                    mSoundKeys.enableSound(mPrefs.getBool("SoundEnabled", true));
                    mSoundAssetsLoaded = true;
                }
                onLoadingComplete();
            }
        }
        return complete;
    }

    /**
     * SoundKeys is released before the manager that owns the audio assets.
     */
    private void unloadAssets() {
        mSoundKeys.dispose();
        mAssetMgr.dispose();
    }

    /**
     * Always records the purchase manager's preamble state, and adds board details only in
     * PLAYING, ENDGAME_CONFIRM, LOSE or settings opened from play. A state is written only if it
     * holds a city index or a non-empty preamble map, and life prefs are saved either way. A LOSE
     * entry keeps the timestamp that maybeLoadGameState later uses to charge a life.
     */
    public void maybeSaveGameState() {
        GamePlayStateInfo stateObj = new GamePlayStateInfo();
        stateObj.setCurrentCityIndex(-1);
        stateObj.setCurrentLevelIndex(-1);
        stateObj.setPreambleState(mIabMgr.getPreambleState());
        if (mCurrentGameState == GameState.PLAYING
                || mCurrentGameState == GameState.ENDGAME_CONFIRM
                || mCurrentGameState == GameState.LOSE
                || (mCurrentGameState == GameState.SETTINGS && mSettingsFromPlay)) {
            // Settings opened from play is stored as PLAYING so that the resume logic treats it as
            // a live board.
            stateObj.setGameState((mSettingsFromPlay) ? GameState.PLAYING : mCurrentGameState);
            stateObj.setPreambleState(mIabMgr.getPreambleState());
            stateObj.setCurrentCityIndex(StaticDataHelper.CurrentCityIndex);
            stateObj.setCurrentLevelIndex(StaticDataHelper.CurrentLevelIndex);
            mPlayScreen.fillStateObject(stateObj);
        }
        if (stateObj.getCurrentCityIndex() != -1
            || (stateObj.getPreambleState() != null && stateObj.getPreambleState().keySet().size() > 0)) {
            // Stored as a string of epoch milliseconds; maybeLoadGameState reads it back with
            // Long.parseLong.
            stateObj.setTimestamp(Long.toString(TimeUtils.millis()));
            String playStateJson = mJson.toJson(stateObj);
            mJourney.savePlayState(playStateJson);
        }
        saveLifePrefs();
    }

    /**
     * Reports whether the stored play state could resume a board, meaning a PLAYING or
     * ENDGAME_CONFIRM state with grid data. queueLoadAssets uses this to load play textures
     * alongside the HUD batch.
     */
    public boolean gamePlayStateExists() {
        boolean playStateExists = false;
        String jsonStr = mJourney.loadPlayState(false);
        if (!Utilities.isNullOrEmpty(jsonStr)) {
            GamePlayStateInfo stateInfo = mJson.fromJson(GamePlayStateInfo.class, jsonStr);
            if (stateInfo != null) {
                if (stateInfo.getGameState() != null
                        && stateInfo.getGameState() == GameState.PLAYING
                        || stateInfo.getGameState() == GameState.ENDGAME_CONFIRM) {
                    if (stateInfo.getGridState() != null) {
                        playStateExists = true;
                    }
                }
            }
        }
        return playStateExists;
    }

    /**
     * Returns true only when a PLAYING or ENDGAME_CONFIRM state points at an enabled city and
     * level whose XML loads, and it restores the preamble state whenever one is present. A LOSE
     * state instead charges one life if the quit was under 30 minutes ago and lives remain. Any
     * other state restores nothing beyond the preamble.
     */
    public boolean maybeLoadGameState() {
        boolean loadedGameState = false;
        String jsonStr = mJourney.loadPlayState(true);
        if (!Utilities.isNullOrEmpty(jsonStr)) {
            GamePlayStateInfo stateInfo = mJson.fromJson(GamePlayStateInfo.class, jsonStr);
            if (stateInfo != null) {
                if (stateInfo.getPreambleState() != null) {
                    mIabMgr.setPreambleState(stateInfo.getPreambleState());
                }
                if (stateInfo.getGameState() == null
                        || stateInfo.getGameState() != GameState.PLAYING
                        && stateInfo.getGameState() != GameState.ENDGAME_CONFIRM) {
                    if (stateInfo.getGameState() == GameState.LOSE) {
                        if (!Utilities.isNullOrEmpty(stateInfo.getTimestamp())) {
                            long quitOnLoseTimestamp = Long.parseLong(stateInfo.getTimestamp());
                            if (TimeUtils.millis() - quitOnLoseTimestamp < sLifeReplenishTime
                                && StaticDataHelper.CurrentLives > 0) {
                                // With full lives no window was running, so one starts and is
                                // backdated to the quit time. Quitting 10 minutes ago at 5 lives
                                // leaves 4 lives and 20 minutes until the next.
                                if (StaticDataHelper.CurrentLives == sMaxLives) {
                                    maybeStartLifeReplenishTimer();
                                    mLifeReplenishTimerStarted = quitOnLoseTimestamp;
                                }
                                if (StaticDataHelper.CurrentLives >= 0) {
                                    StaticDataHelper.CurrentLives--;
                                }
                                updateLifeCountUI();
                            }
                        }
                    }
                }
                else {
                    // Every index is range-checked against the cities list, and both the city and
                    // the level must be enabled. A save whose indices no longer fit the list is
                    // therefore ignored instead of throwing.
                    if (stateInfo.getCurrentCityIndex() >= 0
                            && stateInfo.getCurrentCityIndex() < mJourney.getCitiesList().size()
                            && mJourney.getCitiesList().get(stateInfo.getCurrentCityIndex()).getEnabled()
                            && stateInfo.getCurrentLevelIndex() >= 0
                            && stateInfo.getCurrentLevelIndex() < mJourney.getCitiesList().get(stateInfo.getCurrentCityIndex()).getNumLevels()
                            && mJourney.getCitiesList().get(stateInfo.getCurrentCityIndex()).getLevelAt(stateInfo.getCurrentLevelIndex()).getEnabled()) {
                        Level level = null;
                        String pathToLoad = "";
                        // A reader failure is swallowed and leaves level null, which skips the
                        // restore and makes the method return false.
                        try {
                            pathToLoad = "levels\\" + mJourney.getCitiesList().get(stateInfo.getCurrentCityIndex()).getLevelAt(stateInfo.getCurrentLevelIndex()).getFilePath();
                            level = (Level)mDataReader.ReadXml(pathToLoad, DataReader.XmlType.LEVEL);
                        }
                        catch (DataReaderFailedException e) {

                        }
                        if (level != null) {
                            StaticDataHelper.CurrentCityIndex = stateInfo.getCurrentCityIndex();
                            StaticDataHelper.CurrentLevelIndex = stateInfo.getCurrentLevelIndex();
                            mPlayScreen.setLevelData(StaticDataHelper.CurrentCityIndex, StaticDataHelper.CurrentLevelIndex, level);
                            mPlayScreen.updateScore(stateInfo.getPoints());
                            mPlayScreen.updateForksRemaining(stateInfo.getForksRemaining());
                            // Moves left equal allowed minus taken plus bonus; 30 allowed, 12
                            // taken and 5 bonus leaves 23.
                            mPlayScreen.setMovesLeft(level.LevelGoals.MovesAllowed - stateInfo.getMovesTaken() + stateInfo.getBonusMoves());
                            // An order value of -1 means that slot was not saved, and the slot is
                            // left untouched.
                            if (stateInfo.getOrder0() > -1) {
                                mPlayScreen.updateOrder(0, stateInfo.getOrder0());
                            }
                            if (stateInfo.getOrder1() > -1) {
                                mPlayScreen.updateOrder(1, stateInfo.getOrder1());
                            }
                            if (stateInfo.getOrder2() > -1) {
                                mPlayScreen.updateOrder(2, stateInfo.getOrder2());
                            }
                            if (stateInfo.getOrder3() > -1) {
                                mPlayScreen.updateOrder(3, stateInfo.getOrder3());
                            }
                            // restoreGrid receives the grid and its size along with the same
                            // counters, the win-pending flags and the per-round clear counts.
                            mPlayScreen.restoreGrid(stateInfo.getGridState(),
                                stateInfo.getGridWidth(),
                                stateInfo.getGridHeight(),
                                stateInfo.getMovesTaken(),
                                    stateInfo.getBonusMoves(),
                                    stateInfo.getForksRemaining(),
                                    stateInfo.getWinPending(),
                                    stateInfo.getWinPendingVictory(),
                                    stateInfo.getPoints(),
                                    stateInfo.getOrder0(),
                                    stateInfo.getOrder1(),
                                    stateInfo.getOrder2(),
                                    stateInfo.getOrder3(),
                                    stateInfo.getBluesClearedThisRound(),
                                    stateInfo.getStripesClearedThisRound(),
                                    stateInfo.getSmallBombsClearedThisRound(),
                                    stateInfo.getSuperBombsClearedThisRound());
                            loadedGameState = true;
                        }
                    }
                }
            }
        }
        return loadedGameState;
    }

    public final IABMgr getIabMgr() {
        return mIabMgr;
    }

    public Dialog getConfirmDialog() {
        return mConfirmDialog;
    }

    /**
     * The content goes into the shared main dialog and the current screen is asked to show it. The
     * cast requires the current screen to be a DonutPartyScreen.
     */
    public final void showDialog(Dialog.DialogContent content) {
        mDialog.setContent(content);
        ((DonutPartyScreen) getScreen()).showDialog(mDialog);
    }

    /**
     * Hiding the main dialog also dismisses the win celebration, which WIN shows alongside it.
     */
    public final void hideDialog() {
        mDialog.disappear();
        hideWinCelebration();
    }

    public final void hideDialog(GameState stateToSwitch) {
        mDialog.setStateToSwitch(stateToSwitch);
        hideDialog();
    }

    public final void showConfirmDialog(Dialog.DialogContent content) {
        mConfirmDialog.setContent(content);
        ((DonutPartyScreen) getScreen()).showConfirmDialog(mConfirmDialog);
    }

    public final void hideConfirmDialog() {
        mConfirmDialog.disappear();
    }

    public final void hideConfirmDialog(GameState stateToSwitch) {
        mConfirmDialog.setStateToSwitch(stateToSwitch);
        hideConfirmDialog();
    }

    /**
     * Reads both dialogs' visibility from the current screen. When both are open, the confirm
     * dialog hides without a target and the main dialog carries the state switch. When neither is
     * open, nothing happens and no switch is requested.
     */
    public final void hideAllDialogs(GameState stateToSwitch) {
        boolean confirmDialogShowing = ((DonutPartyScreen)getScreen()).mConfirmDialogVisible;
        boolean dialogShowing = ((DonutPartyScreen)getScreen()).mDialogVisible;
        if (confirmDialogShowing && !dialogShowing) {
            hideConfirmDialog(stateToSwitch);
        }
        else if (!confirmDialogShowing && dialogShowing) {
            hideDialog(stateToSwitch);
        }
        else if (confirmDialogShowing && dialogShowing) {
            hideConfirmDialog();
            hideDialog(stateToSwitch);
        }
    }

    /**
     * Unlike show and hide, this does not check mWinCelebration for null, so it needs the HUD
     * batch to have loaded.
     */
    public final void setWinCelebrationLevel(WinCelebration.CelebrationLevel level) {
        mWinCelebration.setLevel(level);
    }

    public final void showWinCelebration() {
        if (mWinCelebration != null) {
            ((DonutPartyScreen)getScreen()).showWinCelebration(mWinCelebration);
        }
    }

    public final void hideWinCelebration() {
        if (mWinCelebration != null) {
            mWinCelebration.disappear();
        }
    }

    /**
     * Converts a screen point to the play screen's stage coordinates and tests it against the
     * bounds computed in onLoadingComplete. In LOSE every point counts as inside. With bounds of
     * 36 to 444 across, a touch mapping to x = 20 is outside.
     */
    public final boolean isInDialog(float x, float y) {
        boolean inDialogBounds = true;
        mClickScreenCoords.x = x;
        mClickScreenCoords.y = y;
        mClickWorldCoords = mPlayScreen.mStage.screenToStageCoordinates(mClickScreenCoords);
        if (mCurrentGameState != GameState.LOSE) {
            if (mClickWorldCoords.x < mDialogLeft
                    || mClickWorldCoords.x > mDialogRight
                    || mClickWorldCoords.y < mDialogBottom
                    || mClickWorldCoords.y > mDialogTop) {
                inDialogBounds = false;
            }
        }
        return inDialogBounds;
    }

    public boolean getIsDialogExiting() {
        return mDialog.getIsExiting();
    }

    public final boolean isPlayScreenVisible() {
        return getScreen() == mPlayScreen;
    }

    public HudCard getHudCard() {
        return mHudCard;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getUdid() {
        return mUdid;
    }

    public Texture getCityPhotoTexture(int cityIdx) {
        return mMainScreen.getCityPhotoTexture(cityIdx);
    }

    /**
     * Ignored while a purchase is in progress. Without a connection, a successful store setup or
     * fetched product info, it shows the check-connection prompt named after the product;
     * otherwise it shows the confirm dialog with that product's metadata.
     */
    public void tryShowPurchaseDialog(String productId) {
        if (!mIabMgr.getIsPurchaseInProgress()) {
            if (!mHttpClientFactory.hasConnection()
                    || !mIabMgr.getSetupSuccessful()
                    || !mIabMgr.getFetchedProductInfo()) {
                showCheckConnectionDialog(mIabMgr.getProductMetadata(productId).getName());
            }
            else {
                Gdx.app.log("DONUTPARTY", "trying to show purchase confirm for sku " + productId);
                mPurchaseConfirmDialogContent.setProductInfo(mIabMgr.getProductMetadata(productId), productId);
                showConfirmDialog(mPurchaseConfirmDialogContent);
            }
        }
        else {
            Gdx.app.log("DONUTPARTY", "cannot show purchase dialog, purchase in progress");
        }
    }

    public void showCheckConnectionDialog(String productName) {
        mCheckConnectionDialogContent.setProductName(productName);
        showConfirmDialog(mCheckConnectionDialogContent);
    }

    public EndGameConfirmDialogContent getEndGameConfirmDialogContent() {
        return mEndGameConfirmDialogContent;
    }

    public LogoutFBConfirmDialogContent getFBLogoutConfirmDialogContent() {
        return mLogoutFBConfirmDialogContent;
    }

    public LogoutGPConfirmDialogContent getGPLogoutConfirmDialogContent() {
        return mLogoutGPConfirmDialogContent;
    }

    public NoFriendsSelectedDialogContent getNoFriendsSelectedDialogContent() {
        return mNoFriendsSelectedDialogContent;
    }

    public PreambleDialogContent getPreambleContent() {
        return mPreambleContent;
    }

    public PurchaseConfirmDialogContent getPurchaseConfirmDialogContent() {
        return mPurchaseConfirmDialogContent;
    }

    public LoseDialogContent getLoseDialogContent() {
        return mLoseDialogContent;
    }

    public SettingsDialogContent getSettingsDialogContent() {
        return mSettingsDialogContent;
    }

    public SocialInboxDialogContent getSocialInboxDialogContent() {
        return mSocialInboxDialogContent;
    }

    public SocialLeaderboardDialogContent getSocialLeaderboardDialogContent() {
        return mSocialLeaderboardDialogContent;
    }

    public SocialOutboxDialogContent getSocialOutboxDialogContent() {
        return mSocialOutboxDialogContent;
    }

    public WinDialogContent getWinDialogContent() {
        return mWinDialogContent;
    }

    public ISoundPlayer getSoundPlayer() {
        return mSoundKeys;
    }

    /**
     * Always hides the confirm dialog first, then applies the product matched by SKU, ignoring
     * case, and reports one analytics event for any non-empty SKU. The level-bound products read
     * StaticDataHelper's current city and level indices, so those must point at the level in play.
     */
    public final void purchaseComplete(boolean success, String sku) {
        hideConfirmDialog();
        if (!Utilities.isNullOrEmpty(sku)) {
            // The refill writes full lives and a full window to prefs at once and stops the timer;
            // this branch does not read success.
            if (sku.equalsIgnoreCase("donutpartyliferefill")) {
                StaticDataHelper.CurrentLives = sMaxLives;
                mPrefs.putInteger("NumLives", StaticDataHelper.CurrentLives);
                mPrefs.putLong("LifeTimeRemaining", sLifeReplenishTime);
                mPrefs.save();
                stopLifeReplenishTimer();
                updateLifeCountUI();
            }
            else if (sku.equalsIgnoreCase("donutpartysuperpack")) {
                if (success) {
                    // Three super power-ups are stored against the current level's unique id, and
                    // the game state is saved so that the preamble state includes them.
                    final int numSupers = 3;
                    final LevelInfo curInfo = mJourney.getCitiesList().get(StaticDataHelper.CurrentCityIndex).getLevelAt(StaticDataHelper.CurrentLevelIndex);
                    mIabMgr.setNumSuperPowerups(curInfo.getUniqueId(), numSupers);
                    mPreambleContent.setHasSupers(true);
                    maybeSaveGameState();
                }
                else {
                    mPreambleContent.setHasSupers(false);
                }
            }
            else if (sku.equalsIgnoreCase("donutpartystripecombopack")) {
                if (success) {
                    final int numCombos = 3;
                    final LevelInfo curInfo = mJourney.getCitiesList().get(StaticDataHelper.CurrentCityIndex).getLevelAt(StaticDataHelper.CurrentLevelIndex);
                    mIabMgr.setNumComboPowerups(curInfo.getUniqueId(), numCombos);
                    mPreambleContent.setHasCombo(true);
                    maybeSaveGameState();
                }
                else {
                    mPreambleContent.setHasCombo(false);
                }
            }
            else if (sku.equalsIgnoreCase("donutpartyskiplevel")) {
                if (success) {
                    // Records the level with 0 points and 0 stars and saves with
                    // ServerSyncType.NONE. The next level is unlocked only if this was not the
                    // city's last.
                    final int stars = 0;
                    mJourney.addLevelStats(StaticDataHelper.CurrentCityIndex, StaticDataHelper.CurrentLevelIndex, 0, stars, true);
                    mJourney.saveProgress(false, ProgressLoader.ServerSyncType.NONE, false);
                    if (StaticDataHelper.CurrentLevelIndex < mJourney.getCitiesList().get(StaticDataHelper.CurrentCityIndex).getNumLevels() - 1) {
                        mJourney.enableNextLevel();
                    }
                    // The list and level-select rebuilds run on the render thread through
                    // postRunnable.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            populateCityList(true);
                            refreshLevelUI(StaticDataHelper.CurrentCityIndex, true);
                        }
                    });
                    // A server save is queued only when a Facebook data bundle exists or Play
                    // Games is signed in.
                    if (mFacebookDataBundle != null || isPlayGamesConnected()) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mJourney.saveProgress(false, ProgressLoader.ServerSyncType.PROGRESS_ONLY, true);
                            }
                        });
                    }

                    // False for the city's last level: at level index 9 of 10 levels, 9 < 10 - 1
                    // fails.
                    boolean haveNextLevelIndex = (StaticDataHelper.CurrentCityIndex <= mJourney.getCitiesList().size()
                            && StaticDataHelper.CurrentLevelIndex < mJourney.getCitiesList().get(StaticDataHelper.CurrentCityIndex).getNumLevels() - 1);
                    // Fills the win dialog with the level index, four zeros, whether a next level
                    // exists and whether no Facebook data bundle is present, then closes the main
                    // dialog toward WIN.
                    mWinDialogContent.setInfo(
                        StaticDataHelper.CurrentLevelIndex,
                        0,
                        0,
                        0,
                        0,
                        haveNextLevelIndex,
                        mFacebookDataBundle == null,
                        false,
                            false);
                    hideDialog(DonutParty.GameState.WIN);
                }
                else {
                    mPreambleContent.setHasSkip(false);
                }
            }
            else if (sku.equalsIgnoreCase("donutpartyforks")) {
                if (success) {
                    // Raises the level's fork-purchase count by one and gives the play screen a
                    // fork pack of GameGrid.PACK_SIZE.
                    int numForks = GameGrid.PACK_SIZE;
                    LevelInfo curInfo = mJourney.getCitiesList().get(StaticDataHelper.CurrentCityIndex).getLevelAt(StaticDataHelper.CurrentLevelIndex);
                    curInfo.setForkPurchases(curInfo.getForkPurchases() + 1);
                    mPlayScreen.receivePowerups(GameGrid.POWERUP_FORKS_PACK, numForks);
                    maybeSaveGameState();
                }
            }
            else if (sku.equalsIgnoreCase("donutpartyextramoves")) {
                if (success) {
                    int numMoves = GameGrid.NUM_EXTRA_MOVES;
                    LevelInfo curInfo = mJourney.getCitiesList().get(StaticDataHelper.CurrentCityIndex).getLevelAt(StaticDataHelper.CurrentLevelIndex);
                    curInfo.setMovesPurchases(curInfo.getMovesPurchases() + 1);
                    mPlayScreen.receivePowerups(GameGrid.POWERUP_EXTRA_MOVES, numMoves);
                    maybeSaveGameState();
                }
            }
            else if (sku.equalsIgnoreCase("donutpartymovesandforkspack")) {
                // Grants extra moves, a fork pack and the keep-playing power-up, counts one
                // continue purchase on the level, saves, and closes the dialog into PLAYING. On
                // failure the dialog's target state becomes LEVEL_PREAMBLE instead.
                if (success) {
                    int numMoves = GameGrid.NUM_EXTRA_MOVES;
                    int numForks = GameGrid.PACK_SIZE;
                    LevelInfo curInfo = mJourney.getCitiesList().get(StaticDataHelper.CurrentCityIndex).getLevelAt(StaticDataHelper.CurrentLevelIndex);
                    curInfo.setContinuePurchases(curInfo.getContinuePurchases() + 1);
                    mPlayScreen.receivePowerups(GameGrid.POWERUP_EXTRA_MOVES, numMoves);
                    mPlayScreen.receivePowerups(GameGrid.POWERUP_FORKS_PACK, numForks);
                    mPlayScreen.receivePowerups(GameGrid.POWERUP_KEEP_PLAYING, 0);
                    maybeSaveGameState();
                    hideDialog(DonutParty.GameState.PLAYING);
                }
                else {
                    mDialog.setStateToSwitch(DonutParty.GameState.LEVEL_PREAMBLE);
                }
            }
            else if (sku.equalsIgnoreCase("donutpartyskipcity")) {
                if (success) {
                    // Marks the city skipped, saves with ServerSyncType.NONE and unlocks the next
                    // level. On the render thread it then rebuilds the lists and selects level
                    // select's transition button.
                    mJourney.skipCity(StaticDataHelper.CurrentCityIndex);
                    mJourney.saveProgress(false, ProgressLoader.ServerSyncType.NONE, false);
                    mJourney.enableNextLevel();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            populateCityList(false);
                            refreshLevelUI(StaticDataHelper.CurrentCityIndex, true);
                            mLevelSelectScreen.onMenuItemSelected(LevelSelectScreen.sTransitionButtonId);
                        }
                    });
                    mJourney.enableNextLevel();
                    if (mFacebookDataBundle != null || isPlayGamesConnected()) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mJourney.saveProgress(false, ProgressLoader.ServerSyncType.PROGRESS_ONLY, true);
                            }
                        });
                    }
                }
            }
            if (mGaProvider != null) {
                mGaProvider.event("IAB",
                    (success) ? "PurchaseCompletedSuccess" : "PurchaseCompletedFailure",
                        sku,
                        1);
            }
        }
    }

    public boolean getContinuePurchaseInProgress() {
        return mContinuePurchaseInProgress;
    }

    /**
     * Setting the flag to true points the main dialog at PLAYING. Both dialogs' hidden callbacks
     * clear it again.
     */
    public void setContinuePurchaseInProgress(boolean inProgress) {
        mContinuePurchaseInProgress = inProgress;
        if (mContinuePurchaseInProgress) {
            mDialog.setStateToSwitch(DonutParty.GameState.PLAYING);
        }
    }

    public boolean loadingInProgress() {
        return mLoadingHud || mLoadingPlay || mLoadingSounds;
    }

    /**
     * Finishes whichever batches were pending. A play batch builds the lose dialog, loads the play
     * screen, and loads a level if the loading screen holds one. A HUD batch builds both dialogs
     * and every content, loads them and the screens, derives the dialog bounds and loads progress,
     * then enters PLAYING if a saved game restores or MAIN_MENU otherwise, and recomputes lives.
     */
    private void onLoadingComplete() {
        // updateLoadAssets has already wired up the sounds before calling this.
        mLoadingSounds = false;
        if (mLoadingPlay) {
            mLoseDialogContent = new LoseDialogContent(this, mPlayScreen);
            mPlayScreen.load();
            mLoseDialogContent.load();

            if (mLoadingScreen.getCityIndex() >= 0
                && mLoadingScreen.getLevelIndex() >= 0) {
                loadLevelData(mLoadingScreen.getCityIndex(), mLoadingScreen.getLevelIndex());
            }
            mLoadingPlay = false;
        }

        if (mLoadingHud) {
            // The confirm dialog's hidden callback notifies the current screen and clears the
            // continue-purchase flag. This dialog does not slide in when it appears.
            mConfirmDialog = new Dialog(this, 0.7f, 0.675f, new Runnable() {
                @Override
                public void run() {
                    ((DonutPartyScreen)getScreen()).onConfirmDialogHidden();
                    mContinuePurchaseInProgress = false;
                }
            });
            mConfirmDialog.setAppearSlide(false);
            mDialog = new Dialog(this, 0.85f, 0.775f, new Runnable() {
                @Override
                public void run() {
                    ((DonutPartyScreen)getScreen()).onDialogHidden();
                    mContinuePurchaseInProgress = false;
            }});
            mCheckConnectionDialogContent = new CheckConnectionDialogContent(this);
            mEndGameConfirmDialogContent = new EndGameConfirmDialogContent(this, mPlayScreen);
            mHudCard = new HudCard(this);
            mPreambleContent = new PreambleDialogContent(this);
            mLogoutFBConfirmDialogContent = new LogoutFBConfirmDialogContent(this);
            mLogoutGPConfirmDialogContent = new LogoutGPConfirmDialogContent(this);
            mNoFriendsSelectedDialogContent = new NoFriendsSelectedDialogContent(this);
            mPurchaseConfirmDialogContent = new PurchaseConfirmDialogContent(this);
            mReviewPleaseDialogContent = new ReviewPleaseDialogContent(this);
            mSettingsDialogContent = new SettingsDialogContent(this);
            mSocialInboxDialogContent = new SocialInboxDialogContent(this);
            mSocialLeaderboardDialogContent = new SocialLeaderboardDialogContent(this);
            mSocialOutboxDialogContent = new SocialOutboxDialogContent(this);
            mWinDialogContent = new WinDialogContent(this);
            // The celebration is tied to the play screen, as are the lose and end-game contents.
            mWinCelebration = new WinCelebration(this, mPlayScreen);

            mCheckConnectionDialogContent.load();
            mCityTransitionScreen.load();
            mEndGameConfirmDialogContent.load();
            mHudCard.load();
            mMainScreen.load();
            mLevelSelectScreen.load();
            mLogoutFBConfirmDialogContent.load();
            mLogoutGPConfirmDialogContent.load();
            mNoFriendsSelectedDialogContent.load();
            mPreambleContent.load();
            mPurchaseConfirmDialogContent.load();
            mReviewPleaseDialogContent.load();
            mSettingsDialogContent.load();
            mSocialInboxDialogContent.load();
            mSocialLeaderboardDialogContent.load();
            mSocialOutboxDialogContent.load();
            mWinDialogContent.load();
            mWinCelebration.load();

            // The bounds are centred in the play world. With an X scale factor of 0.85 and a world
            // 480 wide, left = 480 × 0.15 / 2 = 36 and right = 444. Height uses the Y factor the
            // same way.
            mDialogLeft = mPlayScreen.getWorldWidth() * ((1f - mDialog.getScaleXFactor()) / 2.0f);
            mDialogRight = mPlayScreen.getWorldWidth() - mDialogLeft;
            mDialogBottom = mPlayScreen.getWorldHeight() * ((1f - mDialog.getScaleYFactor()) / 2.0f);
            mDialogTop = mPlayScreen.getWorldHeight() - mDialogBottom;

            // Progress loads before enableNextLevel, the city list and maybeLoadGameState, all of
            // which read the journey's cities and levels.
            loadUserProgress();
            mJourney.enableNextLevel();
            if (mHttpClientFactory.hasConnection()) {
                maybeSaveUserProgress();
            }
            mMainScreen.populateCityList(false);
            if (maybeLoadGameState()) {
                setGameState(GameState.PLAYING);
            }
            else {
                setGameState(GameState.MAIN_MENU);
            }
            // Lives are recomputed after the screens have loaded so that their counters and timer
            // UI show the restored count.
            calculateLifeStatsFromPrefs();
            mLoadingHud = false;
        }
        // True only when no HUD or play batch is pending; the sound flag was already cleared
        // above.
        mLoadingComplete = !mLoadingHud && !mLoadingPlay;
        if (!mLoadingHud) {
            mLoadingScreen.setExitOnBack(false);
        }

        // One launch event reports whether Facebook and Play Games are signed in, sent once
        // loading is complete and a provider is set.
        if (mLoadingComplete && mGaProvider != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(mHasActiveFbSession ? "FbLoggedIn" : "FbNotLoggedIn");
            sb.append(" ");
            sb.append(isPlayGamesConnected() ? "GpLoggedIn" : "GpNotLoggedIn");
            mGaProvider.event("SOCIAL", "AppLaunch", sb.toString(), 1);
        }
    }

    public IAsyncHttpClientFactory getHttpClientFactory() {
        return mHttpClientFactory;
    }

    public IAsyncHttpClient getHttpClient() {
        return mHttpClient;    
    }

    public IFacebookSDK getFacebook() {
        return mFacebook;
    }

    /**
     * The AssetManager throws if the path has not finished loading, so callers need the matching
     * batch to be complete.
     */
    public Texture getTexture(String path) {
        return mAssetMgr.get(path, Texture.class);
    }

    public DataReader getDataReader() {
        return mDataReader;
    }

    public Journey getJourney() {
        return mJourney;
    }

    public final void refreshContinueInfo() {
        mMainScreen.refreshContinueInfo();
    }

    public final void refreshLevelUI(int cityIndex, boolean forceRefresh) {
        mLevelSelectScreen.refresh(cityIndex, forceRefresh);
    }

    public final void refreshLevelUI(int cityIndex) {
        mLevelSelectScreen.refresh(cityIndex, false);
    }

    public final void populateCityList(boolean force) {
        mMainScreen.populateCityList(force);
    }

    /**
     * Only prepares the loading screen, setting the teal style and the target indices.
     * loadLevelData reads the level later, for example from onLoadingComplete when a play batch
     * finishes.
     */
    public void loadLevel(int cityIdx, int levelIdx) {
        mLoadingScreen.setStyle(LoadingScreen.STYLE_TEAL);
        mLoadingScreen.setLevelLoadInfo(cityIdx, levelIdx);
    }

    /**
     * Reads the level XML, hands it to the play screen and resets the loading screen's indices to
     * -1 so onLoadingComplete will not load it again. A reader failure becomes a RuntimeException.
     * With a negative index the play screen receives null level data and the state does not
     * change.
     */
    public final void loadLevelData(int cityIndex, int levelIndex) {
        Level levelData = null;
        boolean success = false;
        if (cityIndex >= 0 && levelIndex >= 0) {
            String pathToLoad = "levels\\" + mJourney.getCitiesList().get(cityIndex).getLevelAt(levelIndex).getFilePath();
            try {
                levelData = (Level)mDataReader.ReadXml(pathToLoad, DataReader.XmlType.LEVEL);
                success = true;
            }
            catch (DataReaderFailedException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        mPlayScreen.setLevelData(cityIndex, levelIndex, levelData);
        mLoadingScreen.setLevelLoadInfo(-1, -1);
        if (success) {
            setGameState(GameState.PLAYING);
        }
    }

    /**
     * True only when the nag has not been seen, the journey's current city index is above 0 and
     * its level index is at least 2. City 1 at level 2 qualifies; city 0 never does.
     */
    public final boolean shouldShowReviewPlease() {
        return !mPrefs.getBool("HasSeenReviewNag", false)
                && mJourney.getCurrentCityIndex() > 0
                && mJourney.getCurrentLevelIndex() >= 2;
    }

    public final PreferencesHelper getPrefsHelper() {
        return mPrefs;
    }

    public GameState getCurrentGameState() {
        return mCurrentGameState;
    }

    /**
     * Records the previous state and moves to the new one, while a request for the current state
     * only hides the main dialog. Leaving PLAYING for anything except SETTINGS deletes the saved
     * play state. Screen states call setScreen unless they are coming back from a dialog state, in
     * which case the dialog is hidden over the existing screen.
     */
    public void setGameState(GameState state) {
        if (state != mCurrentGameState) {
            mPreviousGameState = mCurrentGameState;
            mCurrentGameState = state;
            // True only for the step from PLAYING to SETTINGS; every other transition clears it.
            mSettingsFromPlay = mCurrentGameState == GameState.SETTINGS && mPreviousGameState == GameState.PLAYING;

            if (mPreviousGameState == GameState.PLAYING
                    && mCurrentGameState != GameState.SETTINGS) {
                mJourney.deletePlayState();
            }
            switch (mCurrentGameState) {
                case LOADING:
                    if (mPreviousGameState == GameState.LEVEL_PREAMBLE) {
                        hideDialog();
                    }
                    setScreen(mLoadingScreen);
                    break;
                case PLAYING:
                    // After settings, end-game confirm or the preamble no new screen is set: the
                    // dialog is hidden and the play screen swoops in.
                    if (mPreviousGameState != GameState.SETTINGS
                            && mPreviousGameState != GameState.ENDGAME_CONFIRM
                            && mPreviousGameState != GameState.LEVEL_PREAMBLE) {
                        setScreen(mPlayScreen);
                    }
                    else {
                        hideDialog();
                        mPlayScreen.swoopIn();
                    }
                    break;
                case MAIN_MENU:
                    if (mPreviousGameState != GameState.SETTINGS
                            && mPreviousGameState != GameState.SOCIAL_INBOX
                            && mPreviousGameState != GameState.SOCIAL_OUTBOX
                            && mPreviousGameState != GameState.LEVEL_PREAMBLE
                            && mPreviousGameState != GameState.SOCIAL_LEADERBOARD) {
                        setScreen(mMainScreen);
                    }
                    else {
                        hideDialog();
                    }
                    break;
                case LEVEL_SELECT_SINGLE:
                    if (mPreviousGameState != GameState.SETTINGS
                            && mPreviousGameState != GameState.SOCIAL_INBOX
                            && mPreviousGameState != GameState.SOCIAL_OUTBOX
                            && mPreviousGameState != GameState.LEVEL_PREAMBLE
                            && mPreviousGameState != GameState.WIN) {
                        // Level select is refreshed for the current city before it becomes the
                        // screen.
                        mLevelSelectScreen.refresh(StaticDataHelper.CurrentCityIndex, false);
                        setScreen(mLevelSelectScreen);
                    }
                    else {
                        // Coming from a dialog state the dialog closes, and the screen changes
                        // only if play is still showing, as after the WIN dialog over the board.
                        hideDialog();
                        if (getScreen() == mPlayScreen) {
                            mLevelSelectScreen.refresh(StaticDataHelper.CurrentCityIndex, false);
                            setScreen(mLevelSelectScreen);
                        }
                    }
                    break;
                case LEVEL_PREAMBLE:
                    showDialog(mPreambleContent);
                    break;
                case SOCIAL_INBOX:
                    showDialog(mSocialInboxDialogContent);
                    // The inbox, outbox and leaderboard dialogs return to the state they were
                    // opened from.
                    mDialog.setStateToSwitch(mPreviousGameState);
                    break;
                case SOCIAL_OUTBOX:
                    showDialog(mSocialOutboxDialogContent);
                    mDialog.setStateToSwitch(mPreviousGameState);
                    break;
                case ENDGAME_CONFIRM:
                    mPlayScreen.swoopOut();
                    showDialog(mEndGameConfirmDialogContent);
                    break;
                case WIN:
                    if (getScreen() == mPlayScreen) {
                        mPlayScreen.swoopOut();
                    }
                    showDialog(mWinDialogContent);
                    showWinCelebration();
                    break;
                case LOSE:
                    // Entering LOSE costs one life, never going below 0, and starts the refill
                    // timer if it is not already running.
                    if (StaticDataHelper.CurrentLives > 0) {
                        StaticDataHelper.CurrentLives--;
                    }
                    maybeStartLifeReplenishTimer();
                    updateLifeCountUI();

                    mPlayScreen.swoopOut();
                    showDialog(mLoseDialogContent);
                    break;
                case CITY_TRANSITION:
                    // The transition runs from the previous city index to the current one, so
                    // CurrentCityIndex must already point at the new city.
                    mCityTransitionScreen.assignContent(StaticDataHelper.CurrentCityIndex - 1, StaticDataHelper.CurrentCityIndex);
                    setScreen(mCityTransitionScreen);
                    break;
                case SETTINGS:
                    if (mPreviousGameState == DonutParty.GameState.PLAYING) {
                        mPlayScreen.swoopOut();
                    }
                    showDialog(mSettingsDialogContent);
                    break;
                case REVIEW_PLEASE:
                    mDialog.setXVisible(false);
                    showDialog(mReviewPleaseDialogContent);
                    break;
                case SOCIAL_LEADERBOARD:
                    showDialog(mSocialLeaderboardDialogContent);
                    mDialog.setStateToSwitch(mPreviousGameState);
                    break;
                default:
                    // Reached by PAUSED and DAILY_SLOT, which have no case above.
                    throw new RuntimeException("Unknown state: " + state);
            }
        }
        else {
            hideDialog();
        }
    }

    /**
     * Loads local journey data and acts on the result. ERROR only logs. OK refreshes friends, or
     * refreshes the social views if no friend fetch was needed. Any other result starts a server
     * sync when signed in and online, passing true for NEED_SYNC_FRIENDS or NEED_SYNC_ALL. App
     * requests are then fetched when a Facebook session has a data bundle, and otherwise inbox and
     * outbox are refreshed with null.
     */
    public final void loadUserProgress() {
        Journey.LocalLoadResult loadResult = mJourney.loadUserData();
        if (loadResult == Journey.LocalLoadResult.ERROR) {
            Gdx.app.log("SERVER", "Error loading local progress");
        }
        else if (loadResult != Journey.LocalLoadResult.OK) {
            if ((mHasActiveFbSession || isPlayGamesConnected())
                        && mHttpClientFactory.hasConnection()) {
                mWaitingForInitialServerSync = true;
                mJourney.syncFromServer(
                    (loadResult == Journey.LocalLoadResult.NEED_SYNC_FRIENDS
                        || loadResult == Journey.LocalLoadResult.NEED_SYNC_ALL),
                    false);
            }
        }
        else if (loadResult == Journey.LocalLoadResult.OK) {
            if (!maybeRefreshFriends()) {
                refreshSocial();
            }
        }

        if (mHasActiveFbSession && mFacebookDataBundle != null) {
            mFacebook.getAppRequests();
        }
        else {
            refreshSocialInbox(null);
            refreshSocialOutbox(null);
        }
    }

    public FacebookDataBundle getFacebookDataBundle() {
        return mFacebookDataBundle;
    }

    /**
     * Drops the data bundle only if the SDK reports a logout. mHasActiveFbSession is not changed
     * here.
     */
    public boolean facebookLogout() {
        boolean loggedOut = false;
        if (mFacebook.logout()) {
            mFacebookDataBundle = null;
            loggedOut = true;
        }
        return loggedOut;
    }
    
    /**
     * Starts a friend-list fetch and returns true when signed in to Facebook with a data bundle
     * and the stored list is missing or at least 36 hours old. A list fetched 40 hours ago is
     * fetched again; one from 30 hours ago is not.
     */
    public boolean maybeRefreshFriends() {
        boolean shouldRefresh = false;
        if (mHasActiveFbSession && mFacebookDataBundle != null) {
            shouldRefresh = false;
            if (mJourney.getFbFriendList() == null) {
                shouldRefresh = true;
            } 

            if (!shouldRefresh) {
                long timeSinceLastRefresh = TimeUtils.timeSinceMillis(mJourney.getFbFriendList().getUtcTimestamp());
                if (timeSinceLastRefresh >= sFriendListRefreshThresh) {
                    shouldRefresh = true;
                }
            }
            
            if (shouldRefresh) {
                mFacebook.getFriendsList(); 
            }
        }
        return shouldRefresh;
    }
    
    public void refreshSocial() {
        // The main screen is told whether the last app-request fetch succeeded.
        mMainScreen.refreshSocial(mFbFetchSuccess);
        mLevelSelectScreen.refreshSocial();
        if (mSocialLeaderboardDialogContent != null) {
            mSocialLeaderboardDialogContent.refresh();
        }
    }
    
    /**
     * Does nothing until the inbox content exists. Once it does, the count its refresh returns is
     * shown on both menu screens.
     */
    public void refreshSocialInbox(ArrayList<FacebookAppRequest> requests) {
        if (mSocialInboxDialogContent != null) {
            int numRequests = mSocialInboxDialogContent.refresh(requests);
            mMainScreen.setSocialInboxCount(numRequests);
            mLevelSelectScreen.setSocialInboxCount(numRequests);
        }
    }

    /**
     * Unlike the inbox, the outbox content is not null-checked here, so this assumes the HUD batch
     * has loaded.
     */
    public void refreshSocialOutbox(ArrayList<FacebookAppRequest> requests) {
        mSocialOutboxDialogContent.refresh(requests);
    }
    
    public final void enableSound(boolean enable) {
        mSoundKeys.enableSound(enable);
    }
    
    public final void enableMusic(boolean enable) {
        mSoundKeys.enableMusic(enable);
    }
    
    /**
     * Fetches app requests again only after a first fetch has completed this session and at least
     * 5 minutes have passed since, with a connection and a Facebook session. Four minutes after
     * the last fetch it does nothing.
     */
    public final void maybeRefreshAppRequests() {
        if (mFacebook != null
                && mHttpClientFactory.hasConnection()
                && mHasActiveFbSession
                && mFacebookDataBundle != null
                && mGetAppRequestsThisSessionTime > 0
                && TimeUtils.timeSinceMillis(mGetAppRequestsThisSessionTime) >= sRefreshAppRequestsTime) {
            Gdx.app.log("FB", "fetching app requests due ot time");
            mFacebook.getAppRequests();
        }
    }
    
    /**
     * Handles a finished server read. On success, a no-user reply queues a full upload on the
     * render thread, and a no-progress reply saves with ServerSyncType.NONE. An invalid Facebook
     * or Play Games id signs that service out and shows a reconnect card. Any other reply fetches
     * app requests, unlocks the next level and rebuilds the lists.
     */
    @Override
    public void onSyncProgressFromServerCompleted(boolean success, int responseCode) {
        if (success) {
            if (responseCode == AWS.RESPONSE_ERR_NO_USER) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mJourney.saveProgress(true, ProgressLoader.ServerSyncType.ALL, true);
                    }});
            }
            else if (responseCode == AWS.RESPONSE_ERR_NO_PROGRESS) {
                mJourney.saveProgress(true, ProgressLoader.ServerSyncType.NONE, false);
            }
            else if (responseCode == AWS.RESPONSE_ERR_INVALID_FB_ID) {
                facebookLogout();
                if (mMainScreen != null) {
                    mMainScreen.updateSocialEntryPointsUI(false, (mGooglePlayGamesHelper != null && mGooglePlayGamesHelper.isSignedIn()));
                }
                mHudCard.setContent(null, LanguagesManager.getInstance().getString("MainFbReconnectNag"));
                ((DonutPartyScreen)getScreen()).showHudCard();
            }
            else if (responseCode == AWS.RESPONSE_ERR_INVALID_GP_ID) {
                disconnectPlayGames();
                if (mMainScreen != null) {
                    mMainScreen.updateSocialEntryPointsUI(mHasActiveFbSession, false);
                }
                mHudCard.setContent(null, LanguagesManager.getInstance().getString("MainGpReconnectNag"));
                ((DonutPartyScreen)getScreen()).showHudCard();
            }
            else {
                if (mHasActiveFbSession && mFacebookDataBundle != null) {
                    mFacebook.getAppRequests();
                }
                mJourney.enableNextLevel();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mMainScreen.populateCityList(true);
                        refreshLevelUI(StaticDataHelper.CurrentCityIndex, true);
                    }});
            }
        }
        // Cleared whatever the outcome, including a failed sync.
        if (mWaitingForInitialServerSync) {
            mWaitingForInitialServerSync = false;
        }
        // The first callback under a Facebook session marks the post-auth sync as done.
        if (mHasActiveFbSession) {
            mSyncedAfterAuth = true;
        }
    }

    /**
     * OK_REFRESH rebuilds the city list and level select on the render thread. An auth error for
     * Facebook or Play Games signs that service out, updates the main screen and shows the
     * matching reconnect card, while other results only log.
     */
    @Override
    public void onWriteToServerCompleted(WriteResult writeResult) {
        Gdx.app.log("SERVER", "write to server completed: " + writeResult + " (" + writeResult + ")");
        if (writeResult != null && writeResult == WriteResult.OK_REFRESH) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    mMainScreen.populateCityList(true);
                    refreshLevelUI(StaticDataHelper.CurrentCityIndex, true);
                }});
        }
        else if (writeResult != null && writeResult == WriteResult.ERROR_AUTH_FB) {
            facebookLogout();
            if (mMainScreen != null) {
                mMainScreen.updateSocialEntryPointsUI(false, (mGooglePlayGamesHelper != null && mGooglePlayGamesHelper.isSignedIn()));
            }
            mHudCard.setContent(null, LanguagesManager.getInstance().getString("MainFbReconnectNag"));
            ((DonutPartyScreen)getScreen()).showHudCard();
        }
        else if (writeResult != null && writeResult == WriteResult.ERROR_AUTH_GP) {
            disconnectPlayGames();
            if (mMainScreen != null) {
                mMainScreen.updateSocialEntryPointsUI(mHasActiveFbSession, false);
            }
            mHudCard.setContent(null, LanguagesManager.getInstance().getString("MainGpReconnectNag"));
            ((DonutPartyScreen)getScreen()).showHudCard();
        }
    }

    /**
     * Mirrors the SDK's login state and updates the social entry points once both menu screens
     * exist. It then toggles the win dialog's Facebook nag and checks whether the friend list
     * needs a refresh, which also requires a data bundle.
     */
    @Override
    public void onSessionStateChanged(boolean isLoggedIn) {
        mHasActiveFbSession = isLoggedIn;
        if (mMainScreen != null && mLevelSelectScreen != null) {
            mMainScreen.updateSocialEntryPointsUI(mHasActiveFbSession, mGooglePlayGamesHelper != null && mGooglePlayGamesHelper.isSignedIn());
            mLevelSelectScreen.updateSocialEntryPointsUI(mHasActiveFbSession);
            if (mSocialLeaderboardDialogContent != null) {
                mSocialLeaderboardDialogContent.refresh();
            }
        }
        if (mWinDialogContent != null) {
            mWinDialogContent.showFbNag(!mHasActiveFbSession);
        }

        maybeRefreshFriends();
    }

    /**
     * A bundle marks the session active. If loading has completed it also reloads progress and
     * checks friends; before that, onLoadingComplete's own loadUserProgress sees the bundle. A
     * null bundle clears the session state.
     */
    @Override
    public void setFacebookDataBundle(FacebookDataBundle dataBundle) {
        if (dataBundle != null) {
            mHasActiveFbSession = true;
            mFacebookDataBundle = dataBundle;
            if (mLoadingComplete) {
                loadUserProgress();
                maybeRefreshFriends();
            }
        }
        else {
            mHasActiveFbSession = false;
            mFacebookDataBundle = null;
        }

        if (mMainScreen != null && mLevelSelectScreen != null) {
            mMainScreen.updateSocialEntryPointsUI(mHasActiveFbSession, mGooglePlayGamesHelper != null && mGooglePlayGamesHelper.isSignedIn());
            mLevelSelectScreen.updateSocialEntryPointsUI(mHasActiveFbSession);
        }
    }

    /**
     * Tags a successful list with the player's Facebook id and stores it on the render thread. A
     * server sync is queued whether or not the fetch succeeded, with its second argument true
     * until a sync has completed under a Facebook session.
     */
    @Override
    public void onGetFriendsListCompleted(boolean success, FacebookFriendList friends) {
        if (success && friends != null && mHasActiveFbSession && mFacebookDataBundle != null) {
            friends.setMeId(mFacebookDataBundle.getId());
            final FacebookFriendList finalFriends = friends;
            Gdx.app.postRunnable (new Runnable() {
                @Override
                public void run() {
                    mJourney.updateFriendList(finalFriends);
                }});
        }
        Gdx.app.postRunnable (new Runnable() {
            @Override
            public void run() {
                mJourney.syncFromServer(true, (!mSyncedAfterAuth));
            }});
    }

    /**
     * Records the fetch time even on failure, which starts the 5-minute refresh clock in
     * maybeRefreshAppRequests. On success the requests are sorted, and the social views, inbox,
     * outbox and level select are refreshed on the render thread. On failure inbox and outbox get
     * null and both screens show the logged-out social entry points.
     */
    @Override
    public void onGetAppRequestsCompleted(boolean success, ArrayList<FacebookAppRequest> appRequests) {
        mGetAppRequestsThisSessionTime = TimeUtils.millis();
        if (success) {
            if (appRequests != null && appRequests.size() > 0) {
                // Sorts senders by total requests exchanged with the player, highest first.
                // Senders missing from the friend list count as having exchanged none.
                Collections.sort(appRequests, new Comparator<FacebookAppRequest>() {
                    @Override
                    public int compare(FacebookAppRequest req1, FacebookAppRequest req2) {
                        int result = 0;
                        FacebookFriendList friendList = mJourney.getFbFriendList();
                        if (friendList != null) {
                            FacebookFriend f1 = friendList.getFriends().get(req1.getFromId());
                            FacebookFriend f2 = friendList.getFriends().get(req2.getFromId());
                            int f1rank = f1 == null ? 0 : f1.getRequestsReceivedFrom() + f1.getRequestsSentTo();
                            int f2rank = f2 == null ? 0 : f2.getRequestsReceivedFrom() + f2.getRequestsSentTo();
                            // Returning 1 when the second sender ranks higher puts that sender
                            // first. Ranks 3 and 7 give 1, so the request from the rank-7 sender
                            // moves ahead, and because Collections.sort is stable, equal ranks
                            // keep their fetched order.
                            if (f2rank > f1rank) {
                                result = 1;
                            }
                            else if (f2rank < f1rank) {
                                result = -1;
                            }
                        }
                        return result;
                    }
                });
            }
            final ArrayList<FacebookAppRequest> sortedRequests = appRequests;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    refreshSocial();
                    refreshSocialInbox(sortedRequests);
                    refreshSocialOutbox(sortedRequests);
                    refreshLevelUI(StaticDataHelper.CurrentCityIndex);
                }});
            mFbFetchSuccess = true;
        }
        else {
            refreshSocialInbox(null);
            refreshSocialOutbox(null);
            mMainScreen.updateSocialEntryPointsUI(false, (mGooglePlayGamesHelper != null && mGooglePlayGamesHelper.isSignedIn()));
            mLevelSelectScreen.updateSocialEntryPointsUI(false);
            mFbFetchSuccess = false;
        }
    }

    /**
     * On success the inbox content reports how many requests remain, and both screens show that
     * number. Friends are saved on the render thread, and with Play Games signed in, three
     * achievements each grow by the number of recipients.
     */
    @Override
    public void onSendAndDeleteAppRequestsCompleted(boolean success, int numRecipients) {
        if (success) {
            int numRequestsLeft = mSocialInboxDialogContent.sendAndDeleteAppRequestsCompleted();
            mMainScreen.setSocialInboxCount(numRequestsLeft);
            mLevelSelectScreen.setSocialInboxCount(numRequestsLeft);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    mJourney.saveFriends(true,true);
                }});
            if (numRecipients > 0 && isPlayGamesConnected()) {
                mGooglePlayGamesHelper.incrementAchievement(
                        "ACHIEVEMENT_ID_PLACEHOLDER_1",
                        numRecipients);
                mGooglePlayGamesHelper.incrementAchievement(
                        "ACHIEVEMENT_ID_PLACEHOLDER_2",
                        numRecipients);
                mGooglePlayGamesHelper.incrementAchievement(
                        "ACHIEVEMENT_ID_PLACEHOLDER_3",
                        numRecipients);
            }
        }
    }

    /**
     * Acts only when a connection exists. It fetches product info if still missing and saves
     * progress on at most two reconnects per session, logging when the second is reached. On the
     * third reconnect product info can still be fetched, but nothing is saved.
     */
    @Override
    public void onConnectionStateChanged() {
        if (mHttpClientFactory.hasConnection()) {
            if (!mIabMgr.getFetchedProductInfo()) {
                mIabMgr.fetchProductInfo();
            }

            // Throttle saving progress on connection status change.
            if (mSessionSavesOnNetworkStatusChanges < sMaxSessionSavesOnNetworkStatusChanges) {
                maybeSaveUserProgress();
                mSessionSavesOnNetworkStatusChanges++;

                if (mSessionSavesOnNetworkStatusChanges == sMaxSessionSavesOnNetworkStatusChanges) {
                    Gdx.app.log("DONUTPARTY", "reached max positive network status changes of "
                        + sMaxSessionSavesOnNetworkStatusChanges);
                }
            }
        }
    }

    /**
     * Turns automatic Play Games sign-in back on for later launches before starting sign-in.
     * Nothing happens without a helper.
     */
    public void connectPlayGames() {
        if (mGooglePlayGamesHelper != null) {
            getPrefsHelper().putBool("AutoLogInGp", true);
            getPrefsHelper().save();
            mGooglePlayGamesHelper.signInClicked();
        }
    }

    /**
     * onDisconnected then decides what is stored in AutoLogInGp.
     */
    public void disconnectPlayGames() {
        if (mGooglePlayGamesHelper != null) {
            mGooglePlayGamesHelper.signOutClicked();
        }
    }

    /**
     * The wrappers below call the helper only when this is true, and otherwise return false or
     * null or do nothing.
     */
    public boolean isPlayGamesConnected() {
        return mGooglePlayGamesHelper != null && mGooglePlayGamesHelper.isSignedIn();
    }

    public void displayPlayAchievements() {
        if (isPlayGamesConnected()) {
            mGooglePlayGamesHelper.displayAchievements();
        }
    }

    public boolean unlockPlayGamesAchievement(String key) {
        boolean unlocked = false;
        if (isPlayGamesConnected()) {
            unlocked = mGooglePlayGamesHelper.unlockAchievement(key);
        }
        return unlocked;
    }

    public boolean incrementPlayGamesAchievement(String key, int increment) {
        boolean incremented = false;
        if (isPlayGamesConnected()) {
            incremented = mGooglePlayGamesHelper.incrementAchievement(key, increment);
        }
        return incremented;
    }

    public String getPlayGamesAccessToken() {
        String accessToken = null;
        if (isPlayGamesConnected()) {
            accessToken = mGooglePlayGamesHelper.getAccessToken();
        }
        return accessToken;
    }

    public String getPlayGamesId() {
        String playGamesId = null;
        if (isPlayGamesConnected()) {
            playGamesId = mGooglePlayGamesHelper.getId();
        }
        return playGamesId;
    }

    /**
     * Updates the main screen's entry points and, once HUD assets are loaded, reloads progress so
     * that a signed-in server sync can run. Before then, the load inside onLoadingComplete covers
     * it.
     */
    @Override
    public void onConnected() {
        if (mMainScreen != null) {
            mMainScreen.updateSocialEntryPointsUI(mHasActiveFbSession, mGooglePlayGamesHelper != null && mGooglePlayGamesHelper.isSignedIn());
        }
        if (mHudAssetsLoaded) {
            loadUserProgress();
        }
    }

    /**
     * Writes AutoLogInGp as true unless the skip flag was set, in which case it writes false. The
     * flag is then reset, so it affects only one disconnect.
     */
    @Override
    public void onDisconnected() {
        if (mMainScreen != null) {
            mMainScreen.updateSocialEntryPointsUI(mHasActiveFbSession, mGooglePlayGamesHelper != null && mGooglePlayGamesHelper.isSignedIn());
        }
        getPrefsHelper().putBool("AutoLogInGp", !mSkipResetAutoLoginPlayGamesOnDisconnect);
        getPrefsHelper().save();
        mSkipResetAutoLoginPlayGamesOnDisconnect = false;
    }

    /**
     * create reads this helper for auto sign-in, so it needs to be set before create runs.
     */
    @Override
    public void setGooglePlayGamesHelper(IGooglePlayGamesHelper helper) {
        mGooglePlayGamesHelper = helper;
    }

    @Override
    public final void setSkipResetAutoLoginPlayGamesOnDisconnect(boolean skipReset) {
        mSkipResetAutoLoginPlayGamesOnDisconnect = skipReset;
    }

    /**
     * Analytics events in this class are skipped while no provider is set.
     */
    public void setGoogleAnalyticsProvider(IGoogleAnalyticsProvider provider) {
        mGaProvider = provider;
    }

    public IGoogleAnalyticsProvider getGoogleAnalyticsProvider() {
        return mGaProvider;
    }
}
