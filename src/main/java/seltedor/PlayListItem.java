/*
 * Holds a movie path and the file name taken from it; toString returns that name for list display.
 */
package seltedor;

import java.io.File;

/**
 * 播放列表项
 */
public class PlayListItem {
    public PlayListItem()
    {
        
    }
    public PlayListItem(String mp)
    {
        this.moviePath=mp;
        // File.getName keeps only the last path element, e.g. "/a/b/x.mp4" gives "x.mp4".
        this.movieName=new File(moviePath).getName();
    }
    public String moviePath;
    public String movieName;
    @Override
    public String toString()
    {
        return this.movieName;
    }
    
}
