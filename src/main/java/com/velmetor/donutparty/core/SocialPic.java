/*
 * Shows a friend's profile picture inside a frame. A placeholder face sits under a frame image in
 * a group. setSocialImageUrl starts an HTTP fetch, and a successful response replaces the
 * placeholder with a texture decoded from the returned bytes. That texture is built on the
 * rendering thread after the previous one is released, and dispose frees the current one.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/***
 * A widget that represents a social profile picture
 */
public class SocialPic extends com.badlogic.gdx.scenes.scene2d.ui.Table {

    private com.badlogic.gdx.scenes.scene2d.ui.Image mPicImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image mFrameImage;
    private String mSocialImageUrl;
    private IAsyncHttpResponseHandler mResponseHandler;
    private com.badlogic.gdx.scenes.scene2d.Group mGroup;
    private com.badlogic.gdx.graphics.Texture mTexture;
    private DonutParty mGame;

    public SocialPic(DonutParty game) {
        setFillParent(true);
        setTransform(true);

        mGame = game;

        // The frame must exist before setupLayout runs, because setupLayout adds it to the group
        // and sizes the cell from it.
        mFrameImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(mGame.getTexture("ui/social_frame.png"));
        setupLayout();

        mResponseHandler = new IAsyncHttpResponseHandler() {
            // A failed download leaves the happy-face placeholder showing.
            @Override
            public void onFailure(int statusCode, byte[] response, Throwable throwable) {
            }

            @Override
            public void onSuccess(final int statusCode, final byte[] response) {
                // Textures must be created and released on the rendering thread
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Releases any previously downloaded texture so a repeated fetch does not
                        // keep the old one; on the first download mTexture is null and nothing is
                        // freed.
                        SocialPic.this.dispose();

                        // The pixmap only carries the decoded bytes into the texture upload, so it
                        // is disposed right after.
                        com.badlogic.gdx.graphics.Pixmap p = new com.badlogic.gdx.graphics.Pixmap(response, 0, response.length);
                        mTexture = new com.badlogic.gdx.graphics.Texture(p);
                        p.dispose();

                        mTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                        mPicImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(mTexture)));

                        // Recentres the origin and reapplies the placeholder's 0.7 scale so the
                        // new picture pivots about its own centre.
                        mPicImage.setOrigin(mPicImage.getX() + mPicImage.getWidth() / 2f, mPicImage.getY() + mPicImage.getHeight() / 2f);
                        mPicImage.setScale(0.7f);
                    }
                });
            }
        };
    }

    public Image getFrameImage() {
        return mFrameImage;
    }

    /**
     * Frees only the downloaded texture; the frame and placeholder textures come from the game and
     * are not released here.
     */
    public final void dispose() {
        if (mTexture != null)
            mTexture.dispose();
    }

    public final void setSocialFrameMulti(boolean frameMulti) {

        if (frameMulti)
            mFrameImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(mGame.getTexture("ui/social_frame_multi.png"))));
        else
            mFrameImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(mGame.getTexture("ui/social_frame.png"))));
    }

    /**
     * Each call starts a new request; the picture changes later, when the handler posts its work
     * to the rendering thread.
     */
    public final void setSocialImageUrl(String url) {

        mSocialImageUrl = url;
        mGame.getHttpClient().getImage(mSocialImageUrl, mResponseHandler);
    }

    /**
     * Turns only the two images, each about the centre origin set in setupLayout, not this table
     * itself.
     */
    @Override
    public final void setRotation(float rotation) {

        mPicImage.setRotation(rotation);
        mFrameImage.setRotation(rotation);
    }

    private void setupLayout() {
        setFillParent(false);

        mPicImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new com.badlogic.gdx.graphics.g2d.TextureRegion(mGame.getTexture("ui/happy_face.png")));
        mPicImage.setScale(0.7f);

        // Create and add the image of your friend
        mGroup = new com.badlogic.gdx.scenes.scene2d.Group();
        mGroup.addActor(mPicImage);
        // Added after the picture so the frame draws on top of it.
        mGroup.addActor(mFrameImage);

        mPicImage.setOrigin(mPicImage.getX() + mPicImage.getWidth() / 2f, mPicImage.getY() + mPicImage.getHeight() / 2f);
        mFrameImage.setOrigin(mFrameImage.getX() + mFrameImage.getWidth() / 2f, mFrameImage.getY() + mFrameImage.getHeight() / 2f);

        add(mGroup).size(mFrameImage.getWidth(), mFrameImage.getHeight()).center().expand().fill();
    }
}
