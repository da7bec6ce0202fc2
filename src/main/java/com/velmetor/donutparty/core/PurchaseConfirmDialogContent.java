/*
 * Builds and drives the purchase confirmation dialog. load() creates the OK button, product image,
 * labels and social row once. setProductInfo fills the widgets from an IABMgr.ProductInfo. onShow
 * resets the buy guard, adjusts the texts for the life-refill product and picks what a tap on the
 * social row will do. onMenuItemSelected sends the purchase request through the game's IABMgr.
 * mClickedBuy and the disabled OK button together stop a second tap from sending another request
 * until onShow or onHidden resets them.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class PurchaseConfirmDialogContent extends Dialog.DialogContent implements IMenuItemContainer {
	
	private static final int sConfirmButtonId = 0;
	
	/**
	 * Chosen in onShow and read by the social row's touch listener to decide where a tap goes;
	 * NONE makes a tap only play the click sound.
	 */
	private enum SocialTableAction {
		NONE,
		LOGIN,
		INBOX,
		OUTBOX
	}
	
	private Image mProductImage;
	private Label mProductName;
	private Label mProductDesc;
	private Label mProductPrice;
	private String mProductId;
	private IABMgr.ProductInfo mProductInfo;
	private JigglyButton mConfirmButton;
	
	private Image mSocialImage;
	private Label mSocialLabel;
	private Table mSocialTable;
	private SocialTableAction mSocialTableAction;
	private InputListener mSocialTableListener;
	
	/**
	 * Set when a purchase request is sent so that repeat OK taps do nothing; cleared in onShow and
	 * onHidden.
	 */
	private boolean mClickedBuy;
	
	private DonutParty mGame;
	
	public PurchaseConfirmDialogContent(DonutParty game) {
		mGame = game;
		
		// Built once here and attached to the social row in setupLayout; it returns true, so the
		// touch is consumed for every action, NONE included.
		mSocialTableListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				mGame.getSoundPlayer().playSound("sfx/click.ogg");
				switch(mSocialTableAction) {
				case LOGIN:
					// The dialog is closed before a Facebook session is opened with true passed.
					mGame.hideConfirmDialog();
					mGame.getFacebook().openActiveSession(true);
					break;
				case INBOX:
					mGame.hideAllDialogs(DonutParty.GameState.SOCIAL_INBOX);
					break;
				case OUTBOX:
					mGame.hideAllDialogs(DonutParty.GameState.SOCIAL_OUTBOX);
					break;
				default:
					break;
				}
				return true;
			}
		};
	}

	/**
	 * Must run before setProductInfo, setupLayout's users or onShow, all of which touch the
	 * widgets created here; the placeholder texts and heart image stay until setProductInfo
	 * replaces them.
	 */
	public final void load() {
		mConfirmButton = new JigglyButton(
			sConfirmButtonId,
			new TextureRegion(mGame.getTexture("ui/button.png")),
			this,
			mGame.whiteLabelStyleMediumBold);
		mConfirmButton.setContent(
			null, LanguagesManager.getInstance().getString("OK"));
		mConfirmButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
		
		mProductImage = new Image(mGame.getTexture("ui/life_heart.png"));
		mProductName = new Label("PRODUCT NAME", mGame.brownLabelStyleLarge);
		mProductDesc = new Label("PRODUCT DESC", mGame.brownLabelStyleMedium);
		mProductPrice = new Label("PRICE", mGame.brownLabelStyleMedium);
		mProductName.setWrap(true);
		mProductName.setAlignment(Align.center);
		mProductDesc.setWrap(true);
		mProductDesc.setAlignment(Align.center);
		mProductPrice.setWrap(true);
		mProductPrice.setAlignment(Align.center);
		
		mSocialLabel = new Label("ASK FRIENDS", mGame.brownLabelStyleSmall);
		mSocialImage = new Image(mGame.getTexture("ui/social_outbox.png"));
		// The centred origin makes the 0.75 scale shrink the image around its middle.
		mSocialImage.setOrigin(mSocialImage.getWidth() / 2f, mSocialImage.getHeight() / 2f);
		mSocialImage.setScale(0.75f);
		
		// containing table
		this.setFillParent(false);
		this.setBackground(new TextureRegionDrawable(
			new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));

		setupLayout();
	}

	public void dispose() {
	}
	
	/**
	 * With null info only the id is stored and the widgets keep their old content. A non-empty
	 * one-shot override replaces the description for this call only and is then cleared. The price
	 * label keeps its previous text when SkuDetails is null.
	 */
	public final void setProductInfo(IABMgr.ProductInfo productInfo, String productId) {
		mProductInfo = productInfo;
		mProductId = productId;
		if(mProductInfo != null) {
			mProductImage.setDrawable(new TextureRegionDrawable(new TextureRegion(
				mGame.getTexture(mProductInfo.getTextureKey()))));
			mProductName.setText(mProductInfo.getName());
			if(Utilities.isNullOrEmpty(mOneShotDescriptionOverride)) {
				mProductDesc.setText(mProductInfo.getDescription());
			} else {
				mProductDesc.setText(mOneShotDescriptionOverride);
				mOneShotDescriptionOverride = null;
			}
			SkuDetails skuDetails = mProductInfo.getSkuDetails();
			if(skuDetails != null) {
				mProductPrice.setText(skuDetails.getPrice());
			}
		}
	}
	
	/**
	 * Read and cleared by the next setProductInfo call with non-null info; null or empty means the
	 * product's own description is used.
	 */
	private String mOneShotDescriptionOverride;
	public final void setOneShotDescriptionOverride(String desc) {
		mOneShotDescriptionOverride = desc;
	}
	
	/**
	 * Called once from load. Rows from top to bottom are the image, name, a spacer, description,
	 * price, OK button and the social row.
	 */
	private final void setupLayout() {
		this.add(mProductImage).height(mProductImage.getHeight()).center(); this.row();
		this.add(mProductName).width(432.00003f).center(); this.row();
		this.add().height(12.799999f); this.row();
		this.add(mProductDesc).width(432.00003f).center(); this.row();
		// row().height(128f) sets the height of the next row, the one holding the OK button.
		this.add(mProductPrice).width(432.00003f).center(); this.row().height(128f);
		this.add(mConfirmButton).center(); this.row();
		
		mSocialTable = new Table();
		mSocialTable.setBackground(new TextureRegionDrawable(
			new TextureRegion(mGame.getTexture("ui/button_underline.png"))));
		mSocialTable.add(mSocialImage).size(
			mSocialImage.getWidth() * 0.75f,
			mSocialImage.getHeight() * 0.75f).center();
		mSocialTable.add(mSocialLabel).center();
		mSocialTable.addListener(mSocialTableListener);
		// expand lets the social row take the space left at the bottom.
		this.add(mSocialTable).center().expand();
	}

	@Override
	public void onHidden() {
		// Resetting here as well leaves the OK button usable if the dialog is shown again after a
		// purchase attempt.
		mClickedBuy = false;
		mConfirmButton.setEnabled(true);
	}
	
	@Override
	public void onHide() {
		mConfirmButton.fadeOut();
	}

	@Override
	public void onShow() {
		mClickedBuy = false;
		mConfirmButton.setEnabled(true);
		
		IGoogleAnalyticsProvider gaProvider = mGame.getGoogleAnalyticsProvider();
		// The social row starts hidden and untouchable; only the life-refill product turns it on.
		mSocialTable.setVisible(false);
		mSocialTable.setTouchable(Touchable.disabled);
		mSocialTableAction = SocialTableAction.NONE;
		if(mProductId.equalsIgnoreCase("donutpartyliferefill")) {
			mSocialTable.setVisible(true);
			mSocialTable.setTouchable(Touchable.enabled);
			// At 5 or more lives the texts become a lives-full notice and the price is blanked.
			// The analytics event is sent only below 5 lives and only when a provider exists.
			if(StaticDataHelper.CurrentLives >= 5) {
				mProductName.setText(LanguagesManager.getInstance().getString("LivesFullInfoTitle"));
				mProductDesc.setText(LanguagesManager.getInstance().getString("LivesFullInfoDesc"));
				mProductPrice.setText("");
			} else if(gaProvider != null) {
				gaProvider.event("IAB", "ShowPurchaseConfirm", mProductId, 1L);
			}
			// social table
			if(mGame.getFacebookDataBundle() == null) {
				mSocialImage.setDrawable(new TextureRegionDrawable(
					new TextureRegion(mGame.getTexture("ui/fb_square.png"))));
				mSocialTableAction = SocialTableAction.LOGIN;
				if(StaticDataHelper.CurrentLives < 5) {
					mSocialLabel.setText(LanguagesManager.getInstance().getString("LoginToAskFriends"));
				} else {
					mSocialLabel.setText(LanguagesManager.getInstance().getString("LoginToHelpFriends"));
				}
			} else if(StaticDataHelper.CurrentLives < 5) {
				mSocialTableAction = SocialTableAction.OUTBOX;
				mSocialImage.setDrawable(new TextureRegionDrawable(
					new TextureRegion(mGame.getTexture("ui/social_inbox.png"))));
				mSocialLabel.setText(LanguagesManager.getInstance().getString("AskFriends"));
			} else {
				mSocialTableAction = SocialTableAction.OUTBOX;
				mSocialImage.setDrawable(new TextureRegionDrawable(
					new TextureRegion(mGame.getTexture("ui/social_outbox.png"))));
				mSocialLabel.setText(LanguagesManager.getInstance().getString("HelpFriends"));
			}
		} else if(gaProvider != null) {
			gaProvider.event("IAB", "ShowPurchaseConfirm", mProductId, 1L);
		}
		mConfirmButton.jiggleIn();
	}

	@Override
	public boolean onMenuItemSelected(int menuItemId) {
		boolean returnValue = false;
		switch(menuItemId) {
		case sConfirmButtonId:
			if(mProductId != null && !mClickedBuy) {
				if(mProductId.equalsIgnoreCase("donutpartyliferefill")) {
					if(StaticDataHelper.CurrentLives < 5) {
						mClickedBuy = true;
						// Disabling the button and setting mClickedBuy together block further
						// requests until onShow or onHidden resets them.
						mConfirmButton.setEnabled(false);
						mGame.getIabMgr().purchaseProductAsync(mProductId);
					} else {
						mGame.hideConfirmDialog();
					}
				} else {
					if(mProductId.equalsIgnoreCase("donutpartymovesandforkspack")) {
						// The game is told that a continue purchase is in progress before the
						// request for this pack goes out.
						mGame.setContinuePurchaseInProgress(true);
					}
					mClickedBuy = true;
					mConfirmButton.setEnabled(false);
					mGame.getIabMgr().purchaseProductAsync(mProductId);
				}
			}
			break;
		default:
			break;
		}
		return returnValue;
	}

	@Override
	public boolean onPreTouch(int menuItemId) {
		return true;
	}

}
