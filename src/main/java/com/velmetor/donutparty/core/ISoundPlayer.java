package com.velmetor.donutparty.core;

/**
 * Lets the core DonutParty framework play sounds and music. 
 */
public interface ISoundPlayer {
    /**
     * Plays the named sound. The overload below also takes a volume.
     */
    void playSound(String key);
    
    void playSound(String key, float volume); 

    void newRandomMusic();

}
