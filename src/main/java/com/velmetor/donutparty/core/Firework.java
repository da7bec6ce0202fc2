/*
 * A scene2d group of 6 to 10 randomly textured images that burst outward from a shared center when
 * explode is called. The constructor stores the type before setup runs, because the texture choice
 * switches on it, and sets the radius to 144. Callers set the center, may change the radius, then
 * call explode. Each call clears pending actions and replays the whole burst, so one instance can
 * be reused. COLOR bursts may play a sound; SPARKLE bursts stay silent.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;

public class Firework extends Group
{
    private ArrayList<Image> mImages;
    private float mOriginX;
    private float mOriginY;
    private float mRadius;
    private FireworkType mType;
    private Runnable mPlaySoundRunnable;
    private ISoundPlayer mSoundPlayer;

    public enum FireworkType
    {
        COLOR,
        SPARKLE,
    }

    public Firework(final DonutParty game, FireworkType type)
    {
        mSoundPlayer = game.getSoundPlayer();
        mType = type;

        // Every image's action shares this runnable, so it runs once per image when that image's
        // delay ends. nextInt() can be negative, giving remainders from -2 to 2, and only 0
        // passes, so about one image in three plays the sound.
        mPlaySoundRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (mType == FireworkType.COLOR && mSoundPlayer != null)
                {
                    if(Utilities.sRandom.nextInt() % 3 == 0)
                    {
                        mSoundPlayer.playSound("sfx/win_fireworks.ogg", .6f);
                    }
                }

            }
        };

        setRadius(144);

        setup(game);
    }

    public final void setExplosionCenter(float x, float y)
    {
        mOriginX = x;
        mOriginY = y;
    }

    public final void setRadius(float r)
    {
        mRadius = r;
    }

    public final void explode(float delay)
    {
        // Each image steps the angle by angleDiff plus up to a quarter more. With 8 images
        // angleDiff is 45, each step is 45 to 56.25 degrees, and the first image lands at 45 to
        // 56.25 rather than 0.
        final float angleDiff = 360 / (float)mImages.size();
        float angle = 0;
        for(int i = 0; i < mImages.size(); i++)
        {
            angle += Utilities.sRandom.nextFloat() * (0.25f * angleDiff) + angleDiff;

            // Distance from the center is the set radius plus 0 to 72, so the default radius gives
            // 144 to 216.
            final float radius = mRadius + (Utilities.sRandom.nextFloat() * 72);

            // Clearing first drops any burst still running, so a repeated explode starts over from
            // the center.
            mImages.get(i).clearActions();
            float destX = (float)(mOriginX + radius * Math.cos(Math.toRadians(angle)));
            float destY = (float)(mOriginY + radius * Math.sin(Math.toRadians(angle)));

            float scaleDiff = Utilities.sRandom.nextFloat() * 0.4f;

            // Hides the image and snaps it to the center, waits the given delay, then runs these
            // in parallel: fade in over 0.15 s, hold 1 s, fade out over 0.75 s; grow to a scale of
            // 0.8 to 1.2, later shrink to 0.15; spin up to 360 degrees over 2 s; glide to the
            // destination over 1.7 to 2.1 s, fast at first and then easing off.
            mImages.get(i).addAction(
                Actions.sequence(
                    Actions.alpha(0),
                    Actions.moveTo(mOriginX, mOriginY),
                    Actions.delay(delay),
                    Actions.parallel(
                        Actions.run(mPlaySoundRunnable),
                        Actions.sequence(
                            Actions.fadeIn(0.15f),
                            Actions.delay(1),
                            Actions.fadeOut(0.75f)
                            ),
                            Actions.sequence(
                            Actions.scaleTo(0.8f + scaleDiff, 0.8f + scaleDiff, 0.3f),
                            Actions.delay(1),
                            Actions.scaleTo(0.15f, 0.15f, 0.6f)
                        ),
                        Actions.rotateBy(Utilities.sRandom.nextFloat() * 360, 2f),
                        Actions.moveTo(destX, destY, 1.7f + Utilities.sRandom.nextFloat() * 0.4f, Interpolation.exp5Out)
                    )
                )
            );


        }
    }

    private final void setup(final DonutParty game)
    {
        // nextInt(5) returns 0 to 4, so a burst has 6 to 10 images.
        int size = Utilities.sRandom.nextInt(5) + 6;
        mImages = new ArrayList<Image>(size);

        for(int i = 0; i < size; i++)
        {
            Image image = new Image(game.getTexture(getRandomTextureKey(game)));
            // A new image sits at 0,0, so this puts the origin at the image's middle, and scaling
            // and rotation pivot around its center.
            image.setOrigin(image.getX() + (image.getWidth() / 2), image.getY() + (image.getHeight() / 2));
            mImages.add(image);
            addActor(image);
            // Images start invisible, so nothing shows before explode.
            image.addAction(Actions.alpha(0));
        }
    }

    private String getRandomTextureKey(final DonutParty game)
    {
        String textureKey = null;
        int rand = 0;
        // Picks uniformly among six colored textures for COLOR and among three sparkle textures
        // for SPARKLE.
        switch(mType)
        {
            case COLOR:
                rand = Utilities.sRandom.nextInt(6);
                if(rand == 0)
                {
                    textureKey = "effects/effect_firework_blue.png";
                }
                if(rand == 1)
                {
                    textureKey = "effects/effect_firework_green.png";
                }
                if(rand == 2)
                {
                    textureKey = "effects/effect_firework_purple.png";
                }
                if(rand == 3)
                {
                    textureKey = "effects/effect_firework_red.png";
                }
                if(rand == 4)
                {
                    textureKey = "effects/effect_firework_white.png";
                }
                if(rand == 5)
                {
                    textureKey = "effects/effect_firework_yellow.png";
                }
                break;
            case SPARKLE:
                rand = Utilities.sRandom.nextInt(3);
                if(rand == 0)
                {
                    textureKey = "effects/sparkle.png";
                }
                if(rand == 1)
                {
                    textureKey = "effects/effect_sparkle2.png";
                }
                if(rand == 2)
                {
                    textureKey = "effects/effect_sparkle3.png";
                }
                break;
        }

        return textureKey;
    }
}
