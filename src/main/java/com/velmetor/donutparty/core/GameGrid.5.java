package com.velmetor.donutparty.core;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import java.util.HashMap;

public class GameGrid
{
    public boolean Locked;
    
	private DonutParty mGame;
	private IGameplayContainer mContainer;
	private ISoundPlayer mSoundPlayer;
	private GridObject [] mGrid;
	
	private int mWidth;//width in grid units
	private int mGridLen;//full size of grid
	private int [] mSprinkleTiles;//sprinkle level per tile, 0 = none
	private int mNumGlowingGridObjects;
	
	private HashMap<Integer, Boolean> mLastChangedPositions;
	
	private boolean [] mRowClickPlayed;
	private boolean [] mColClickPlayed;

	private int [] mLowestMatchByCol;//lowest changed index in each column
	
	private float [] mGridDamageTimers;
	private int [] mPendingDamageTypes;
	private int mNumPendingDamageTypes;
	
	private boolean mTrackLastClearedPieces;       //if true, then keep track of which pieces got cleared in mLastClearedPieces
	private boolean mLastClearedPiecesMapDirty;
	private int [] mLastClearedPieces;             //65 counters of cleared pieces

	private float mVortexPiecePosX;
	private float mVortexPiecePosY;
	private float mVortexPieceDPosX;
	private float mVortexPieceDPosY;
	private float mVortexPieceTime;
	private float mVortexPieceScale;
	private float mVortexPieceDScale;
	private float mVortexPieceAlpha;
	private float mVortexPieceDAlpha;
	private float mVortexPieceAngle;
	private float mVortexPieceDAngle;
	private float mVortexPieceTimeThresh1;
	private float mVortexPieceTimeThresh2;
	private String mVortexPieceTextureKey;
	private Sprite mVortexSprite;
	
