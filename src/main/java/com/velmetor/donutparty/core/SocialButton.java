/*
 * Builds one row button for a social list: a profile picture, a text label and a heart that
 * switches to a winged version while sending. The constructor only creates the pieces. setupLayout
 * must be called to place them and to attach the touch listener, which is built with the given
 * container and int id. The toggle state picks a purple or brown background. The button also
 * carries a string id, an app request and a friend for its callers.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

public class SocialButton extends Table {
    private FacebookAppRequest mAppRequest;
    private FacebookFriend mFriend;

    private String mId;

    private boolean mToggleState;

    private DonutParty mGame;
    private Image mLifeHeartImage;
    private Image mLifeHeartWingedImage;
    private Label mLabel;
    private SpriteDrawable mBrownDrawable;
    private SpriteDrawable mPurpleDrawable;
    private SocialPic mSocialPic;
    private InputListener mInputListener;

    /**
     * The int id goes to the touch listener; the string id from setId is a separate value.
     */
    public SocialButton(DonutParty game, IMenuItemContainer container, int id) {
        mGame = game;

        setFillParent(false);

        mBrownDrawable = new SpriteDrawable(new Sprite(mGame.getTexture("ui/button_rect_brown.png")));
        mPurpleDrawable = new SpriteDrawable(new Sprite(mGame.getTexture("ui/button_rect_purple.png")));

        mLifeHeartImage = new Image(mGame.getTexture("ui/life_heart.png"));
        // The origin is set at the centre, so the 0.75 scale shrinks the heart around its middle
        // rather than toward a corner.
        mLifeHeartImage.setOrigin(mLifeHeartImage.getWidth() / 2.0f, mLifeHeartImage.getHeight() / 2.0f);
        mLifeHeartImage.setScale(0.75f);

        mLifeHeartWingedImage = new Image(mGame.getTexture("ui/life_heart_winged.png"));
        // Hidden until setSending(true); both hearts go in one group, so they overlap in place.
        mLifeHeartWingedImage.setVisible(false);

        mLabel = new Label("LABEL", mGame.whiteLabelStyleSmall);
        mLabel.setAlignment(Align.center);
        // Touchable, so hits on the text reach the listener on the enclosing table.
        mLabel.setTouchable(Touchable.enabled);

        mSocialPic = new SocialPic(game);

        mInputListener = new StandardTouchListener(container, id, null);
        ((StandardTouchListener) mInputListener).setDragTouchOffThresh(10.8f);
    }

    public void dispose() {
        if (mSocialPic != null) {
            mSocialPic.dispose();
        }
    }

    /**
     * Safe to call again: clear drops the old content, and each call attaches the listener to a
     * new inner table, so listeners are not stacked.
     */
    public final void setupLayout() {
        clear();

        setBackground(mToggleState ? mPurpleDrawable : mBrownDrawable);

        Group heartGroup = new Group();
        heartGroup.addActor(mLifeHeartWingedImage);
        heartGroup.addActor(mLifeHeartImage);

        Table t = new Table();
        t.setFillParent(false);

        t.add(mSocialPic).expand().left();
        t.add(mLabel).expand().fill().center();
        // The column width comes from the winged image, so swapping hearts in setSending does not
        // change it.
        t.add(heartGroup).width(mLifeHeartWingedImage.getWidth()).fill().expand().right();

        add(t).expand().fill().center();

        t.addListener(mInputListener);
    }

    public final String getId() {
        return mId;
    }

    public final void setId(String id) {
        mId = id;
    }

    public final Image getSocialFrameImage() {
        return mSocialPic.getFrameImage();
    }

    public final boolean getToggleState() {
        return mToggleState;
    }

    /**
     * Updates the background at once, without a relayout.
     */
    public final void setToggleState(boolean toggleState) {
        mToggleState = toggleState;
        setBackground(mToggleState ? mPurpleDrawable : mBrownDrawable);
    }

    /**
     * Exactly one of the two hearts is visible after this call.
     */
    public final void setSending(boolean sending) {
        mLifeHeartWingedImage.setVisible(sending);
        mLifeHeartImage.setVisible(!sending);
    }

    public final FacebookAppRequest getAppRequest() {
        return mAppRequest;
    }

    public final void setAppRequest(FacebookAppRequest appRequest) {
        mAppRequest = appRequest;
    }

    public final FacebookFriend getFriend() {
        return mFriend;
    }

    public final void setFriend(FacebookFriend friend) {
        mFriend = friend;
    }

    public final void setLabelText(String labelText) {
        mLabel.setText(labelText);
    }

    public final void setSocialImageUrl(String socialImageUrl) {
        mSocialPic.setSocialImageUrl(socialImageUrl);
    }
}
