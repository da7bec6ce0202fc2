/*
 * Builds and drives an inbox dialog that lists incoming life-gift and life-ask app requests as
 * toggleable SocialButton rows in a vertical scroll pane, with a select-all button and an accept
 * button. load() creates the fixed widgets and lays them out, and refresh() rebuilds the rows from
 * a request list, putting either the scroll pane or a "nothing here" message into the content
 * table. Row toggling runs through onPreTouch and onMenuItemSelected, which share the
 * mNumFriendsSelected counter capped at 50. Accept sends and deletes requests through the game's
 * Facebook interface; sendAndDeleteAppRequestsCompleted then updates friend counters and lives,
 * and rebuilds with only the unselected requests.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;

/**
 * The dialog is the menu item container for its two fixed buttons and for every row, so one
 * callback pair handles both: negative ids for the fixed buttons, ids from zero for rows.
 */
public class SocialInboxDialogContent extends Dialog.DialogContent implements IMenuItemContainer {
    private DonutParty mGame;
    private Table mContentTable;
    private Label mDialogTitleLabel,
            mDialogSubtitleLabel,
            mNoRequestsLabel;
    private Table mNoRequestsTable;
    private JigglyButton mAcceptButton, mSelectAllButton;
    private Table mSocialItemsTable;

    /**
     * Kept by hand rather than recomputed from the buttons, so every toggle path must adjust it;
     * onShow resets it to zero along with all row toggles.
     */
    private int mNumFriendsSelected;
    private ScrollPane mScrollPane;

    /**
     * Both fixed ids are negative so they can never equal a row id, because row ids start at 0 and
     * double as child indexes in mSocialItemsTable.
     */
    private static final int sSelectAllButtonId = -1;
    private static final int sAcceptButtonId = -2;
    private static final int sMaxNumFriendsSelected = 50;

    /**
     * Set by refresh only when at least one row was added; most methods check it before casting
     * children to SocialButton.
     */
    private boolean mHasRequest;

    public SocialInboxDialogContent(DonutParty game) {
        mGame = game;
        mContentTable = new Table();
        mSocialItemsTable = new Table();
        mScrollPane = new ScrollPane(mSocialItemsTable);
        // Overscroll is allowed only on the vertical axis.
        mScrollPane.setOverscroll(false, true);
    }

    public final void load() {
        // Action button
        mAcceptButton = new JigglyButton(sAcceptButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
        // refresh null-checks both buttons, so it can run before load, but onShow and onHide
        // dereference them and need load to have run.
        mAcceptButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
        mAcceptButton.setContent(null, LanguagesManager.getInstance().getString("Accept"));

        mSelectAllButton = new JigglyButton(sSelectAllButtonId, new TextureRegion(mGame.getTexture("ui/button_rect_purple.png")), this, mGame.whiteLabelStyleMediumBold);
        mSelectAllButton.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
        mSelectAllButton.setJiggleBehavior(true, false, 0);
        mSelectAllButton.setContent(null, LanguagesManager.getInstance().getString("SelectAll"));

        // Labels
        mDialogTitleLabel = new Label(LanguagesManager.getInstance().getString("SocialInboxDialogTitle"), mGame.brownLabelStyleLarge);
        mDialogSubtitleLabel = new Label(LanguagesManager.getInstance().getString("SocialInboxDialogSubtitle"), mGame.brownLabelStyleMedium);
        mDialogSubtitleLabel.setAlignment(Align.center);
        mDialogSubtitleLabel.setWrap(true);

        // No requests currently
        mNoRequestsLabel = new Label(LanguagesManager.getInstance().getString("InboxNothingHere"), mGame.brownLabelStyleMedium);
        mNoRequestsLabel.setAlignment(Align.center);
        mNoRequestsLabel.setWrap(true);
        mNoRequestsTable = new Table();
        mNoRequestsTable.setFillParent(false);
        // The fixed width makes the wrapping label break lines inside the table.
        mNoRequestsTable.add(mNoRequestsLabel).width(360.0f).padBottom(15).center();

        setFillParent(false);
        setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));