	public long doDamage(int pos, boolean trackTime, float timeVal)
    {
        long score = 0;
        
        int x = pos % mWidth;
        
        // Flag 8 marks a frozen piece and is tested before powder (0x10) and the apple type, so a
        // tile that carries more than one of these takes only the freeze damage on this hit.
        if((mGrid[pos].getFlags() & 8) != 0)//frozen piece
        {
            int lvl = mGrid[pos].FreezeLevel + 1;
            
            // FreezeLevel goes up one per hit; the hit that would take it to 4 breaks the ice,
            // clears flag 8 and resets the level to 0. Three hits score 10 each and the fourth
            // scores 40.
            if(lvl > 3)//break freeze completely, score super bonus!
            {
                score += 40;
                lvl = 0;
                mGrid[pos].FreezeLevel = lvl;
                
                mGrid[pos].setFlags(mGrid[pos].getFlags() & (~8));
                // A timer of -1 means no damage is pending on this tile. Only the first hit moves
                // it to 0 and bumps mNumPendingDamageTypes, so several hits before the timers are
                // handled count the tile once.
                if(mGridDamageTimers[pos] == -1)
                {
                    mNumPendingDamageTypes++;
                    mGridDamageTimers[pos] = 0;
                }
                // When trackTime is set, the delay is added, so repeated hits on a pending tile
                // stack their times.
                if(trackTime)
                {
                    mGridDamageTimers[pos] += timeVal;
                }
                
                // The last hit wins for the pending damage type: 3 for broken ice, 2 for one ice
                // level, 1 for powder, 4 for apple.
                mPendingDamageTypes[pos] = 3;
            }
            else//break freeze another level, score bonus
            {
                score += 10;
                mGrid[pos].FreezeLevel = lvl;
                
                if(mGridDamageTimers[pos] == -1)
                {
                    mNumPendingDamageTypes++;
                    mGridDamageTimers[pos] = 0;
                }
                if(trackTime)
                {
                    mGridDamageTimers[pos] += timeVal;
                }
                
                mPendingDamageTypes[pos] = 2;
            }
            
            mLastChangedPositions.put(pos, true);
            
            //mark the run of type 1 pieces below this one
            for(int i=pos + mWidth;i<mGridLen && mGrid[i].Type == 1;i+=mWidth)
            {
                mGrid[i].ClearType = 1;
                mLastChangedPositions.put(i, true);
                
                if(mLowestMatchByCol[x] < i)
                {
                    mLowestMatchByCol[x] = i;
                }
            }
            
            // Indices grow downward, so "lowest" means the largest index touched in this column.
            // It only ever increases here.
            if(mLowestMatchByCol[x] < pos)
            {
                mLowestMatchByCol[x] = pos;
            }
        }
        else if((mGrid[pos].getFlags() & 0x10) != 0)//powdered piece
        {
            // Powder takes one hit: the flag is cleared and 5 is scored, with no level count.
            mGrid[pos].setFlags(mGrid[pos].getFlags() & (~0x10));
            if(mGridDamageTimers[pos] == -1)
            {
                mNumPendingDamageTypes++;
                mGridDamageTimers[pos] = 0;
            }
            if(trackTime)
            {
                mGridDamageTimers[pos] += timeVal;
            }
            
            mPendingDamageTypes[pos] = 1;
            mLastChangedPositions.put(pos, true);
            
            if(mLowestMatchByCol[x] < pos)
            {
                mLowestMatchByCol[x] = pos;
            }
            
            score += 5;
        }
        else if(mGrid[pos].Type == 12)//apple
        {
            // AppleLevel works like FreezeLevel. Hits 1 to 3 score 15 each and the fourth scores
            // 60 and breaks the apple.
            int lvl = mGrid[pos].AppleLevel + 1;
            
            if(lvl > 3)//break apple completely, score super bonus!
            {
                score += 60;
                lvl = 0;
                mGrid[pos].AppleLevel = lvl;
                
                // Clears flag 2 and sets flag 1, which swap() requires on both pieces, so the
                // former apple becomes a movable type 1 piece and is marked for clearing.
                mGrid[pos].setFlags((mGrid[pos].getFlags() & (~2)) | 1);
                
                mGrid[pos].Type = 1;
                
                if(mGridDamageTimers[pos] == -1)
                {
                    mNumPendingDamageTypes++;
                    mGridDamageTimers[pos] = 0;
                }
                if(trackTime)
                {
                    mGridDamageTimers[pos] += timeVal;
                }
                
                mPendingDamageTypes[pos] = 4;
                markPieceForClear(pos);
                
                // This recomputes the same value as x above.
                int xx = pos % mWidth;
                if(mLowestMatchByCol[xx] < pos)
                {
                    mLowestMatchByCol[xx] = pos;
                }
            }
            else//break apple another level, score bonus
            {
                score += 15;
                mGrid[pos].AppleLevel = lvl;
                
                if(mGridDamageTimers[pos] == -1)
                {
                    mNumPendingDamageTypes++;
                    mGridDamageTimers[pos] = 0;
                }
                if(trackTime)
                {
                    mGridDamageTimers[pos] += timeVal;
                }
                
                mPendingDamageTypes[pos] = 4;
            }
        }
        
        // Splashed is set even when no branch matched, so any tile passed in is marked.
        mGrid[pos].Splashed = true;
        return score;
    }
	
	/**
	 * This only scores the sprinkle level and leaves mSprinkleTiles unchanged. Level 0 or below
	 * scores 0, levels 1 and 2 score 5, and level 3 or higher scores 15.
	 */
	public long doSprinklesDamage(int pos)
    {
        long score = 0;
        if(mSprinkleTiles[pos] > 0)
        {
            if(mSprinkleTiles[pos] > 2)
            {
                score += 15;
            }
            else
            {
                score += 5;
            }
        }
        return score;
    }
	
