/*
 * The activity builds its views in code, reads root, limit, title and colour from the launching
 * intent, then lists one folder at a time. rows and the adapter's names are filled together, so a
 * clicked position indexes both, and every tick or folder change rebuilds both. The chosen path or
 * paths go back in the result intent under FILE_PATH_LIST_REQUEST with result code
 * BACK_WITH_SELECTIONS, and the activity finishes.
 */
package com.galrero.pbmobile.utils.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a folder below the root path: a folder row opens it, ".." goes back up (not above the
 * root), a file row returns that file. With a limit above one, files are ticked and the title row
 * returns the ticked paths, joined with ';'.
 */
public class PbFileSelectorActivity extends Activity {

    /**
     * Upper bound of navigation; the filesystem root when no root path is given.
     */
    private File root;
    /**
     * Folder currently listed, updated by showFolder and rebuilt after each tick.
     */
    private File current;
    private int maxSelect;
    /**
     * Absolute paths ticked in multi-select mode, in tick order, kept across folder changes.
     */
    private final List<String> selected = new ArrayList<>();
    /**
     * Files behind the list rows, index for index with the adapter's names, including the parent
     * row when shown.
     */
    private final List<File> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView titleView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        root = new File(TextUtils.isEmpty(intent.getStringExtra(PbFileSelectorSettings.KEY_ROOT_PATH))
                ? "/" : intent.getStringExtra(PbFileSelectorSettings.KEY_ROOT_PATH));
        current = root;
        // A missing, zero or negative limit becomes 1, which is single-select mode.
        maxSelect = Math.max(1, intent.getIntExtra(PbFileSelectorSettings.KEY_MAX_SELECT, 1));
        title = intent.getStringExtra(PbFileSelectorSettings.KEY_TITLE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setPadding(24, 24, 24, 24);
        titleView.setTextSize(18);
        String color = intent.getStringExtra(PbFileSelectorSettings.KEY_THEME_COLOR);
        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor throws IllegalArgumentException for a colour string it does not
            // recognise.
            titleView.setBackgroundColor(Color.parseColor(color));
            titleView.setTextColor(Color.WHITE);
        }
        titleView.setOnClickListener(v -> {
            // With nothing ticked, tapping the title does nothing; in single-select mode nothing
            // is ever ticked, so the title never returns a result.
            if (!selected.isEmpty()) {
                finishWith(TextUtils.join(";", selected));
            }
        });
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClicked(position));
        layout.addView(titleView);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        showFolder(current);
    }

    private void showFolder(File folder) {
        current = folder;
        rows.clear();
        List<String> names = new ArrayList<>();
        // No parent row at the root, so the user cannot climb above it; with root /data and folder
        // /data/a, the first row is .. leading back to /data.
        if (!folder.equals(root) && folder.getParentFile() != null) {
            rows.add(folder.getParentFile());
            names.add("..");
        }
        // listFiles gives null for an unreadable folder, which then shows only its parent row.
        File[] files = folder.listFiles();
        if (files != null) {
            // Sorting by path keeps the row order the same between rebuilds, so positions stay
            // matched after each tick.
            Arrays.sort(files);
            for (File file : files) {
                rows.add(file);
                String mark = selected.contains(file.getAbsolutePath()) ? "✓ " : "";
                names.add(mark + file.getName() + (file.isDirectory() ? "/" : ""));
            }
        }
        // With a limit of 3 and two files ticked, the title ends with (2/3).
        titleView.setText((TextUtils.isEmpty(title) ? "" : title + "  ") + folder.getAbsolutePath()
                + (selected.isEmpty() ? "" : "  (" + selected.size() + "/" + maxSelect + ")"));
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    private void onRowClicked(int position) {
        File file = rows.get(position);
        // Folders open even in multi-select mode; only files can be picked or ticked.
        if (file.isDirectory()) {
            showFolder(file);
            return;
        }
        if (maxSelect <= 1) {
            finishWith(file.getAbsolutePath());
            return;
        }
        String path = file.getAbsolutePath();
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxSelect) {
            selected.add(path);
        }
        // Rebuilding the current folder refreshes the tick marks and the count in the title.
        showFolder(current);
    }

    /**
     * paths is one absolute path or several joined with ';'.
     */
    private void finishWith(String paths) {
        Intent data = new Intent();
        data.putExtra(PbFileSelectorSettings.FILE_PATH_LIST_REQUEST, paths);
        setResult(PbFileSelectorSettings.BACK_WITH_SELECTIONS, data);
        finish();
    }
}
