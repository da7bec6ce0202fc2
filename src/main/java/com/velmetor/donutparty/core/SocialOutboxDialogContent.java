package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;

/***
 * A dialog content for the Social Outbox
 */
public class SocialOutboxDialogContent extends Dialog.DialogContent implements IMenuItemContainer {

    /**
     * Friend items use 0-based indices as their ids, so every dialog button id is negative, and
     * onPreTouch relies on that sign to tell them apart.
     */
    private static final int sSelectAllButtonId = -1; // button IDs must be negative so that they don't conflict with friend item indices
    private static final int sGiveLifeButtonId = -2;
    private static final int sRequestLifeButtonId = -3;
    private static final int sInviteFriendsButtonId = -4;
    /**
     * Upper bound on selected friends, enforced by onPreTouch for single taps and by the
     * select-all loop.
     */
    private static final int sMaxNumFriendsSelected = 50;

    // References to game
    private DonutParty mGame;

    // Elements

    // The content table contains the social items view
    private com.badlogic.gdx.scenes.scene2d.ui.Table mContentTable;

    // The social items table contains all the friend buttons
    private com.badlogic.gdx.scenes.scene2d.ui.Table mSocialItemsTable;

    // The scroll pane that contains the social items
    private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane mScrollPane;
    private com.badlogic.gdx.scenes.scene2d.ui.Label mDialogTitleLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label mDialogSubtitleLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label mDialogDisclaimerLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label mShareLabel;
    private JigglyButton mSelectAllButton;
    private JigglyButton mGiveLifeButton;
    private JigglyButton mRequestLifeButton;
    private JigglyButton mInviteFriendsButton;

    // Keeps track of how many people are selected
    private int mNumFriendsSelected;

    /***
     * Constructor for this class
     */
    public SocialOutboxDialogContent(DonutParty game) {
        // Save a reference to game
        mGame = game;

        // Initialize our table, etc
        mContentTable = new Table();

        mSocialItemsTable = new Table();
        mScrollPane = new ScrollPane(mSocialItemsTable);
        // The first argument turns off horizontal overscroll, and the second keeps vertical
        // overscroll on.
        mScrollPane.setOverscroll(false, true);
    }