	/**
	 * Damages the four orthogonal neighbours of pos. Types 0 and 2 never splash, and for them the
	 * center is not marked as Splashed.
	 */
	public long splashDamage(int pos, boolean trackTime, float timeVal)
    {
        long score = 0;
	    
        if(mGrid[pos].Type != 0 && mGrid[pos].Type != 2)
        {
            int x = pos % mWidth;
            
            // The column checks stop wraparound. For example, with mWidth 8, pos 8 is column 0, so
            // pos - 1 (7) is the end of the previous row and is skipped.
            if(x > 0)
            {
                score += doDamage(pos - 1, trackTime, timeVal);
            }
            
            if(x < mWidth - 1)
            {
                score += doDamage(pos + 1, trackTime, timeVal);
            }
            
            // The row checks keep pos - mWidth and pos + mWidth inside 0..mGridLen-1.
            if(pos - mWidth >= 0)
            {
                score += doDamage(pos - mWidth, trackTime, timeVal);
            }
            
            if(pos + mWidth < mGridLen)
            {
                score += doDamage(pos + mWidth, trackTime, timeVal);
            }
            
            mGrid[pos].Splashed = true;
        }
        
        return score;
    }
	
    /**
     * This does nothing unless tracking is on and something has marked the counters dirty, so
     * calling it every turn costs little. The 65 counters match the size noted on
     * mLastClearedPieces.
     */
    public final void clearLastClearedPiecesMap()
    {
        if(mTrackLastClearedPieces && mLastClearedPiecesMapDirty)
        {
            for(int i=0;i<65;i++)
            {
                mLastClearedPieces[i] = 0;
            }
            mLastClearedPiecesMapDirty = false;
        }
    }
    
    public void setTrackLastClearedPieces(boolean val)
    {
        mTrackLastClearedPieces = val;
    }
    
    public float getTextureScaleForObject(GridObject obj)
    {
        float val = 1.0f;
        
        // Types 3 to 9 are the donut types, which the texture keys below bear out, and they draw
        // 17.5% larger. Type 11 draws larger only while its letter is active.
        if(obj.Type >= 3 && obj.Type <= 9)
        {
            val = 1.175f;
        }
        else if(obj.Type == 11)
        {
            if(obj.isLetterActive()){
                val = 1.1f;
            } else {
                val = 1.0f;
            }
        }
        
        return val;
    }
    
	public String getTextureKeyForObject(GridObject obj)
    {
        int type = obj.Type;
        int flavor = obj.getFlavor();
        
        // Powder (flag 0x10) is passed through, and the apple level is read only for type 12.
        // Other types always get 0.
        boolean isPowder = (obj.getFlags() & 0x10) != 0 ? true : false;
        
        int appleLvl = 0;
        if(obj.Type == 12) appleLvl = obj.AppleLevel;
        
        return getTextureKeyForObjectParams(type, flavor, isPowder, appleLvl);
    }
	
