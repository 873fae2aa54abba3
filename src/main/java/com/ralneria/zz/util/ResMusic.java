/*
 * Plays one raw audio resource at a time through a single MediaPlayer that each play call
 * replaces. onPause and onResume track a paused state for the screen. If play is called while
 * paused, the new sound starts and is paused at once, to be restarted by onResume. mustResume
 * records whether onResume should restart playback.
 */
package com.ralneria.zz.util;

import android.content.Context;
import android.media.MediaPlayer;

public class ResMusic{
    protected	MediaPlayer mediaPlayer ; 
    /**
     * Set only when onPause actually paused playing audio; stop and onResume clear it.
     */
    private boolean mustResume = false;
    /**
     * True between onPause and onResume; play checks it so that new audio does not keep playing
     * while paused.
     */
    private boolean isOnpause=false;

    public void play(Context context,int rid,boolean isLooping){

        // The previous player is released first, so only one player and its resources are held.
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        try{
            // MediaPlayer.create returns null on failure, and the next line then throws, which is
            // caught. The null check below stops playback in that case.
            mediaPlayer = MediaPlayer.create(context, rid);
            mediaPlayer.setLooping(isLooping);
        }catch(Exception e){
            System.out.println("Error appear when create the music!");
            e.printStackTrace();
        }
        if(mediaPlayer==null) return;
        mediaPlayer.start();
        // The player has just started, so onPause sees it playing and sets mustResume; the later
        // onResume restarts it.
        if(isOnpause){
            System.out.println("Had onpause, pause the music!");
            this.onPause();
        }
    }

    /**
     * Only valid after play has created a player, because mediaPlayer is null before that and
     * after dispose.
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    /**
     * With shouldRelease, the player disposes itself on completion. A later setCompletionListener
     * call replaces that handler.
     */
    public void play(Context context,int rid,boolean isLooping,boolean shouldRelease){

        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        try{
            mediaPlayer = MediaPlayer.create(context, rid);
            if(shouldRelease){
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        dispose();
                    }
                });
            }
            mediaPlayer.setLooping(isLooping);
        }catch(Exception e){
            System.out.println("Error appear when create the music!");
            e.printStackTrace();
        }
        if(mediaPlayer==null) return;
        mediaPlayer.start();
        if(isOnpause){
            System.out.println("Had onpause, pause the music!");
            this.onPause();
        }

    }

    /**
     * Clearing mustResume stops onResume from calling start on a stopped player.
     */
    public void stop(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying())
            mediaPlayer.stop();
        synchronized(this){
            mustResume = false;
        }
    }

    /**
     * Unlike onPause, this does not set mustResume, so onResume will not restart audio paused
     * here.
     */
    public void pause(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }
    public void setLooping(boolean isLooping){
        mediaPlayer.setLooping(isLooping);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying(){
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }
    public void onPause(){
        isOnpause=true;
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            mustResume = true;
        }
    }
    /**
     * Restarts the player only if onPause was the call that paused it.
     */
    public void onResume(){
        isOnpause=false;
        if(mediaPlayer!=null&&mustResume){
            mediaPlayer.start();
            mustResume = false;
        }

    }

    /**
     * After this, isPlaying returns false and stop, pause and onResume do nothing, until play
     * creates a new player.
     */
    public void dispose(){
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

}
