package com.welnetec.archielesson.view.homepage;

import android.content.Context;
import android.media.MediaPlayer;

import com.welnetec.archielesson.util.SoundUtil;

/** 
 * 
 * This is a music player that uses the singleton pattern.
 * 
 * You MUST make sure to call "cleanup()" the application exits or the homepage is exited by any means
 */

public class HomepageMusic 
{
	//Media player
    private static MediaPlayer _homePageMusicMP=null;
	//Path of the music resource
	private static String MUSIC_PATH;
	//Context from Activity
    private static Context myContext;
    //Singleton instance
	private static HomepageMusic instance=null;
	
	
    /**
     * The constructor reads myContext, so it only works after getInstance has set it. Called
     * directly with no context set, it throws a NullPointerException.
     */
    public HomepageMusic()
    {
 	    //Create path
	   	MUSIC_PATH = "android.resource://" + myContext.getPackageName() + "/raw/music";
	    	
    }
    
    //This method should be called first before any other calls are made.  The context parameter is very important
    public static HomepageMusic getInstance(Context currentContext)
    {
    	// The context is only captured on the first call. Later arguments are ignored until
    	// cleanup() clears the instance.
    	if(instance==null)
    	{
    		//Set context
    		myContext = currentContext;
    		//Create
    		instance  = new HomepageMusic();
    		// MUSIC_PATH is set by the constructor, so the player can only be built after
    		// construction.
    		initMusic(currentContext);
    	}
    	return(instance);
    }
    //Create music
    public static void initMusic(Context currentContext)
    {
    	_homePageMusicMP = SoundUtil.getMusicPlayer(currentContext, MUSIC_PATH);
    }
    //Start music
    public void startMusic()
    {
    	if(homepageProgressUtil.getSoundEnabled())
    	{
    		if(_homePageMusicMP!=null && !_homePageMusicMP.isPlaying())
        	{
        		_homePageMusicMP.start();
        		_homePageMusicMP.setLooping(true);
        	}
        	else if(_homePageMusicMP==null)
        	{
        		// stopMusic releases and nulls the player, so the next start rebuilds it from the
        		// stored context and then starts the new one.
        		initMusic(myContext);
        		startMusic();
        	}
    	}
    	
    }
    //Stop Music
    public void stopMusic()
    {
    	// A player that exists but is not playing is left allocated here. Only cleanup() releases
    	// it.
    	if(_homePageMusicMP!=null && _homePageMusicMP.isPlaying())
    	{
    		_homePageMusicMP.stop();
	    	_homePageMusicMP.release();
	    	_homePageMusicMP=null;
    	}
    	
    }
    //Fade out music (currently does nothing)
    public void fadeOutMusic()
    {
    }
    //Fade in music (currently does nothing)
    public void fadeInMusic()
    {
    }
    //Call this method when it is time to shut down this singleton class
    public static void cleanup()
    {
    	//Clear context
    	myContext = null;
    	//Release MP
    	if(_homePageMusicMP!=null)
    	{
    		_homePageMusicMP.release();
    		_homePageMusicMP=null;
    	}
    	//Set instance to null
    	instance = null;
    	
    	
    }

}