	public String getTextureKeyForObjectParams(int type, int flavor, boolean isPowder, int appleLvl)
	{
	    String texKey = null;
        
        switch(type)
        {
        case 2:
            
            texKey = "obstacles/obstacle_box.png";
            
            break;
                
        case 3:
            
            //flavor picks stripe or bomb, powder wins over both
            texKey = "donuts/donut_orange.png";
            
            if(flavor == 1) texKey = "donuts/donut_orange_stripeh.png";
            if(flavor == 2) texKey = "donuts/donut_orange_stripev.png";
            if(flavor == 3) texKey = "donuts/donut_orange_bomb.png";
            if(isPowder) texKey = "donuts/donut_orange_powder.png";
            
            break;
            
        case 4:
            
            texKey = "donuts/donut_purple.png";
            
            if(flavor == 1) texKey = "donuts/donut_purple_stripeh.png";
            if(flavor == 2) texKey = "donuts/donut_purple_stripev.png";
            if(flavor == 3) texKey = "donuts/donut_purple_bomb.png";
            if(isPowder) texKey = "donuts/donut_purple_powder.png";
            
            break;
        case 5:
            
            texKey = "donuts/donut_pink.png";
            
            if(flavor == 1) texKey = "donuts/donut_pink_stripeh.png";
            if(flavor == 2) texKey = "donuts/donut_pink_stripev.png";
            if(flavor == 3) texKey = "donuts/donut_pink_bomb.png";
            if(isPowder) texKey = "donuts/donut_pink_powder.png";
            
            break;
        case 6:
            
            texKey = "donuts/donut_yellow.png";
            
            if(flavor == 1) texKey = "donuts/donut_yellow_stripeh.png";
            if(flavor == 2) texKey = "donuts/donut_yellow_stripev.png";
            if(flavor == 3) texKey = "donuts/donut_yellow_bomb.png";
            if(isPowder) texKey = "donuts/donut_yellow_powder.png";
            
            break;
        case 7:
            
            texKey = "donuts/donut_blue.png";
            
            if(flavor == 1) texKey = "donuts/donut_blue_stripeh.png";
            if(flavor == 2) texKey = "donuts/donut_blue_stripev.png";
            if(flavor == 3) texKey = "donuts/donut_blue_bomb.png";
            if(isPowder) texKey = "donuts/donut_blue_powder.png";
            
            break;
        case 8:
            
            texKey = "donuts/donut_green.png";
            
            if(flavor == 1) texKey = "donuts/donut_green_stripeh.png";
            if(flavor == 2) texKey = "donuts/donut_green_stripev.png";
            if(flavor == 3) texKey = "donuts/donut_green_bomb.png";
            if(isPowder) texKey = "donuts/donut_green_powder.png";
            
            break;
        case 9:
            //super donut
            if(isPowder) texKey = "donuts/donut_super_powder.png";
            else texKey = "donuts/donut_super.png";    
            
            break;
        case 12:
            
            // Apple levels 0 and 1 both use apple1. Levels above 3 also fall back to apple1.
            texKey = "obstacles/apple1.png";
            
            if(appleLvl == 2)
            {
                texKey = "obstacles/apple2.png";
            }
            else if(appleLvl == 3)
            {
                texKey = "obstacles/apple3.png";
            }
            
            break;
        default:
            break;
        }
	    
	    // Unlisted types, including 0, 1, 10 and 11, return null, so callers must handle a missing
	    // texture.
	    return texKey;
	}
	
    public String getOverlayTextureKeyForObject(GridObject obj)
    {
        String texKey = null;
        
        // Type 10 never gets an overlay. Type 0 can only show the shelf (flag 0x80), and other
        // types only show ice. A frozen piece at level 0 has no overlay.
        if(obj.Type != 10)
        {
            if(obj.Type == 0)
            {
                if((obj.getFlags() & 0x80) != 0)
                {
                    texKey = "obstacles/obstacle_shelf.png";
                }
            }
            else
            {
                if((obj.getFlags() & 8) != 0)
                {
                    switch(obj.FreezeLevel)
                    {
                    case 0:
                        break;
                    case 1:
                        texKey = "obstacles/obstacle_ice1.png";
                        break;
                    case 2:
                        texKey = "obstacles/obstacle_ice2.png";
                        break;
                    case 3:
                        texKey = "obstacles/obstacle_ice3.png";
                        break;
                    default:
                        // FreezeLevel outside 0 to 3 throws. doDamage resets the level to 0 before
                        // it could reach 4.
                        throw new RuntimeException("bad freeze level");
                    }
                }
            }
        }
        
        return texKey;
    }
	
