/*
 * Popup card on a libGDX scene2d Table: a sign-backed panel with text and an optional picture that
 * slides up into view and drops away when touched. The constructor builds the parts, load must run
 * next to lay out the tables, and only then can setContent fill them. appear and hide each clear
 * running actions first, so they can interrupt each other.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class HudCard extends Table {
    private DonutParty mGame;
    private Label mTextLabel;
    private Image mImage;
    private Table mRootTable;
    private Table mContentTable;
    private InputListener mInputListener;
    private Sprite mSignSprite;
    private SpriteDrawable mSignSpriteDrawable; 
    
    public HudCard(DonutParty game) {
        this.mGame = game;
        // Alignment is centered; with wrap on, the fixed 648 width in setContent controls line
        // breaks.
        this.mTextLabel = new Label("", this.mGame.brownLabelStyleMedium);
        // centered
        this.mTextLabel.setAlignment(Align.center);
        this.mTextLabel.setWrap(true);
        this.mImage = new Image(this.mGame.getTexture("donuts/donut_blue.png"));
        this.mInputListener = new InputListener() {
            // Any touch on the card starts hide; returning true claims the touch, so later events
            // of that gesture go to this listener.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                return true;
            }
        };
        this.addListener(this.mInputListener);
        this.mRootTable = new Table();
    }
    
    /**
     * Must run once before setContent, since setupLayout creates the content table that setContent
     * fills.
     */
    public final void load() {
        this.mSignSprite = new Sprite(mGame.getTexture("hud/popup_sign.png"));
        this.mSignSpriteDrawable = new SpriteDrawable(this.mSignSprite);
        setFillParent(true);
        this.setupLayout();
    }
    
    /**
     * Clears earlier content first. Text goes in only when it is non-empty, at a fixed width of
     * 648; a non-null texture goes on a new row below it, wrapped in a fresh drawable on each
     * call.
     */
    public final void setContent(Texture imageTex, String text) {
        this.mContentTable.clear();
        if (!Utilities.isNullOrEmpty(text)) {
            this.mTextLabel.setText(text);
            this.mContentTable.add(this.mTextLabel).width(648).center();
        }
        if (null != imageTex) {
            this.mImage.setDrawable(new TextureRegionDrawable(new TextureRegion(imageTex)));
            this.mContentTable.row();
            this.mContentTable.add(this.mImage).center().expand();
        }
    }
    
    /**
     * Snaps to transparent at y -640, then springs up to y -128 over 2.5 seconds while fading in
     * during the first 0.75 seconds.
     */
    public final void appear() {
        this.clearActions();
        this.addAction(
            Actions.sequence(
                Actions.alpha(0.0f),
                Actions.moveTo(0, -640),
                Actions.parallel(
                    Actions.moveTo(0, -128, 2.5f, Geometry.gentlestElasticOut),
                    Actions.fadeIn(0.75f))));
    }
    
    /**
     * Starts fully opaque, slides to y -640 over 0.4 seconds while fading out in 0.375, then
     * removes the card from its parent.
     */
    public final void hide() {
        this.clearActions();
        this.addAction(
            Actions.sequence(
                Actions.alpha(1.0f),
                Actions.parallel(
                    Actions.moveTo(0, -640, 0.4f, Geometry.gentleSwingIn),
                    Actions.fadeOut(0.375f)),
                Actions.removeActor()));
    }
    
    /**
     * Rebuilds both tables: a sign-backed root with spacer cells above and below the content,
     * scaled by the sign height (a 500 tall sign gives 2.5 and 550), set under an empty 422.4 tall
     * cell and padded 100 from the top.
     */
    private final void setupLayout() {
        this.clear();
        this.mRootTable.clear();
        
        mRootTable.setFillParent(false);
        mRootTable.setBackground(this.mSignSpriteDrawable);
        
        mRootTable.add().size(1.0f, this.mSignSprite.getHeight() * 0.005f).center().expand().fill();
        mRootTable.row();
        
        this.mContentTable = new Table();
        mRootTable.add(this.mContentTable).center();
        mRootTable.row();
        
        mRootTable.add().size(1.0f, this.mSignSprite.getHeight() * 1.1f).center().expand().fill();
        mRootTable.setHeight(844.80005f);
        
        this.add().height(422.40002f).fill().expand();
        this.row().height(422.40002f).fill().expand();
        this.add(mRootTable).height(844.80005f).center().padTop(100f);
    }
}
