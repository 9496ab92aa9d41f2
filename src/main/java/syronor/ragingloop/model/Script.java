/*
 * Reads script text as Shift_JIS lines, either from the app's assets under script/ or from an
 * absolute file path, and remembers a short name for the loaded script in path. Callers pass the
 * returned lines to parceData, which copies them and records each line starting with "#L(" as a
 * label at its line index. Each parceData call clears the parsed collections and rebuilds them.
 */
package syronor.ragingloop.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;

import syronor.ragingloop.NLog;

public class Script {

    ArrayList<String> parcedData = new ArrayList<String>();
    /**
     * Maps a label name to its line index; a repeated name keeps its last index, while labelIndex
     * and labelTitle keep every occurrence in file order.
     */
    TreeMap<String, Integer> labelList = new TreeMap<String, Integer>();
    ArrayList<Integer> labelIndex = new ArrayList<Integer>();
    ArrayList<String> labelTitle = new ArrayList<String>();


    private Context context;
    private String path = "";

    public Script(Context context) {
        this.context = context;
    }


    public void parceData(ArrayList<String> list) {

        parcedData.clear();
        labelList.clear();
        labelIndex.clear();
        labelTitle.clear();

        for (int i = 0; i < list.size(); ++i) {
            String text = list.get(i);
            if (text.startsWith("#L(")) {
                parcedData.add(text);

                // Dropping the '#' and taking the text between the first "(" and first ")" turns
                // "#L(start)" into "start"; a label line without ")" makes substring throw.
                text = text.substring(1);
                String label = text.substring(text.indexOf("(") + 1, text.indexOf(")"));
                labelList.put(label, i);
                labelIndex.add(i);
                labelTitle.add(label);
            } else {
                parcedData.add(text);
            }
        }
    }

    public ArrayList<String> openFileAbsolutePath(String fileName) {
        String[] filePath = fileName.split("/");
        // Keeps the file name up to its first dot, so "/data/ep1.v2.txt" sets path to "ep1".
        String[] name = filePath[filePath.length-1].split("\\.");
        path = name[0];

        InputStream inputStream = null;
        ArrayList<String> list = new ArrayList<String>();

        try {
            File file = new File(fileName);
            inputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "SJIS"));
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
            reader.close();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                NLog.printStackTrace(e);
            }
        }
        return list;
    }

    public ArrayList<String> openFile(String path) {
        this.path = path;
        InputStream inputStream = null;
        ArrayList<String> list = new ArrayList<String>();

        try {
            // The name has no extension, so "ep1" opens script/ep1.txt in the assets.
            inputStream = context.getAssets().open("script/" + path + ".txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "SJIS"));
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
            reader.close();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                NLog.printStackTrace(e);
            }
        }
        return list;
    }

    /**
     * Empty until a file has been opened.
     */
    public String getPath() {
        return path;
    }


}
