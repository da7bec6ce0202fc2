/*
 * Builds and fills the body of a friends leaderboard dialog. load creates the buttons and
 * localized labels and lays out the title, a fixed-size content table and the invite button, so it
 * must run before refresh. refresh rebuilds that layout and fills the content table with one of
 * three views: a connect prompt when there is no Facebook data bundle, a share prompt when there
 * are no friends, or a scrolling ranked list. Each ranked row comes from createPosition, whose
 * profile pictures are kept in a list that dispose releases, and button presses come back through
 * onMenuItemSelected keyed by the two negative ids.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;

public class SocialLeaderboardDialogContent extends Dialog.DialogContent implements IMenuItemContainer {

    /**
     * Negative ids keep these two buttons apart in onMenuItemSelected, which receives them because
     * this object is passed as each button's container.
     */
    private static final int sInviteFriendsButtonId = -1;
    private static final int sLoginFBButtonId = -2;

    private DonutParty mGame;
    private Table mContentTable;
    private Table mSocialItemsTable;
    private Label mDialogTitleLabel;
    private JigglyButton mFbConnect;
    private JigglyButton mInviteFriendsButton;
    private Label mConnectLabel;
    private Label mShareLabel;

    // Scroll pane holding the social entries
    private ScrollPane mScrollPane;

    /**
     * Every SocialPic made by createPosition since the last dispose, so their resources can be
     * released.
     */
    private ArrayList<SocialPic> mSocialPics;

    public SocialLeaderboardDialogContent(DonutParty game) {
        mGame = game;
        mContentTable = new Table();
        mSocialItemsTable = new Table();
        mScrollPane = new ScrollPane(mSocialItemsTable);
        // Horizontal overscroll is off and vertical overscroll is on, so only the friends list can
        // bounce past its ends.
        mScrollPane.setOverscroll(false, true);

        mSocialPics = new ArrayList<>();
    }

    /**
     * Creates every widget that setupLayout and refresh use; until it runs the title label and
     * buttons are null and layout would fail.
     */
    public final void load() {
        mFbConnect = new JigglyButton(sLoginFBButtonId, new TextureRegion(
                mGame.getTexture("ui/fb_connect.png")), this, mGame.whiteLabelStyleMedium);
        mFbConnect.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());

        mInviteFriendsButton = new JigglyButton(sInviteFriendsButtonId,
                new TextureRegion(
                        mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
        mInviteFriendsButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
        mInviteFriendsButton.setContent(null, LanguagesManager.getInstance()
                .getString("InviteFriends"));
        mInviteFriendsButton.setSize(324.0f, 128.0f);

        mDialogTitleLabel = new Label(LanguagesManager.getInstance()
                .getString("SocialLeaderboardDialogTitle"), mGame.brownLabelStyleLarge);
        // The share text is a localized format string filled with the localized application name.
        mShareLabel = new Label(String.format(LanguagesManager.getInstance()
                .getString("ShareTextFormat"), LanguagesManager.getInstance()
                .getString("ApplicationName")), mGame.brownLabelStyleMedium);
        mShareLabel.setAlignment(Align.center);
        mShareLabel.setWrap(true);

        mConnectLabel = new Label(LanguagesManager.getInstance()
                .getString("FbConnectLeaderboard"), mGame.brownLabelStyleMedium);
        mConnectLabel.setAlignment(Align.center);
        mConnectLabel.setWrap(true);

        // The dialog keeps its own size from the layout instead of stretching to its parent, and
        // draws over the dialog background texture.
        setFillParent(false);
        setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));

        setupLayout();
    }

    /**
     * Releases all social pictures created by refresh; refresh calls it for the rows it drops. The
     * list is emptied afterwards, so a second call does nothing.
     */
    public void dispose() {
        // The null check lets this run even if the list was never filled.
        if (mSocialPics != null && mSocialPics.size() > 0) {
            for (int i = 0; i < mSocialPics.size(); i++) {
                mSocialPics.get(i).dispose();
            }
            mSocialPics.clear();
        }
    }

    private final void setupLayout() {
        // Clearing first lets refresh call this repeatedly without stacking a second title and
        // content table.
        clear();

        mDialogTitleLabel.setAlignment(Align.center);
        // Negative top padding raises the title 83.2 units above its cell, onto the top edge of
        // the background.
        add(mDialogTitleLabel).top().center().padTop(-83.2f);

        // Skip some space
        row();
        row();

        // Friends
        add(mContentTable).width(486.0f).height(576.0f).center();
        row();
        Table inviteTable = new Table();
        // A fresh wrapper table is built on each layout pass, and the negative bottom padding
        // pushes the button down past the dialog's lower edge.
        inviteTable.add(mInviteFriendsButton).center().padBottom(-102.399994f);
        add(inviteTable).width(432.00003f).center();
    }

    /**
     * Refresh the list of friends
     */
    public final void refresh() {
        // Old rows are taken out before dispose releases their pictures, so no removed row keeps a
        // released picture on screen.
        if (mSocialItemsTable.getChildren().size > 0) {
            for (int i = 0; i < mSocialItemsTable.getChildren().size; i++) {
                mSocialItemsTable.getChildren().get(i).remove();
            }
            mSocialItemsTable.clear();
        }
        dispose();
        mContentTable.clear();
        setupLayout();

        // Both are visible on every refresh, whichever of the three views is built below.
        mScrollPane.setVisible(true);
        mShareLabel.setVisible(true);


        FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();


        if (fbBundle == null) {
            // Don't show any friends at all if we're not connected to FB
            mContentTable.add(mConnectLabel).width(432.00003f).center();
            mContentTable.row();
            mContentTable.add(mFbConnect).center();
            // Without a Facebook session sharing cannot work, so the invite button stays in place
            // but disabled.
            mInviteFriendsButton.setEnabled(false);
        } else {
            mInviteFriendsButton.setEnabled(true);
            FacebookFriendList fbFriendList = mGame.getJourney().getFbFriendList();

            if (fbFriendList == null || fbFriendList.getFriends() == null
                    || fbFriendList.getFriends().size <= 0) {
                mContentTable.add(mShareLabel).width(432.00003f).center();
                mContentTable.row();
                // Adding the button here moves it out of the invite table under the dialog,
                // because a scene2d actor has only one parent; the next refresh puts it back there
                // through setupLayout.
                mContentTable.add(mInviteFriendsButton);
            } else {
                // The progress map is keyed by city index, then level index, and each entry is a
                // list of JSON records carrying a fbId.
                ObjectMap<Integer, ObjectMap<Integer, Array<JsonValue>>> mapData =
                        fbFriendList.getFriendProgressData() != null ? fbFriendList.getFriendProgressData().getMapData() : null;

                if (mapData != null) {
                    // curPlace is the rank shown on the next row; selfPosition stores the player's
                    // zero-based rank for the initial scroll.
                    int curPlace = 1;

                    int selfPosition = 0;

                    // Cities and then levels are walked from the last to the first, so whoever has
                    // got furthest is ranked first.
                    for (int i = mGame.getJourney().getCitiesList().size() - 1; i >= 0; i--) {
                        // Only continue if the user was in that city or one of that person's friends
                        // was
                        if (!mapData.containsKey(i) && i != mGame.getJourney().getCurrentCityIndex()) {
                            continue;
                        }
                        for (int j = mGame.getJourney().getCitiesList().get(i).getNumLevels() - 1;
                             j >= 0; j--) {
                            boolean addedSomething = false;
                            // The player's own row comes before any friends on the same level and
                            // is built from the bundle's id, first name and session token.
                            if (i == mGame.getJourney().getCurrentCityIndex() && j
                                    == mGame.getJourney().getCurrentLevelIndex()) {
                                // Display own
                                String selfPicUrl =
                                        "https://graph.facebook.com" + String.format("/%s/picture?type=square&access_token=%s",
                                                fbBundle.getId(), fbBundle.getSessionAccessToken());
                                Table positionTable = createPosition(curPlace, fbBundle.getFirstName(), selfPicUrl,
                                        i + 1, j + 1);
                                mSocialItemsTable.add(positionTable).width(432.00003f)
                                        .expandX().fillX().center();
                                mSocialItemsTable.row();
                                // Example: if the player is shown as place 3, selfPosition becomes
                                // 2.
                                selfPosition = curPlace - 1;

                                addedSomething = true;
                            }
                            if (mapData != null && mapData.containsKey(i) && mapData.get(i) !=
                                    null && mapData.get(i).containsKey(j) &&
                                    mapData.get(i).get(j) != null && mapData.get(i).get(j).size > 0) {
                                // Display each friend in this location
                                Array<JsonValue> friendsAtLevel = mapData.get(i).get(j);
                                for (int k = 0; k < friendsAtLevel.size; k++) {
                                    String id = friendsAtLevel.get(k).getString("fbId");
                                    // Drops the first three characters of the stored id, so a
                                    // stored fb_123 is looked up in the friend list as 123.
                                    id = id.substring("fb_".length());
                                    // Ids missing from the friend list give no row and do not
                                    // count toward a place.
                                    if (fbFriendList.getFriends().containsKey(id) &&
                                            fbFriendList.getFriends().get(id) != null) {
                                        FacebookFriend curFriend = fbFriendList.getFriends()
                                                .get(id);
                                        Table positionTable = createPosition(curPlace,
                                                FacebookFriend.getFirstName(curFriend
                                                        .getName()), curFriend.getSquarePicUrl(),
                                                i + 1, j + 1);
                                        mSocialItemsTable.add(positionTable)
                                                .width(432.00003f).expandX()
                                                .fillX().center();
                                        mSocialItemsTable.row();

                                        addedSomething = true;
                                    }
                                }
                            }

                            // Everyone on the same level shares one rank, and levels with no rows
                            // use up no rank number.
                            if (addedSomething) {
                                curPlace++;
                            }
                        }
                    }
                    // When mapData is null none of the branches adds anything, so the content
                    // table stays empty.
                    mContentTable.add(mScrollPane).center();
                    // curPlace ends one past the last rank given, so with the player at place 3 of
                    // 5 the scroll goes to 2 / 6, about a third of the way down.
                    mScrollPane.setScrollPercentY((float) selfPosition / (float) (curPlace));
                }
            }
        }

        // Both tables are marked for a fresh layout, because rows and cells changed without a
        // resize.
        mSocialItemsTable.invalidate();
        mContentTable.invalidate();
    }

    /**
     * Builds one row: rank, picture, first name, and a stacked city and level label; cityNum and
     * levelNum arrive one-based.
     */
    private Table createPosition(int place, String name, String picUrl, int cityNum,
                                 int levelNum) {
        Table positionTable = new Table();
        positionTable.setFillParent(false);

        Label numberLabel = new Label(String.valueOf(place), mGame.brownLabelStyleMediumBold);
        numberLabel.setAlignment(Align.center);
        Label nameLabel = new Label(name, mGame.brownLabelStyleMedium);
        nameLabel.setAlignment(Align.left);

        Label cityLabel = new Label(String.format(LanguagesManager.getInstance()
                .getString("LeaderboardCityFormat"), cityNum), mGame.brownLabelStyleSmall);

        Label levelLabel = new Label(String.format(LanguagesManager.getInstance()
                .getString("LeaderboardLevelFormat"), levelNum), mGame.brownLabelStyleSmall);

        positionTable.add(numberLabel).width(36.0f).expand().fill()
                .left();
        SocialPic pic = new SocialPic(mGame);
        pic.setSocialImageUrl(picUrl);
        // The negative left padding pulls the picture 36 units back over the 36-unit rank column,
        // and the name is then pulled back 18 units toward the picture.
        positionTable.add(pic).expand().left().padLeft(-36.0f);
        // Every picture created is tracked here so dispose can release it. The next refresh
        // releases them with the rows it removes.
        mSocialPics.add(pic);
        positionTable.add(nameLabel).width(144.0f).expand().left().padLeft(-18.0f);

        Table cityLevelTable = new Table();
        cityLevelTable.add(cityLabel).center();
        cityLevelTable.row();
        cityLevelTable.add(levelLabel).center();

        positionTable.add(cityLevelTable).expand().fill().right();

        return positionTable;
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        boolean handled = false;
        switch (id) {
            case sInviteFriendsButtonId:
                mGame.getFacebook().share();
                handled = true;
                if (mGame.getGoogleAnalyticsProvider() != null) {
                    mGame.getGoogleAnalyticsProvider().event("SOCIAL", "TapInvite");
                }
                break;
            case sLoginFBButtonId:
                if (!mGame.getHttpClientFactory().hasConnection()) {
                    // With no network, the player is sent to the check-connection dialog instead
                    // of starting a login.
                    mGame.showCheckConnectionDialog("_SOCIAL");
                } else {
                    // Log in to Facebook
                    if (mGame.getGoogleAnalyticsProvider() != null) {
                        mGame.getGoogleAnalyticsProvider().event("SOCIAL", "FbLoginClick", mGame
                                .isPlayGamesConnected() ? "GpLoggedIn" : "GpNotLoggedIn", 1L);
                    }

                    // We want to open the active session but we don't care about any returned session
                    mGame.getFacebook().openActiveSession(true);
                    // The menu state changes right after the login request is sent, without
                    // waiting for the session.
                    mGame.setGameState(DonutParty.GameState.MAIN_MENU);
                }
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    @Override
    public boolean onPreTouch(int id) {
        // Every touch is let through to the buttons, whatever the id.
        return true;
    }

    @Override
    public void onHide() {
        // Both buttons are animated out even when the current view shows only one of them.
        mFbConnect.fadeOut();
        mInviteFriendsButton.fadeOut();
    }

    @Override
    public void onShow() {
        mFbConnect.jiggleIn();
        mInviteFriendsButton.jiggleIn();
        if (mGame.getGoogleAnalyticsProvider() != null) {
            mGame.getGoogleAnalyticsProvider().event("SOCIAL", "ViewLeaderboard");
        }
        // Showing the dialog is enough to mark the leaderboard as seen, whatever view refresh
        // built.
        mGame.setSeenLeaderboard(true);
    }

}