        // Layout is built last, after every widget it places exists.
        setupLayout();
    }

    /**
     * Releases each row's resources without detaching the rows; refresh calls it before removing
     * them.
     */
    public void dispose() {
        if (mHasRequest && mSocialItemsTable.getChildren().size > 0) {
            int numButtons = mSocialItemsTable.getChildren().size;

            SocialButton button;
            for (int i = 0; i < numButtons; i++) {
                button = (SocialButton) mSocialItemsTable.getChildren().get(i);
                button.dispose();
            }
        }
    }

    /**
     * clear() comes first so a second call does not append duplicate cells; mContentTable keeps
     * its cell here while refresh swaps what is inside it.
     */
    private void setupLayout() {
        clear();

        mDialogTitleLabel.setAlignment(Align.center);
        add(mDialogTitleLabel).center();
        row();
        mDialogSubtitleLabel.setAlignment(Align.center);
        add(mDialogSubtitleLabel).width(432.00003f).center();
        row();

        add(mSelectAllButton).center();
        row();
        add(mContentTable).width(432.00003f).height(403.2f).center();
        row();
        add(mAcceptButton).center().bottom();
    }

    /**
     * Rebuilds every row and returns how many were added; each button's index is also its id, so
     * three requests give ids 0, 1 and 2 and a return of 3.
     */
    public final int refresh(ArrayList<FacebookAppRequest> requests) {
        int addedRequests = 0;

        if (mSocialItemsTable.getChildren().size > 0) {
            dispose();
            for (int i = 0; i < mSocialItemsTable.getChildren().size; i++) {
                mSocialItemsTable.getChildren().get(i).remove();
            }

            mSocialItemsTable.clear();

        }

        mContentTable.clear();
        if (mSelectAllButton != null) {
            // Both buttons stay disabled and mHasRequest stays false unless the loop below adds a
            // row, so a null list shows the empty state.
            mSelectAllButton.setEnabled(false);
        }
        if (mAcceptButton != null) {
            mAcceptButton.setEnabled(false);
        }
        mHasRequest = false;

        FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();
        // A null list or a missing data bundle adds no rows and leads to the no-requests table.
        if (requests != null && fbBundle != null) {
            ArrayList<FacebookFriend> sortedFriendList = null;
            // The friend list is optional; without it no row gets a FacebookFriend.
            if (mGame.getJourney().getFbFriendList() != null) {
                sortedFriendList = mGame.getJourney().getFbFriendList().getFriendsSortedByContactFrequency();
            }

            SocialButton requestButton;
            for (FacebookAppRequest request : requests) {
                // Post-increment gives this button the index it will hold in mSocialItemsTable,
                // which onPreTouch and the default branch of onMenuItemSelected use for
                // getChildren().get(id).
                requestButton = new SocialButton(mGame, this, addedRequests++);
                requestButton.setId(request.getId());
                requestButton.setAppRequest(request);
                requestButton.setSending(false);
                requestButton.setToggleState(false);

                // Set user button text
                requestButton.setLabelText(LanguagesManager.getInstance().getString((request.isGiftLife() ? "LifeGiftReceivedFormat" : "LifeGiftAskedFormat")));

                // Each row's image is the sender's square profile picture at 64 by 64, fetched
                // with the session access token.
                String url = "https://graph.facebook.com" + "/" + request.getFromId() +
                        String.format("/picture?type=square&access_token=%s",
                                fbBundle.getSessionAccessToken()) +
                        String.format("&width=%d&height=%d", 64, 64);

                requestButton.setSocialImageUrl(url);

                // Matchup FacebookFriend object for frequency info
                if (!request.isGiftLife() && sortedFriendList != null) {
                    // Only ask-requests are matched to a friend, by case-insensitive id, taking
                    // the first match; gift rows keep a null friend, which later makes accept
                    // delete them without sending and makes completion count them as received.
                    for (FacebookFriend friend : sortedFriendList) {
                        if (friend.getId().compareToIgnoreCase(request.getFromId()) == 0) {
                            requestButton.setFriend(friend);
                            break;
                        }
                    }
                }

                mHasRequest = true;
                requestButton.setupLayout();
                // Each row spans the same width as the subtitle and content table set in
                // setupLayout.
                mSocialItemsTable.add(requestButton).width(432.00003f).expandX().fillX().center();
                mSocialItemsTable.row();
            }
        }

        // The buttons are enabled and the scroll pane shown only when rows exist.
        if (addedRequests > 0) {
            if (mSelectAllButton != null) {
                mSelectAllButton.setEnabled(true);
            }
            if (mAcceptButton != null) {
                mAcceptButton.setEnabled(true);
            }
            mContentTable.add(mScrollPane).center();
        } else {
            mContentTable.add(mNoRequestsTable).width(396.0f).expand().center();
        }

        // Both tables are invalidated so their layout is recomputed for the new rows.
        mSocialItemsTable.invalidate();
        mContentTable.invalidate();

        return addedRequests;
    }

    /**
     * Returns the id of the first ask-request from that sender, compared case-insensitively; gift
     * rows are skipped, and null comes back for an empty id, no rows, or no match.
     */
    public String findRequestIdFromFriend(String friendId) {
        String requestId = null;

        if (mHasRequest && !Utilities.isNullOrEmpty(friendId)) {
            SocialButton button;
            for (int i = 0; i < mSocialItemsTable.getChildren().size; i++) {
                button = (SocialButton) mSocialItemsTable.getChildren().get(i);
                if (button.getAppRequest() != null && !button.getAppRequest().isGiftLife() &&
                        friendId.equalsIgnoreCase(button.getAppRequest().getFromId())) {
                    requestId = button.getAppRequest().getId();
                    break;
                }
            }
        }

        return requestId;
    }

    /**
     * Runs after requests were sent and deleted: each toggled row updates friend counters and
     * lives and is removed, untoggled rows are collected and rebuilt, and their count is returned.
     */
    public final int sendAndDeleteAppRequestsCompleted() {
        int requestsLeft = 0;
        ArrayList<FacebookAppRequest> requests = null;
        String friendId;
        if (mHasRequest) {
            int numButtons = mSocialItemsTable.getChildren().size;

            SocialButton button;
            for (int i = 0; i < numButtons; i++) {
                button = (SocialButton) mSocialItemsTable.getChildren().get(i);
                if (button.getToggleState()) {
                    friendId = null;
                    boolean isReceipient = true;
                    // Increment request count for friend

                    if (button.getFriend() != null) {
                        // A row with a matched friend counts as a life sent to that friend; a row
                        // with only a request counts as one received from its sender.
                        friendId = button.getFriend().getId();

                    } else if (button.getAppRequest() != null) {
                        friendId = button.getAppRequest().getFromId();
                        isReceipient = false;
                    }

                    // Counters change only when the id is a key in the friend map; otherwise the
                    // row is still removed.
                    if (!Utilities.isNullOrEmpty(friendId) && mGame.getJourney().getFbFriendList() != null && mGame.getJourney().getFbFriendList().getFriends().containsKey(friendId)) {
                        if (isReceipient) {
                            int total = mGame.getJourney().getFbFriendList().getFriends().get(friendId).getRequestsSentTo();
                            mGame.getJourney().getFbFriendList().getFriends().get(friendId).setRequestsSentTo(total + 1);
                            // This timestamp drives the one-hour check that accept applies to that
                            // friend's next row.
                            long sentTime = TimeUtils.millis();
                            mGame.getJourney().getFbFriendList().getFriends().get(friendId).setLastSentTime(sentTime);

                        } else {
                            int total = mGame.getJourney().getFbFriendList().getFriends().get(friendId).getRequestsReceivedFrom();
                            mGame.getJourney().getFbFriendList().getFriends().get(friendId).setRequestsReceivedFrom(total + 1);
                        }
                    }

                    // Removing shifts later children down one slot, so i and numButtons step back
                    // to read the child that moved into index i.
                    button.remove();
                    i--;
                    numButtons--;
                }

                // The removed button is still referenced here, so a toggled row is not kept but
                // can still grant a life below.
                if (button.getAppRequest() != null) {
                    if (!button.getToggleState()) {
                        requestsLeft++;
                        if (requests == null) {
                            requests = new ArrayList<FacebookAppRequest>();
                        }

                        requests.add(button.getAppRequest());
                    }

                    if (button.getAppRequest().isGiftLife() && button.getToggleState()) {
                        // Each toggled gift adds one life until sMaxLives; with lives at 4 and a
                        // cap of 5, one gift reaches 5 and stops the replenish timer, and a second
                        // gift adds nothing.
                        if (StaticDataHelper.CurrentLives < DonutParty.sMaxLives) {
                            StaticDataHelper.CurrentLives++;
                            if (StaticDataHelper.CurrentLives == DonutParty.sMaxLives) {
                                mGame.stopLifeReplenishTimer();
                            }
                            mGame.updateLifeCountUI();
                        }
                    }

                }
            }
        }

        // A null list, when every row was accepted, leaves the no-requests state.
        refresh(requests);

        return requestsLeft;

    }

    public int getCurNumRequests() {
        return mSocialItemsTable.getChildren().size;
    }

    /**
     * Counts gift rows, relying on every row carrying an app request, which refresh always sets.
     */
    public int getCurLifeGifts() {
        int numLifeGifts = 0;
        if (mSocialItemsTable != null && mSocialItemsTable.getChildren() != null && mSocialItemsTable.getChildren().size > 0) {
            SocialButton button;
            for (int i = 0; i < mSocialItemsTable.getChildren().size; i++) {
                button = (SocialButton) mSocialItemsTable.getChildren().get(i);
                if (button.getAppRequest().isGiftLife()) {
                    numLifeGifts++;
                }
            }
        }

        return numLifeGifts;
    }

    /**
     * Always reports the selection as handled.
     */
    @Override
    public boolean onMenuItemSelected(int id) {
        boolean handled = true;
        switch (id) {
            case sAcceptButtonId:
                // Check connectivity
                if (!mGame.getHttpClientFactory().hasConnection()) {
                    // Without a connection only the check-connection dialog appears and no
                    // selection changes.
                    mGame.showCheckConnectionDialog("_SOCIAL");

                } else {
                    ArrayList<FacebookFriend> recipients = null;
                    ArrayList<String> requestIdsToDelete = null;
                    SocialButton button;
                    // Counts every toggled row, even ones held back, so a selection held back
                    // entirely still closes the dialog instead of showing the no-friends dialog.
                    int attemptedSelect = 0;

                    if (mHasRequest) {
                        for (int i = 0; i < mSocialItemsTable.getChildren().size; i++) {
                            button = (SocialButton) mSocialItemsTable.getChildren().get(i);
                            if (button.getToggleState()) {
                                attemptedSelect++;
                                // A request row is accepted when it has no friend, is a gift, or
                                // its friend's last send was at least an hour ago; accepted
                                // requests are queued for deletion, and ask-requests with a friend
                                // also add that friend as a recipient of a life.
                                if (button.getAppRequest() != null) {
                                    // Non-friend user asking for lives or gifting lives
                                    // Less than an hour since last request? Do nothing
                                    if (button.getFriend() == null || button.getAppRequest().isGiftLife() ||
                                            (TimeUtils.timeSinceMillis(button.getFriend().getLastSentTime()) >= 3600000)) {
                                        if (requestIdsToDelete == null) {
                                            requestIdsToDelete = new ArrayList<String>(1);
                                        }
                                        requestIdsToDelete.add(button.getAppRequest().getId());
                                        if (button.getFriend() != null && !button.getAppRequest().isGiftLife()) {
                                            if (recipients == null) {
                                                recipients = new ArrayList<FacebookFriend>(1);
                                            }
                                            recipients.add(button.getFriend());
                                        }
                                    } else {
                                        // Held back: its request stays, so the completion keeps
                                        // its row and leaves the friend's counters alone.
                                        button.setToggleState(false);
                                    }
                                } else if (button.getFriend() != null && (TimeUtils.timeSinceMillis(button.getFriend().getLastSentTime()) >= 3600000)) {
                                    // Expedited life request
                                    if (recipients == null) {
                                        recipients = new ArrayList<FacebookFriend>(1);
                                    }
                                    // A row with a friend but no request only sends, once the hour
                                    // has passed, and queues no deletion.
                                    recipients.add(button.getFriend());
                                }
                            }
                        }
                    }

                    // The no-friends dialog appears only when nothing was toggled at all.
                    if (recipients == null && requestIdsToDelete == null && attemptedSelect == 0) {
                        // No friends selected || no delete or send queued
                        mGame.showConfirmDialog(mGame.getNoFriendsSelectedDialogContent());

                    } else {
                        // Prompt for app request
                        if (recipients != null || requestIdsToDelete != null) {
                            // The Facebook call is made only when something is queued to send or
                            // delete.
                            mGame.getFacebook().sendAndDeleteRequests(recipients, true, LanguagesManager.getInstance().getString("LifeGiftMessage"), requestIdsToDelete);
                        }

                        // Go back to play screen
                        if (mGame.isPlayScreenVisible()) {
                            // When the play screen is visible the dialog closes into the level
                            // preamble state.
                            mGame.hideDialog(DonutParty.GameState.LEVEL_PREAMBLE);
                        } else {
                            mGame.hideDialog();
                        }

                        if (mGame.getGoogleAnalyticsProvider() != null) {
                            if (requestIdsToDelete != null) {
                                // Each analytics event is sent once per accept, not once per
                                // request.
                                mGame.getGoogleAnalyticsProvider().event("SOCIAL", "ReceiveLife");
                            }
                            if (recipients != null) {
                                mGame.getGoogleAnalyticsProvider().event("SOCIAL", "SendLife");
                            }
                        }

                    }
                }
                break;

            case sSelectAllButtonId:
                // Select all (or deselect all if all, or 50, are already selected)
                if (mHasRequest && mSocialItemsTable.getChildren().size > 0) {
                    // Only select one chunk at a time if there's a ton of notifications
                    boolean selectState = (mNumFriendsSelected != Math.min(mSocialItemsTable.getChildren().size, sMaxNumFriendsSelected));
                    SocialButton button;
                    // When deselecting, the cap does not stop the loop; when selecting, it stops
                    // as soon as the counter reaches 50.
                    for (int i = 0; i < mSocialItemsTable.getChildren().size &&
                            (!selectState || mNumFriendsSelected < sMaxNumFriendsSelected); i++) {
                        button = (SocialButton) mSocialItemsTable.getChildren().get(i);
                        if (button.getToggleState() != selectState) {
                            button.setToggleState(selectState);
                            mNumFriendsSelected += (selectState ? +1 : -1);
                        }

                    }
                }
                break;

            default:
                if (mHasRequest) {
                    // Any other id is a row index; onPreTouch has already refused turning a row on
                    // at the cap.
                    SocialButton button = (SocialButton) mSocialItemsTable.getChildren().get(id);
                    boolean curState = button.getToggleState();
                    button.setToggleState(!curState);
                    if (button.getToggleState()) {
                        mNumFriendsSelected++;

                    } else {
                        mNumFriendsSelected--;
                    }
                }
                break;
        }
        return handled;
    }

    /**
     * Fixed buttons are always allowed; a row is refused when no rows exist or when it is off and
     * 50 are already on.
     */
    @Override
    public boolean onPreTouch(int id) {
        // Clamp max toggled states to 50
        boolean allow = true;

        if (id >= 0) {
            allow = false;
            if (mHasRequest) {
                SocialButton button = (SocialButton) mSocialItemsTable.getChildren().get(id);
                if (!button.getToggleState()) {
                    if (mNumFriendsSelected < sMaxNumFriendsSelected) {
                        allow = true;
                    }
                } else {
                    allow = true;
                }
            }
        }
        return allow;
    }

    @Override
    public void onHide() {
        mAcceptButton.fadeOut();
        mSelectAllButton.fadeOut();
    }

    /**
     * Every row is turned off and the counter reset so the selection count matches the buttons
     * each time the dialog opens.
     */
    @Override
    public void onShow() {
        mAcceptButton.jiggleIn();
        mSelectAllButton.jiggleIn();

        if (mHasRequest && mSocialItemsTable.getChildren().size > 0) {
            SocialButton button;
            for (int i = 0; i < mSocialItemsTable.getChildren().size; i++) {
                button = (SocialButton) mSocialItemsTable.getChildren().get(i);
                button.setToggleState(false);
            }
        }

        mNumFriendsSelected = 0;
        if (mGame.getGoogleAnalyticsProvider() != null) {
            mGame.getGoogleAnalyticsProvider().event("SOCIAL", "ViewInbox");
        }
    }
}
