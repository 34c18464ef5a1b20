// Stand-in for PictureSelector 2.x's gallery (not served): lists the image or video files under the System property
// picture.dir (default: DCIM and Pictures, or DCIM and Movies, on external storage) to check and return; a test can
// set the files picked instead (setTestPicks), and the screen then answers at once.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    static final String EXTRA_SELECTION_MODE = "selectionMode";
    static final String EXTRA_CROP = "enableCrop";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_GIF = "isGif";
    static final String EXTRA_SELECTION = "selectionMedia";

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "webp", "bmp");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");

    private static volatile List<String> testPicks;

    private int mimeType;
    private int maxSelectNum;
    private int selectionMode;
    private boolean crop;
    private boolean compress;
    private boolean gif;
    private final Map<String, LocalMedia> preselected = new LinkedHashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final List<String> checked = new ArrayList<>();

    /** Test control: the files a person picks in the next galleries (null: the gallery waits for a person again). */
    public static void setTestPicks(List<String> picks) {
        testPicks = picks == null ? null : new ArrayList<>(picks);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        mimeType = intent.getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofImage());
        maxSelectNum = intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        selectionMode = intent.getIntExtra(EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE);
        crop = intent.getBooleanExtra(EXTRA_CROP, false);
        compress = intent.getBooleanExtra(EXTRA_COMPRESS, false);
        gif = intent.getBooleanExtra(EXTRA_GIF, false);
        List<LocalMedia> selection = (List<LocalMedia>) intent.getSerializableExtra(EXTRA_SELECTION);
        if (selection != null) {
            for (LocalMedia media : selection) {
                preselected.put(media.getPath(), media);
            }
        }
        // Preselected paths come first and stay in the list even when no such file exists; the
        // library's gallery lists only what its media query finds.
        paths.addAll(preselected.keySet());
        checked.addAll(preselected.keySet());
        for (File file : listMedia()) {
            if (!paths.contains(file.getPath())) {
                paths.add(file.getPath());
            }
        }

        // Unlike the library, a test can skip the screen. Each pick goes through pick() in order,
        // so the single-mode and maxSelectNum rules still apply, and a path need not be in the
        // list. For example, with maxSelectNum 2 and three picks, the third gets the limit toast
        // and is dropped. The result is sent before any view is built.
        List<String> picks = testPicks;
        if (picks != null) {
            for (String path : picks) {
                pick(path);
            }
            finishWithResult();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setPadding(24, 24, 24, 24);
        title.setTextSize(18);
        title.setText(paths.isEmpty() ? (mimeType == PictureMimeType.ofVideo() ? "没有找到视频" : "没有找到图片")
                : (mimeType == PictureMimeType.ofVideo() ? "选择视频" : "选择图片"));
        root.addView(title);
        final ListView list = new ListView(this);
        boolean single = selectionMode == PictureConfig.SINGLE;
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, paths));
        for (String path : checked) {
            list.setItemChecked(paths.indexOf(path), true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (selectionMode == PictureConfig.SINGLE) {
                    pick(path);
                    finishWithResult();
                } else if (checked.contains(path)) {
                    checked.remove(path);
                } else if (!pick(path)) {
                    list.setItemChecked(position, false);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    /** Checks a file; false when the most allowed are checked already. */
    private boolean pick(String path) {
        if (selectionMode == PictureConfig.SINGLE) {
            checked.clear();
        } else if (checked.contains(path)) {
            return true;
        } else if (checked.size() >= maxSelectNum) {
            Toast.makeText(this, "你最多可以选择" + maxSelectNum + (mimeType == PictureMimeType.ofVideo() ? "个视频" : "张图片"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        checked.add(path);
        return true;
    }

    private void finishWithResult() {
        if (checked.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<LocalMedia> result = new ArrayList<>();
        for (String path : checked) {
            LocalMedia media = preselected.get(path);
            if (media == null) {
                media = new LocalMedia();
                media.setPath(path);
            }
            if (compress && media.getCompressPath() == null) {
                media.setCompressPath(path);
            }
            if (crop && media.getCutPath() == null) {
                media.setCutPath(path);
            }
            result.add(media);
        }
        setResult(RESULT_OK, PictureSelector.putIntentResult(result));
        finish();
    }

    private List<File> listMedia() {
        List<File> roots = new ArrayList<>();
        String dir = System.getProperty("picture.dir");
        if (dir != null) {
            roots.add(new File(dir));
        } else {
            File storage = Environment.getExternalStorageDirectory();
            roots.add(new File(storage, Environment.DIRECTORY_DCIM));
            roots.add(new File(storage, mimeType == PictureMimeType.ofVideo() ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES));
        }
        List<File> found = new ArrayList<>();
        for (File root : roots) {
            collect(root, found);
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return found;
    }

    private void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, found);
            } else if (accepts(file.getName())) {
                found.add(file);
            }
        }
    }

    private boolean accepts(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        boolean image = IMAGE_TYPES.contains(ext) || (gif && ext.equals("gif"));
        boolean video = VIDEO_TYPES.contains(ext);
        return mimeType == PictureMimeType.ofVideo() ? video : image;
    }
}
