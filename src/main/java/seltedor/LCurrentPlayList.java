/*
 * Swing panel showing a list of PlayListItem over a background image, held in a DefaultListModel
 * and mirrored line by line to a file in the app data directory. The list is drawn transparent so
 * the image shows through, and only the selected row is painted. Clicks are mapped to rows by
 * hand: one click selects, two call playItem, which records currentPlayItem and passes the item's
 * path to playAction. playNeighbour steps from that current item. loadPlayList rebuilds the model
 * from the file, and every add saves the whole model back.
 */
package seltedor;

import JAppToolKit.JDataHelper;
import JAppToolKit.JRunHelper;

import LPlayerUILib.JImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * 播放列表：单击选中，双击播放；列表保存在用户数据目录下的 playfiles.txt 中，每行一个路径
 */
public class LCurrentPlayList extends JImagePanel {

    /**
     * Called with the item and its path each time an item is played; while it is null, playing
     * only moves the selection and currentPlayItem.
     */
    public PlayListActionInterface playAction = null;
    /**
     * The item last played; playNeighbour counts from it.
     */
    public PlayListItem currentPlayItem = null;
    /**
     * Kept equal to the list's selection by the selection listener.
     */
    public PlayListItem selectedItem = null;
    private DefaultListModel<PlayListItem> listModel = new DefaultListModel<PlayListItem>();
    private JList<PlayListItem> lstMovies = new JList<PlayListItem>(listModel);

    public LCurrentPlayList(String backgroundResource) {
        super(backgroundResource);
        setLayout(new BorderLayout());
        lstMovies.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // 列表透明，背景图从下面透出来；只有选中的行画底色
        lstMovies.setOpaque(false);
        lstMovies.setForeground(new Color(255, 255, 255));
        lstMovies.setSelectionBackground(new Color(53, 138, 203));
        lstMovies.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Opaque only when selected, so unselected cells let the background through and
                // only the selected row shows the selection colour.
                setOpaque(isSelected);
                return this;
            }
        });
        lstMovies.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lstMoviesValueChanged(evt);
            }
        });
        lstMovies.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lstMoviesMouseClicked(evt);
            }
        });
        JScrollPane spMovies = new JScrollPane(lstMovies);
        // Both the scroll pane and its viewport are made non-opaque; either one painted opaque
        // would hide the background image.
        spMovies.setOpaque(false);
        spMovies.getViewport().setOpaque(false);
        spMovies.setBorder(null);
        add(spMovies, BorderLayout.CENTER);
    }

    private void lstMoviesValueChanged(javax.swing.event.ListSelectionEvent evt) {
        selectedItem = lstMovies.getSelectedValue();
    }

    /**
     * A click on an item selects it, a double click plays it; clicks below the last item do
     * nothing.
     */
    private void lstMoviesMouseClicked(MouseEvent evt) {
        // locationToIndex returns the nearest row even for a point below the last one, so the cell
        // bounds are checked as well. Example: with three rows, a click under the third maps to
        // index 2 but falls outside its bounds and is ignored.
        int index = lstMovies.locationToIndex(evt.getPoint());
        Rectangle cell = index < 0 ? null : lstMovies.getCellBounds(index, index);
        if (cell == null || !cell.contains(evt.getPoint())) {
            return;
        }
        lstMovies.setSelectedIndex(index);
        // The first click of a double click has already selected the row; the second one plays it.
        if (evt.getClickCount() == 2) {
            playItem(listModel.get(index));
        }
    }

    private void playItem(PlayListItem item) {
        // true scrolls the item into view, so a row chosen by playNeighbour becomes visible.
        lstMovies.setSelectedValue(item, true);
        currentPlayItem = item;
        if (playAction != null) {
            playAction.runAction(item, item.moviePath);
        }
    }

    /**
     * Plays the item step places from the current one (-1 previous, 1 next); nothing happens at
     * either end or with no current item.
     */
    public void playNeighbour(int step) {
        // indexOf gives -1 when the item is not found, so the null check is needed. Example: items
        // 0 to 2 with the current item at 2 and step 1 give 3, which is out of range, so nothing
        // plays.
        int index = listModel.indexOf(currentPlayItem) + step;
        if (currentPlayItem != null && index >= 0 && index < listModel.size()) {
            playItem(listModel.get(index));
        }
    }

    private static File getPlayListFile() {
        return new File(JRunHelper.getAppDataDirPath(), "playfiles.txt");
    }

    /**
     * 读取保存的播放列表
     */
    public void loadPlayList() {
        // Cleared first, so a missing file leaves an empty list. Lines are read as UTF-8 and blank
        // lines are skipped. A read error is only logged.
        listModel.clear();
        File file = getPlayListFile();
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    listModel.addElement(new PlayListItem(line));
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(LCurrentPlayList.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void savePlayList() {
        // The whole model is rewritten each time, one path per line in list order.
        ArrayList<String> lines = new ArrayList<String>();
        for (int i = 0; i < listModel.size(); i++) {
            lines.add(listModel.get(i).moviePath);
        }
        try {
            JDataHelper.writeAllLines(getPlayListFile().getAbsolutePath(), lines);
        } catch (IOException ex) {
            Logger.getLogger(LCurrentPlayList.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * 添加一个文件
     */
    public void addMovie(String path) {
        listModel.addElement(new PlayListItem(path));
        savePlayList();
    }

    /**
     * 添加目录下的所有文件，按文件名排序
     */
    public void addMovieFromDirectory(String dir) {
        // Only plain files are taken, not subfolders; listFiles returns null when dir is not a
        // readable directory, which is handled below.
        File[] files = new File(dir).listFiles(new FileFilter() {
            public boolean accept(File f) {
                return f.isFile();
            }
        });
        if (files == null) {
            return;
        }
        // File sorts by pathname, which within one folder means by file name.
        Arrays.sort(files);
        // Paths already in the list are not checked for, so adding the same folder twice lists its
        // files twice.
        for (File f : files) {
            listModel.addElement(new PlayListItem(f.getAbsolutePath()));
        }
        savePlayList();
    }
}
