package seltedor;

import LPlayerUILib.JImagePanel;

/**
 * SKELETON: to be written for real (issue 6).
 */
public class LCurrentPlayList extends JImagePanel {
    public PlayListActionInterface playAction = null;
    public PlayListItem currentPlayItem = null;
    public PlayListItem selectedItem = null;

    public LCurrentPlayList(String backgroundResource) {
        super(backgroundResource);
    }

    public void loadPlayList() {
    }

    public void addMovie(String path) {
    }

    public void addMovieFromDirectory(String dir) {
    }
}
