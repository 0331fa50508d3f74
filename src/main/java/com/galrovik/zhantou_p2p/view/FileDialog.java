/*
 * A browsing dialog that lists subdirectories and JPEG files, starting at ROOT. Tapping a
 * directory lists it, tapping ".." lists the parent, and tapping a file passes its full path to
 * the listener and closes the dialog. searchFiles refills the shared files list, which FileAdapter
 * draws. showDialog builds the dialog, list and adapter on first use, so setPath works only after
 * that.
 */
package com.galrovik.zhantou_p2p.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDialog implements AdapterView.OnItemClickListener {
    /**
     * Name of the synthetic entry that leads to the parent directory.
     */
    private static final String PREDIR = "..";
    /**
     * Browsing starts here and no ".." entry is offered at this path, so the tree cannot be
     * climbed above it.
     */
    private static final String ROOT = "/mnt/sdcard";
    private Context context;
    private ListView list;
    private Dialog dialog;
    private List<MyFile> files;
    private FileAdapter adapter;
    private onFileSelectedListener listener;

    public FileDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // The dialog is built once and reused, so later shows keep the last listed directory.
        if (dialog == null) {
            createDialog();
        }
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Needs createDialog to have run, since searchFiles uses dialog and files.
     */
    public void setPath(String path) {
        searchFiles(path);
    }

    public void setonFileSelectedListener(onFileSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        MyFile file = files.get(position);
        if (file.isDirectory) {
            if (file.name.equals(PREDIR)) {
                // For the ".." entry, path holds the directory being shown, so its parent is the
                // target.
                searchFiles(file.getPathParent());
            } else {
                searchFiles(file.getWholeName());
            }
        } else {
            if (listener != null) {
                listener.onFileSelected(file.getWholeName());
            }
            dialog.dismiss();
        }
    }

    private void createDialog() {
        files = new ArrayList<MyFile>();
        adapter = new FileAdapter();
        list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setView(list);
        dialog = builder.create();
        searchFiles(ROOT);
    }

    private void searchFiles(String path) {
        Logger.d("FileDialog", "searchFiles：" + path);
        // The title always shows the directory currently listed.
        dialog.setTitle(path);
        files.clear();
        if (!path.equals(ROOT)) {
            MyFile f = new MyFile();
            f.isDirectory = true;
            f.path = path;
            f.name = PREDIR;
            files.add(f);
        }
        // listFiles returns null for a path that is not a readable directory, which is treated as
        // an empty listing.
        File[] children = new File(path).listFiles();
        if (children == null) {
            children = new File[0];
        }
        for (int i = 0; i < children.length; i++) {
            String name = children[i].getName();
            boolean isDirectory = children[i].isDirectory();
            // Only all-lowercase or all-uppercase extensions match; a name such as "a.Jpg" is left
            // out. Entries keep listFiles order, which is not sorted.
            if (isDirectory || name.endsWith(".jpg") || name.endsWith(".JPG")
                    || name.endsWith(".jpeg") || name.endsWith(".JPEG")) {
                MyFile f = new MyFile();
                f.isDirectory = isDirectory;
                f.path = children[i].getParent();
                f.name = name;
                files.add(f);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_file, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.image);
            TextView name = (TextView) convertView
                    .findViewById(R.id.text_name);
            MyFile file = files.get(position);
            // Only directories show the icon; files show just their name.
            icon.setVisibility(file.isDirectory ? View.VISIBLE : View.GONE);
            name.setText(file.name);
            return convertView;
        }
    }

    private class MyFile {
        boolean isDirectory;
        String path;
        String name;

        String getWholeName() {
            return path + "/" + name;
        }

        String getPathParent() {
            // Cuts at the last slash, e.g. "/mnt/sdcard/DCIM" gives "/mnt/sdcard".
            int index = path.lastIndexOf("/");
            return path.substring(0, index);
        }
    }

    public interface onFileSelectedListener {
        void onFileSelected(String filePath);
    }
}
