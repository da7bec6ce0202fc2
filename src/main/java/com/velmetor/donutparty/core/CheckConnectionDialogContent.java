/*
 * Builds the body of a dialog that tells the player a connection is needed: a product-name label,
 * a network icon, a title, a description and an OK button, stacked in rows. The constructor
 * creates the labels and the icon from localized strings. load() then adds the button and
 * background and lays everything out, so it must run before onShow or onHide touch mOKButton.
 * setProductName switches the texts between a social variant and a per-product variant. Pressing
 * OK asks the game to hide the confirm dialog.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class CheckConnectionDialogContent extends Dialog.DialogContent implements IMenuItemContainer
{
	private DonutParty mGame;
	
	/**
	 * Sentinel product name: when setProductName receives exactly this value, it shows the social
	 * description instead of a product title.
	 */
	public static final String sSocialFeatureName = "_SOCIAL";

	/**
	 * Id handed to the OK JigglyButton; onMenuItemSelected matches incoming ids against it.
	 */
	private static final int sOKButtonId = 0;
	
	private JigglyButton mOKButton;
	/**
	 * Loaded from a file by this object rather than through mGame.getTexture, so dispose() is
	 * responsible for freeing it.
	 */
	private Texture mConnectionTexture;
	private Image mConnectionImage;
	private Label mCheckConnectionLabel;
	private Label mDescLabel;
	private Label mProductNameLabel;
	
	public CheckConnectionDialogContent(DonutParty game)
	{
		mGame = game;

		mConnectionTexture = new Texture(Gdx.files.internal("ui/error_wifi.png"));
		mConnectionImage = new Image(mConnectionTexture);

		mCheckConnectionLabel = new Label(LanguagesManager.getInstance().getString("CheckConnectionTitle"), game.brownLabelStyleLarge);
		mCheckConnectionLabel.setWrap(true);
		mCheckConnectionLabel.setAlignment(Align.center);
		
		mDescLabel = new Label(LanguagesManager.getInstance().getString("CheckConnectionDesc"), game.brownLabelStyleMedium);
		mDescLabel.setWrap(true);
		mDescLabel.setAlignment(Align.center);

		// Starts with the localized "X UNAVAILABLE" text until setProductName overwrites it.
		mProductNameLabel = new Label(LanguagesManager.getInstance().getString("X UNAVAILABLE"), game.brownLabelStyleMediumBold);
		mProductNameLabel.setWrap(true);
		mProductNameLabel.setAlignment(Align.center);
	}
	
	/**
	 * Expected to run once: setupLayout appends rows without clearing, and mOKButton stays null
	 * until this runs.
	 */
	public void load()
	{
		mOKButton = new JigglyButton(sOKButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
		mOKButton.setContent(null, LanguagesManager.getInstance().getString("OK"));

		setFillParent(false);
		setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));
		
		setupLayout();
	}
	
	/**
	 * Frees only the icon texture created in the constructor; the button and background textures
	 * come from mGame.getTexture and are not released here.
	 */
	public void dispose()
	{
		mConnectionTexture.dispose();
	}
	
	public final void setProductName(String productName)
	{
		// Null or empty names fall to the else branch and are passed to String.format unchanged.
		if(!Utilities.isNullOrEmpty(productName) && productName.equals(sSocialFeatureName))
		{
			mProductNameLabel.setVisible(false);
			mDescLabel.setText(LanguagesManager.getInstance().getString("CheckConnectionDescSocial"));
		}
		else
		{
			mProductNameLabel.setVisible(true);
			mProductNameLabel.setText(String.format(LanguagesManager.getInstance().getString("CheckConnectionTitleFormat"), productName));
			// The description is set in both branches, so a later non-social call restores the
			// normal text after a social one.
			mDescLabel.setText(LanguagesManager.getInstance().getString("CheckConnectionDesc"));
		}
	}
	
	/**
	 * Rows from top to bottom: product name, icon, title, description, a 44.8-high empty spacer,
	 * then the button. The three labels share one fixed width so their wrapping has a bound.
	 */
	private void setupLayout()
	{
        add(mProductNameLabel).width(432.00003f).center();
        row();
		add(mConnectionImage).center();
		row();
		add(mCheckConnectionLabel).width(432.00003f).center();
		row();
		add(mDescLabel).width(432.00003f).center();
		row();
		
		float spaceSize = 44.8f;
		
		add().height(spaceSize).center();
		row();
		add(mOKButton).center();
	}

	@Override
	public void onHide()
	{
		mOKButton.fadeOut();
	}
	
	@Override
	public void onShow()
	{
		mOKButton.jiggleIn();
	}

	/**
	 * Never vetoes a touch; every id proceeds to selection.
	 */
	@Override
	public boolean onPreTouch(int id)
	{
		return true;
	}

	/**
	 * Reports true only for the OK id, leaving any other id unprocessed for the caller.
	 */
	@Override
	public boolean onMenuItemSelected(int id) {
		
		boolean processed = false;
		
		switch(id)
		{
		case sOKButtonId:
        {
            mGame.hideConfirmDialog();
            processed = true;
            break;
        }
        default:
        {
            break;
        }
		}
		
		return processed;
	}
}
