/*
 * Keeps the download history as one shared static list of HistoryItem and mirrors it to
 * playlist.xml in the data folder, with one item element per entry and the four fields as
 * attributes. loadPlayList replaces the list with the file's contents. addHistory changes only
 * memory, so savePlayListWithXML must run for a change to last. findHistory looks up an entry by
 * URL.
 */
package Lvod.PlayList;

import JAppToolKit.JRunHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 下载历史：保存在用户数据目录下的 playlist.xml 中
 */
public class PlayListLoader {

    /**
     * A plain shared ArrayList that load, add, save and find all use directly.
     */
    public static ArrayList<HistoryItem> playLists = new ArrayList<HistoryItem>();

    /**
     * Attribute names in the order in which load and save handle the HistoryItem fields; both
     * methods index this array, so their field order must match it.
     */
    private static final String[] FIELDS = {"downloadUrl", "bufferDir", "bufferSaveName", "localSaveName"};

    public static File getPlayListFile() {
        return new File(JRunHelper.getAppDataDirPath(), "playlist.xml");
    }

    /**
     * Replaces the list with the saved one; with no saved file the list is empty.
     */
    public static void loadPlayList() throws Exception {
        playLists.clear();
        File file = getPlayListFile();
        if (!file.exists()) {
            return;
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        // Finds item elements at any depth in document order, so the list keeps its saved order.
        NodeList items = doc.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element e = (Element) items.item(i);
            HistoryItem hi = new HistoryItem();
            // A missing attribute reads as an empty string, not null, so loaded items never hold
            // null fields.
            hi.downloadUrl = e.getAttribute(FIELDS[0]);
            hi.bufferDir = e.getAttribute(FIELDS[1]);
            hi.bufferSaveName = e.getAttribute(FIELDS[2]);
            hi.localSaveName = e.getAttribute(FIELDS[3]);
            playLists.add(hi);
        }
    }

    /**
     * Writes the whole list; a failure is only logged.
     */
    public static void savePlayListWithXML() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("playlist");
            doc.appendChild(root);
            for (HistoryItem hi : playLists) {
                Element e = doc.createElement("item");
                // A null field is written as an empty string and so loads back as empty, not null.
                String[] values = {hi.downloadUrl, hi.bufferDir, hi.bufferSaveName, hi.localSaveName};
                for (int i = 0; i < FIELDS.length; i++) {
                    e.setAttribute(FIELDS[i], values[i] == null ? "" : values[i]);
                }
                root.appendChild(e);
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // Replaces the file in place; the data folder exists because getPlayListFile gets its
            // path from getAppDataDirPath.
            t.transform(new DOMSource(doc), new StreamResult(getPlayListFile()));
        } catch (Exception ex) {
            Logger.getLogger(PlayListLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends without looking for an entry with the same URL, so duplicates can occur; findHistory
     * then returns the earliest one.
     */
    public static void addHistory(String downloadUrl, String bufferDir, String bufferSaveName, String localSaveName) {
        HistoryItem hi = new HistoryItem();
        hi.downloadUrl = downloadUrl;
        hi.bufferDir = bufferDir;
        hi.bufferSaveName = bufferSaveName;
        hi.localSaveName = localSaveName;
        playLists.add(hi);
    }

    /**
     * The item with this download URL, or null.
     */
    public static HistoryItem findHistory(String downloadUrl) {
        for (HistoryItem hi : playLists) {
            // An exact, case-sensitive match; the first matching item wins.
            if (hi.downloadUrl.equals(downloadUrl)) {
                return hi;
            }
        }
        return null;
    }
}