    /***
     * Creates the buttons and labels, then lays them out
     */
    public final void load() {
        // Create the buttons
        mSelectAllButton = new JigglyButton(sSelectAllButtonId, new TextureRegion(mGame.getTexture("ui/button_rect_purple.png")), this, mGame.whiteLabelStyleMediumBold);
        mSelectAllButton.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
        mSelectAllButton.setJiggleBehavior(true, false, 0);
        mSelectAllButton.setContent(null, LanguagesManager.getInstance().getString("SelectAll"));

        mGiveLifeButton = new JigglyButton(sGiveLifeButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
        mGiveLifeButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
        mGiveLifeButton.setContent(null, LanguagesManager.getInstance().getString("GiveLives"));

        mRequestLifeButton = new JigglyButton(sRequestLifeButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
        mRequestLifeButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
        mRequestLifeButton.setContent(null, LanguagesManager.getInstance().getString("RequestLives"));

        mInviteFriendsButton = new JigglyButton(sInviteFriendsButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
        mInviteFriendsButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
        mInviteFriendsButton.setContent(null, LanguagesManager.getInstance().getString("InviteFriends"));
        mInviteFriendsButton.setSize(324, 128);

        // Create the title label
        mDialogTitleLabel = new Label(LanguagesManager.getInstance().getString("SocialOutboxDialogTitle"), mGame.brownLabelStyleLarge);
        mDialogSubtitleLabel = new Label(LanguagesManager.getInstance().getString("SocialOutboxDialogSubtitle"), mGame.brownLabelStyleSmall);
        mDialogSubtitleLabel.setWrap(true);

        mShareLabel = new Label(String.format(LanguagesManager.getInstance().getString("ShareTextFormat"), LanguagesManager.getInstance().getString("ApplicationName")), mGame.brownLabelStyleMedium);
        mShareLabel.setAlignment(Align.center);
        mShareLabel.setWrap(true);

        mDialogDisclaimerLabel = new Label(LanguagesManager.getInstance().getString("SocialOutboxDialogDisclaimer"), mGame.brownLabelStyleSmall);
        mDialogDisclaimerLabel.setAlignment(Align.center);
        mDialogDisclaimerLabel.setWrap(true);

        // Set up the background
        setFillParent(false);

        setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));

        // Wrap everything up with our main layout
        setupLayout();
    }

    /***
     * Disposes the content
     */
    public void dispose() {
        // Clean up child component textures, if it has children
        if (mSocialItemsTable.getChildren().size > 0) {
            // Every child is assumed to be a SocialButton, which holds because refresh adds
            // nothing else to this table.
            for (int i = 0; i < mSocialItemsTable.getChildren().size; i++) {
                ((SocialButton)mSocialItemsTable.getChildren().get(i)).dispose();
            }
        }
    }

    /***
     * Controls the main layout of the social outbox dialog
     */
    private void setupLayout() {

        clear();

        // Set up the title label
        mDialogTitleLabel.setAlignment(Align.center);
        // The negative top padding pulls the title up into the dialog's header area.
        add(mDialogTitleLabel).top().center().padTop(-104 * 0.8f);
        row();

        // Set up the subtitle
        mDialogSubtitleLabel.setAlignment(Align.center);
        add(mDialogSubtitleLabel).width(675 * 0.8f).center();
        row();

        // This adds a second, empty row break, which leaves an empty row of spacing before the
        // select all button.
        row();

        // Set up the select all button
        add(mSelectAllButton).center();
        row();

        // Set up content table
        add(mContentTable).width(432.00003f).height(504 * 0.8f).center();
        row();

        // Set up the "give" and "request" buttons
        com.badlogic.gdx.scenes.scene2d.ui.Table lowerTable = new Table();

        lowerTable.add(mGiveLifeButton).center();
        lowerTable.add(mRequestLifeButton).center();

        add(lowerTable).center();
        row();

        // Set up the "invite" button
        lowerTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();

        lowerTable.add(mInviteFriendsButton).center();

        add(lowerTable).width(432.00003f).center();
        row();

        // Set up the disclaimer
        add(mDialogDisclaimerLabel).width(DonutPartyScreen.sViewportShortDim * 0.8f).center();
    }

    /***
     * Fills this dialog box with friend items, retrieved from Facebook, matched against the given requests
     * @param requests the received app requests, may be null
     */
    public final void refresh(ArrayList<FacebookAppRequest> requests) {
        // Stays false when there are no friends, which leaves the select, give and request buttons
        // disabled.
        boolean addedSomething = false;

        // Clear the current items
        if (mSocialItemsTable.getChildren().size > 0) {
            // Each child releases its picture and is detached before the table is cleared so
            // that no stale friend rows remain between refreshes.
            dispose();
            for (int i = 0; i < mSocialItemsTable.getChildren().size; i++)
                mSocialItemsTable.getChildren().get(i).remove();

            mSocialItemsTable.clear();
        }

        // Clear the content table, and lay the dialog out again so the invite button keeps its place
        mContentTable.clear();
        setupLayout();

        // Set the go/no go status of social item buttons
        mSelectAllButton.setEnabled(false);
        // Disabled up front, then set again once it is known whether any friend row was added.
        mGiveLifeButton.setEnabled(false);
        mRequestLifeButton.setEnabled(false);

        // Set the go/no go status of the scroll pane
        mScrollPane.setVisible(true);

        // Set the go/no go status of the share label
        mShareLabel.setVisible(true);

        // Get the facebook data
        FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();

        // Pull in the Facebook friends of this player, ensures these lists are not null
        if (fbBundle != null && mGame.getJourney().getFbFriendList() != null) {
            // Get the facebook friends, sorted by contact frequency
            ArrayList<FacebookFriend> friends = mGame.getJourney().getFbFriendList().getFriendsSortedByContactFrequency();

            // Start looping through the friends, adding a button with their picture for each
            if (friends != null && friends.size() > 0) {
                int friendIndex = 0;

                for (FacebookFriend friend : friends) {
                    // The index set here becomes the button's menu item id, which the selection
                    // handlers use as its child index.
                    SocialButton requestButton = new SocialButton(mGame, this, friendIndex++);
                    requestButton.setId(friend.getId());
                    requestButton.setFriend(friend);
                    requestButton.setToggleState(false);
                    requestButton.setSending(true);

                    requestButton.setLabelText(FacebookFriend.getFirstName(friend.getName()));

                    // The picture size requested matches the frame image size, so the downloaded
                    // texture fits the frame.
                    requestButton.setSocialImageUrl("https://graph.facebook.com"
                            + String.format("/%s/picture?type=square&access_token=%s", friend.getId(), fbBundle.getSessionAccessToken())
                            + String.format("&width=%d&height=%d", (int) requestButton.getSocialFrameImage().getWidth(), (int) requestButton.getSocialFrameImage().getHeight()));

                    if (requests != null) {
                        // Check to see if this friend ID has an app request from it
                        for (FacebookAppRequest request : requests) {
                            // Make sure this request is not a gift
                            // If it's a gift, it should not be in the list
                            // but if it somehow gets in there, we should virtually ignore it
                            if (request.isGiftLife()) {
                                // Gift requests are never attached to a friend row, so they never
                                // end up in a delete list.
                                continue;
                            }

                            // If the request has an initiator equal to the facebook id of this friend, set it and break the loop
                            if (request.getFromId().compareToIgnoreCase(friend.getId()) != 0) {
                                continue;
                            }

                            requestButton.setAppRequest(request);
                            break;
                        }
                    }

                    // Re-layout the button layout to reflect the data that has been set for it
                    requestButton.setupLayout();

                    // Add the button row to the social items table
                    mSocialItemsTable.add(requestButton).width(432.00003f).expandX().fillX().center();
                    mSocialItemsTable.row();

                    addedSomething = true;
                }

                // Add the social items scroll pane to the content table
                mContentTable.add(mScrollPane).center();
            }
            else {
                // Without friends, the share label and invite button take the place of the scroll
                // pane.
                mContentTable.add(mShareLabel).width(432.00003f).center();
                mContentTable.row();
                mContentTable.add(mInviteFriendsButton).center();
            }
        }
        else {
            // If the fb bundle is null, add the label to encourage the player to invite friends
            mContentTable.add(mShareLabel).width(432.00003f).center();
            mContentTable.row();
            mContentTable.add(mInviteFriendsButton).center();
        }

        // Set the go/no go status of social item buttons, now that we know what needs to be set
        mSelectAllButton.setEnabled(addedSomething);
        mGiveLifeButton.setEnabled(addedSomething);
        mRequestLifeButton.setEnabled(addedSomething);

        // Invalidate all tables, so they know they need to do a layout
        mSocialItemsTable.invalidate();
        // The tables are invalidated so the next layout picks up the rows that were replaced.
        mContentTable.invalidate();
    }

    /***
     * Gets called when a menu item has been selected
     * @param menuItemId a negative button ID, or the index of a friend item
     * @return whether the selection was handled
     */
    @Override
    public boolean onMenuItemSelected(int menuItemId) {
        boolean handled = false;

        switch (menuItemId) {
            case sSelectAllButtonId:
                // select or unselect all of the friend select buttons
                if (mSocialItemsTable.getChildren().size > 0) {
                    boolean toggleState = true;

                    // When every friend is already selected, or 50 of them, the button deselects
                    // all; otherwise it selects unselected friends until the 50 limit is reached.
                    // With 60 friends and 0 selected, only the first 50 rows get toggled on.
                    if (mNumFriendsSelected == Math.min(mSocialItemsTable.getChildren().size, sMaxNumFriendsSelected))
                        toggleState = false;

                    // The selection limit only applies when selecting
                    for (int i = 0; i < mSocialItemsTable.getChildren().size && (!toggleState || mNumFriendsSelected < sMaxNumFriendsSelected); i++)
                    {
                        SocialButton socialButton = (SocialButton)mSocialItemsTable.getChildren().get(i);

                        if (socialButton.getToggleState() != toggleState) {
                            socialButton.setToggleState(toggleState);
                            mNumFriendsSelected += (toggleState) ? 1 : -1;
                        }
                    }
                }
                handled = true;
                break;
            case sGiveLifeButtonId:
                // send a life to anyone who's been selected
                if(!mGame.getHttpClientFactory().hasConnection()) {
                    mGame.showCheckConnectionDialog("_SOCIAL");
                } else {
                    // We'll send requests to recipients in the following arrays
                    ArrayList<FacebookFriend> requestRecipients = null;
                    ArrayList<String> giftRequestIdsToDelete = null;
                    int attemptedSelect = 0;

                    for (int i = 0; i < mSocialItemsTable.getChildren().size; i++)
                    {
                        SocialButton socialButton = (SocialButton)mSocialItemsTable.getChildren().get(i);
                        if (socialButton.getToggleState()) {
                            attemptedSelect++;

                            long lastSent = socialButton.getFriend().getLastSentTime();

                            // Skip friends that were already sent a life within the last hour
                            if (socialButton.getFriend() == null || TimeUtils.timeSinceMillis(lastSent) < 3600000L) {
                                continue;
                            }

                            // For anyone who's been selected, have we created a delete request entry for it yet?
                            if (socialButton.getAppRequest() != null) {
                                // Make sure there's a delete ID list
                                if (giftRequestIdsToDelete == null) {
                                    giftRequestIdsToDelete = new ArrayList<>(1);
                                }

                                giftRequestIdsToDelete.add(socialButton.getAppRequest().getId());
                            }

                            // For anyone who's been selected, add this friend to the list of people we'll send requests to
                            if (socialButton.getFriend() != null) {
                                if (requestRecipients == null) {
                                    requestRecipients = new ArrayList<>(1);
                                }

                                requestRecipients.add(socialButton.getFriend());

                                // Also delete the matching request from this friend found in the inbox
                                String lifeRequestIdFromFriend = mGame.getSocialInboxDialogContent().findRequestIdFromFriend(socialButton.getFriend().getId());

                                if (!Utilities.isNullOrEmpty(lifeRequestIdFromFriend)) {
                                    if (giftRequestIdsToDelete == null) {
                                        giftRequestIdsToDelete = new ArrayList<>(1);
                                    }

                                    giftRequestIdsToDelete.add(lifeRequestIdFromFriend);
                                }
                            }
                        }
                    }

                    // The dialog closes even when every selected friend was skipped by the
                    // one-hour rule; only a fully empty selection shows the prompt.
                    if (requestRecipients == null && giftRequestIdsToDelete == null && attemptedSelect == 0) {
                        // If none of the friends were selected, then just tell the player to pick at least one, and return
                        mGame.showConfirmDialog(mGame.getNoFriendsSelectedDialogContent());
                    }
                    else {
                        if (requestRecipients != null) {
                            // Record the send on the stored friend entries
                            for (FacebookFriend friend : requestRecipients) {
                                // The count and timestamp are written to the stored friend list
                                // entry, keyed by friend id, which is where getLastSentTime is
                                // read on the next give.
                                if (mGame.getJourney().getFbFriendList() != null
                                        && mGame.getJourney().getFbFriendList().getFriends() != null
                                        && mGame.getJourney().getFbFriendList().getFriends().containsKey(friend.getId())) {
                                    FacebookFriend storedFriend = mGame.getJourney().getFbFriendList().getFriends().get(friend.getId());
                                    storedFriend.setRequestsSentTo(storedFriend.getRequestsSentTo() + 1);
                                    storedFriend.setLastSentTime(TimeUtils.millis());
                                }
                            }

                            // Send requests, passing the app requests that need to be deleted upon successful request pushes to Facebook
                            mGame.getFacebook().sendAndDeleteRequests(requestRecipients, true, LanguagesManager.getInstance().getString("LifeGiftMessage"), giftRequestIdsToDelete);

                            // Tally this for analytics
                            if (mGame.getGoogleAnalyticsProvider() != null)
                                mGame.getGoogleAnalyticsProvider().event("SOCIAL", "SendLife");
                        }

                        // Hide the dialog
                        if (mGame.isPlayScreenVisible())
                            mGame.hideDialog(DonutParty.GameState.LEVEL_PREAMBLE);
                        else
                            mGame.hideDialog();
                    }
                }
                handled = true;
                break;
            case sRequestLifeButtonId:
                // send a request for a life to anyone who's been selected
                if(!mGame.getHttpClientFactory().hasConnection()) {
                    mGame.showCheckConnectionDialog("_SOCIAL");
                } else {
                    // We'll send requests to recipients in the following arrays
                    ArrayList<FacebookFriend> requestRecipients = null;
                    ArrayList<String> requestIdsToDelete = null;

                    for (int i = 0; i < mSocialItemsTable.getChildren().size; i++)
                    {
                        SocialButton socialButton = (SocialButton) mSocialItemsTable.getChildren().get(i);
                        if (socialButton.getToggleState()) {
                            // For anyone who's been selected, have we created a delete request entry for it yet?
                            if (socialButton.getAppRequest() != null) {
                                // Make sure there's a delete ID list
                                if (requestIdsToDelete == null) {
                                    requestIdsToDelete = new ArrayList<>(1);
                                }

                                // Then add this request entry to the list of entries for the friend that we're going to send a request to
                                requestIdsToDelete.add(socialButton.getAppRequest().getId());
                            }

                            // For anyone who's been selected, add this friend to the list of people we'll send requests to
                            if (socialButton.getFriend() != null) {
                                if (requestRecipients == null) {
                                    requestRecipients = new ArrayList<>(1);
                                }

                                requestRecipients.add(socialButton.getFriend());
                            }
                        }
                    }

                    // A null recipients list can still reach sendAndDeleteRequests here when only
                    // delete ids were collected.
                    if (requestRecipients == null && requestIdsToDelete == null) {
                        // If none of the friends were selected, then just tell the player to pick at least one, and return
                        mGame.showConfirmDialog(mGame.getNoFriendsSelectedDialogContent());
                    }
                    else {
                        // Send requests, passing the app requests that need to be deleted upon successful request pushes to Facebook
                        mGame.getFacebook().sendAndDeleteRequests(requestRecipients, false, LanguagesManager.getInstance().getString("LifeRequestMessage"), requestIdsToDelete);

                        // Hide the dialog
                        if (mGame.isPlayScreenVisible())
                            mGame.hideDialog(DonutParty.GameState.LEVEL_PREAMBLE);
                        else
                            mGame.hideDialog();

                        // Tally this for analytics
                        if (mGame.getGoogleAnalyticsProvider() != null)
                            mGame.getGoogleAnalyticsProvider().event("SOCIAL", "RequestLife");
                    }
                }
                handled = true;
                break;
            case sInviteFriendsButtonId:
                mGame.getFacebook().share();

                // Tally this for analytics
                if (mGame.getGoogleAnalyticsProvider() != null)
                    mGame.getGoogleAnalyticsProvider().event("SOCIAL", "TapInvite");

                handled = true;
                break;
            default:
                // toggle the selection state of the selected button

                SocialButton socialButton = (SocialButton) mSocialItemsTable.getChildren().get(menuItemId);

                boolean curState = socialButton.getToggleState();
                socialButton.setToggleState(!curState);

                if (socialButton.getToggleState())
                    mNumFriendsSelected++;
                else
                    mNumFriendsSelected--;

                handled = true;
                break;
        }

        return handled;
    }

    /***
     * Gets called before a menu item has been pressed
     * @param menuItemId a negative button ID, or the index of a friend item
     * @return whether the press is allowed
     */
    @Override
    public boolean onPreTouch(int menuItemId) {

        // Negative IDs are the dialog's own buttons, which are always allowed
        boolean allowAction = true;

        // If it's a friend item, only allow selecting it while below the limit, or if this tap deselects
        if (menuItemId >= 0) {
            allowAction = false;

            // The id is used directly as a child index, which matches only because refresh adds
            // exactly one SocialButton per friend, in order.
            SocialButton socialButton = (SocialButton) mSocialItemsTable.getChildren().get(menuItemId);

            if (!socialButton.getToggleState()) {
                if (mNumFriendsSelected < sMaxNumFriendsSelected) {
                    allowAction = true;
                }
            }
            else {
                // Allow this action if the tap deselected the friend
                allowAction = true;
            }
        }

        return allowAction;
    }

    /***
     * Gets called just after this component becomes hidden
     */
    @Override
    public void onHide() {
        mSelectAllButton.fadeOut();
        mGiveLifeButton.fadeOut();
        mRequestLifeButton.fadeOut();
        mInviteFriendsButton.fadeOut();

        if (mSocialItemsTable.getChildren().size > 0) {
            for (int i = 0; i < mSocialItemsTable.getChildren().size; i++)
            {
                SocialButton socialButton = (SocialButton)mSocialItemsTable.getChildren().get(i);

                socialButton.setToggleState(false);
            }
        }

        // The count is reset together with the toggle states so that the limit stays in sync with
        // what is on screen.
        mNumFriendsSelected = 0;
    }

    /***
     * Gets called just after this component becomes visible
     */
    @Override
    public void onShow() {
        mSelectAllButton.jiggleIn();
        mGiveLifeButton.jiggleIn();
        mRequestLifeButton.jiggleIn();
        mInviteFriendsButton.jiggleIn();

        // Reset on show too, because selections do not carry over from one showing of the dialog
        // to the next.
        mNumFriendsSelected = 0;

        // Tally this for analytics
        if (mGame.getGoogleAnalyticsProvider() != null)
            mGame.getGoogleAnalyticsProvider().event("SOCIAL", "ViewOutbox");
    }
}