	public final void startVortex(int gridIndex, float dScaleTo, float timeThresh1, float timeThresh2)
	{
	    // An out-of-range index is ignored silently, and the previous vortex state is left as it
	    // was.
	    if(gridIndex < 0 || gridIndex >= mGridLen)
	    {
	        return;
	    }
	    
	    //set up and position vortex sprite
	    mVortexPieceTextureKey = mGrid[gridIndex].getObjectTextureKey();
	    mVortexPiecePosX = mGrid[gridIndex].ScreenLockPos.x;
	    mVortexPiecePosY = mGrid[gridIndex].ScreenLockPos.y;
	    
	    // Velocities are per unit of time and are derived so that after timeThresh1 the piece has
	    // moved from its locked position to the world center, one grid cell higher in Y.
	    // timeThresh1 must be non-zero.
	    mVortexPieceDPosX = -mVortexPiecePosX / timeThresh1 + mContainer.getWorldWidth() / 2.0f;
	    mVortexPieceDPosY = -mVortexPiecePosY / timeThresh1 + mContainer.getWorldHeight() / 2.0f + PlayScreen.sGridPixelDimension;
	    
	    mVortexPieceTime = 0.0f;
	    
	    // 1.5 * 2.5 = 3.75 alpha units per unit of time; 90 * 2 = 180 degrees per unit of time.
	    mVortexPieceDAlpha = 1.5f * 2.5f;
	    
	    mVortexPieceAngle = 0.0f;
	    mVortexPieceDAngle = 90.0f * 2.0f;
	    
	    mVortexPieceDScale = dScaleTo / timeThresh1;
	    
	    mVortexPieceScale = 1.0f;
	    mVortexPieceAlpha = 1.0f;
	    
	    mVortexPieceTimeThresh1 = timeThresh1;
	    mVortexPieceTimeThresh2 = timeThresh2;
	    
	    mVortexSprite.setRegion(mGame.getTexture(mVortexPieceTextureKey));
	    mVortexSprite.setOriginCenter();
	}
	
    public final void swap(int index1, int index2, float moveTime, boolean optionalPieceAnimation)
    {
        int flags1 = mGrid[index1].getFlags();
        int flags2 = mGrid[index2].getFlags();
        
        int type1 = mGrid[index1].Type;
        int type2 = mGrid[index2].Type;
        
        // Both pieces need flag 1 unless either one is type 10, and neither may be frozen (flag
        // 8). Swapping an index with itself is a no-op.
        if(index1 != index2 && (((flags1 & flags2 & 1) != 0) || type1 == 10 || type2 == 10) && (flags1 & 8) == 0 && (flags2 & 8) == 0)//must be movable and not frozen
        {
            //swap them
            GridObject tmp = mGrid[index1];
            mGrid[index1] = mGrid[index2];
            mGrid[index2] = tmp;
    
            //swap positions
            Vector2 tmpVec = mGrid[index1].ScreenLockPos;
            mGrid[index1].ScreenLockPos = mGrid[index2].ScreenLockPos;
            mGrid[index2].ScreenLockPos = tmpVec;
            
            //it shouldn't matter because they will soon move into place
            mGrid[index1].setPosition(mGrid[index2].ScreenLockPos.x, mGrid[index2].ScreenLockPos.y);
            mGrid[index2].setPosition(mGrid[index1].ScreenLockPos.x, mGrid[index1].ScreenLockPos.y);
    
            //actually, we must still trigger a move
            mGrid[index1].move(index1 / mWidth, index1 % mWidth, mGrid[index1].ScreenLockPos, moveTime, optionalPieceAnimation);
            mGrid[index2].move(index2 / mWidth, index2 % mWidth, mGrid[index2].ScreenLockPos, moveTime, optionalPieceAnimation);
    
            mLastChangedPositions.put(Integer.valueOf(index1), true);
            mLastChangedPositions.put(Integer.valueOf(index2), true);
        }
    }
    
	public final void glowDone()
	{
	    mNumGlowingGridObjects--;
	    // Clamped so extra glowDone calls cannot drive the count negative.
	    if(mNumGlowingGridObjects < 0) mNumGlowingGridObjects = 0;
	}
	
	public final void moveStarted()
	{
	    // Each move start increments the count and locks the grid. The unlock is not done here.
	    mMovingCount++;
	    Locked = true;
	}
	
	public final void pieceLanded(int row, int col)
	{
	    // The landing sound plays once per row until mRowClickPlayed is reset. The column is
	    // marked only when the sound plays.
	    if(!mRowClickPlayed[row])
	    {
	        mSoundPlayer.playSound("sfx/shift.ogg");
	        mRowClickPlayed[row] = true;
	        mColClickPlayed[col] = true;
	    }
	}
	
	private int mMovingCount;
}
