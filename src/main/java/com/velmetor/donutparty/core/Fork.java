/*
 * A sprite that glides between two points and fades in or out, driven by update each frame and
 * drawn by render. move starts a glide in state 1. update then advances mMu and places the sprite
 * on a cubic Bezier through the stored points. When mMu reaches 1 it drops to state 0, marks the
 * fork done and tells the grid through forkMoveEnded. In state 0, alpha climbs toward 1 after
 * appear and falls toward 0 after disappear. load must run before render so the sprite has a
 * texture and size.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

public class Fork extends Sprite
{
    private DonutParty mGame;
    private GameGrid mGrid;
    private int mState;
    private Vector2 mMoveFromPoint;
    private Vector2 mMoveFromPoint2;
    private Vector2 mMoveToPoint;
    private Vector2 mMoveToPoint2;
    private Vector2 mPos;
    private float mMu;
    private float mDMu;
    private float mAlpha;
    private boolean mDone;

    public Fork(DonutParty game, GameGrid grid)
    {
        mGame = game;
        mGrid = grid;
        mMoveFromPoint = new Vector2();
        mMoveFromPoint2 = new Vector2();
        mMoveToPoint = new Vector2();
        mMoveToPoint2 = new Vector2();
        mPos = new Vector2();
        mMu = 0;
        mDMu = 1;
        mAlpha = 1;
        mDone = false;
    }

    public final void load()
    {
        Texture forkTex = mGame.getTexture("ui/bonus_fork.png");
        setRegion(forkTex);
        setSize(forkTex.getWidth(), forkTex.getHeight());
        setOriginCenter();

        setScale(1.25f);
    }

    public final void appear()
    {
        mDone = false;
    }

    public final void disappear()
    {
        mDone = true;
    }

    /**
     * Both control points are copies of the endpoints, so the Bezier is a straight path eased at
     * both ends. The share of toPoint at mMu t is 3t^2 - 2t^3: 0.5 at t = 0.5 and about 0.156 at t
     * = 0.25.
     */
    public final void move(Vector2 fromPoint, Vector2 toPoint)
    {
        mMoveFromPoint.x = fromPoint.x;
        mMoveFromPoint.y = fromPoint.y;
        mMoveFromPoint2.x = fromPoint.x;
        mMoveFromPoint2.y = fromPoint.y;
        mMoveToPoint.x = toPoint.x;
        mMoveToPoint.y = toPoint.y;
        mMoveToPoint2.x = toPoint.x;
        mMoveToPoint2.y = toPoint.y;

        mDone = false;
        mState = 1;
        mMu = 0;
    }

    /**
     * Overridden so mPos always matches the sprite's position, which update rewrites on every
     * moving frame.
     */
    @Override
    public void setPosition(float x, float y)
    {
        super.setPosition(x, y);
        mPos.x = x;
        mPos.y = y;
    }

    public final void update(float timeDelta)
    {
        if(mState == 1)
        {
            // mMu advances before the position is computed, so the last frame lands on mMu = 1.
            mMu = Utilities.constrict(mMu, mDMu * timeDelta, 0, 1);
            Geometry.BezierInterpolate(mPos, mMoveFromPoint, mMoveFromPoint2, mMoveToPoint, mMoveToPoint2, mMu);
            setPosition(mPos.x, mPos.y);

            if(mAlpha < 1)
            {
                mAlpha = Utilities.constrict(mAlpha, timeDelta, 0, 1);
            }

            // The end is detected by exact equality. State and mMu are reset before the grid is
            // called, so a move started from inside forkMoveEnded is not overwritten.
            if(mMu == 1)
            {
                mDone = true;
                mState = 0;
                mMu = 0;

                mGrid.forkMoveEnded();
            }
        }
        else if(mState == 0)
        {
            // Once idle, alpha moves toward 1 while not done and toward 0 when done, so disappear,
            // or the end of a glide, fades the fork out.
            if(!mDone && mAlpha < 1)
                {
                mAlpha = Utilities.constrict(mAlpha, timeDelta, 0, 1);
            }
            else if(mDone && mAlpha > 0)
            {
                mAlpha = Utilities.constrict(mAlpha, -timeDelta, 0, 1);
            }
        }
    }

    public final void render(Batch batch)
    {
        // mAlpha is passed as the alpha multiplier, so at 0 the fork is drawn fully transparent.
        draw(batch, mAlpha);
    }
}
