/*
 * Lists the app's capture files of one kind and shows them newest first in a grid. onCreate picks
 * the extension from the "MOVIE" extra. It gathers matching files from the capture folder and then
 * from the external SD folder, if one is set, and sorts the list once by modification time. Only
 * after that does it attach the adapter. The adapter reads that list by position and passes each
 * file's absolute path to the shared ImageLazyLoader, which fills the recycled ImageView.
 */
package kr.co.syvatro.wirecam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.syvatro.wirecam.R;
import kr.co.syvatro.wirecam.util.ImageLazyLoader;
import kr.co.syvatro.wirecam.util.Preferences;
import kr.co.syvatro.wirecam.util.capture;

/**
 * Grid of the app's own captures: movies (.mp4) when the "MOVIE" extra is true, pictures (.png)
 * otherwise, newest first. Thumbnails come from ImageLazyLoader.
 */
public class albumActivity extends Activity {

    /**
     * Filled only in onCreate, before the adapter exists. Files created later do not appear until
     * the activity is created again.
     */
    private final List<File> mFiles = new ArrayList<>();
    private ImageLazyLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // A missing extra counts as false, so the default is the picture album.
        String ext = getIntent().getBooleanExtra("MOVIE", false) ? ".mp4" : ".png";
        addFiles(capture.getCaptureFolder(), ext);
        // An empty or null path skips the second folder. Files from both folders end up in one
        // list and are sorted together.
        String externalSd = Preferences.getExternalSd(this);
        if (!TextUtils.isEmpty(externalSd)) {
            addFiles(new File(externalSd), ext);
        }
        // Newest first.
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a gives descending order. A file modified at 1100000000000 ms
                // sorts ahead of one at 1000000000000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        // netweenbg is the placeholder a cell shows until its thumbnail is ready. One loader
        // serves every cell.
        mImageLoader = new ImageLazyLoader(this, R.drawable.netweenbg, 0);
        GridView grid = (GridView) findViewById(R.id.gridAlbum);
        grid.setAdapter(new AlbumAdapter());
    }

    /**
     * Only the file name suffix is checked, and the check is case-sensitive. Subfolders are not
     * searched.
     */
    private void addFiles(File dir, String ext) {
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read, so that folder adds
        // nothing.
        if (files == null) return;
        for (File f : files) {
            if (f.getName().endsWith(ext)) mFiles.add(f);
        }
    }

    class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they follow the sorted order rather than any file identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is. The cast holds because this adapter only ever
            // creates ImageViews.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // Each cell is 96 dp square converted to pixels. At a density of 2.0 that is 192
                // px.
                int size = (int) (96 * getResources().getDisplayMetrics().density);
                imageView = new ImageView(albumActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The path is both the cache key and the source of the thumbnail.
            String path = mFiles.get(position).getAbsolutePath();
            // The cell may be recycled, so it is re-bound on every call and the loader gets the
            // current position's path.
            mImageLoader.displayImage(path, path, imageView, false);
            return imageView;
        }
    }
}
