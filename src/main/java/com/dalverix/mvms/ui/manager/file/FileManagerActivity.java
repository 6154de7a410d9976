/*
 * Lists the snapshot and recording files found in the app data directory and shows them either as
 * a three-column grid with day headers or as a gallery strip. onResume calls loadFiles, which
 * rebuilds both item lists from disk and resets the selection, so every resume starts from a fresh
 * listing with no selection mode. Clicks and long presses on the grid either open a file or add it
 * to or remove it from selectedPositions. selectedPositions holds indexes into fileItems, and the
 * selection bar and deleteSelectedFiles read it from there. The back key first leaves selection
 * mode, then the gallery, and only then closes the activity.
 */
package com.dalverix.mvms.ui.manager.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.FileListAdapter;
import com.dalverix.mvms.adapter.GalleryAdapter;
import com.dalverix.mvms.adapter.entity.ItemWrapper;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.bean.LoadImage;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.MediaUtils;
import com.dalverix.mvms.widget.GalleryRecycleView;
import com.dl7.recycler.BaseQuickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The snapshots (.jpg) and recordings (.avi) the app saved in its data directory, newest first and
 * grouped by day, as a grid or as a gallery strip. A recording opens in the player; a long press
 * starts selecting files to delete.
 */
public class FileManagerActivity extends BaseDrawerActivity {

    /** Grid columns of the list view; a day header takes a whole row. */
    private static final int SPAN_COUNT = 3;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_file_list)
    RecyclerView mRvFileList;
    @BindView(R.id.rv_gallery)
    GalleryRecycleView mRvGallery;
    @BindView(R.id.tv_file_empty)
    TextView mTvFileEmpty;
    @BindView(R.id.fl_del_layout)
    FrameLayout mFlDelLayout;
    @BindView(R.id.iv_select_all)
    ImageView mIvSelectAll;
    @BindView(R.id.iv_select_del)
    ImageView mIvSelectDel;
    @BindView(R.id.tv_edit_done)
    TextView mTvEditDone;

    /**
     * Grid items in display order: a type 2 entry holds the first file of each new day and acts as
     * its header, and a type 3 entry holds one file.
     */
    private final List<ItemWrapper<LoadImage>> fileItems = new ArrayList<>();
    /**
     * Gallery items: one type 3 entry per file, with a type 2 entry holding null at each end.
     */
    private final List<ItemWrapper<LoadImage>> galleryItems = new ArrayList<>();
    /** Adapter positions of the selected files in the list view. */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private FileListAdapter listAdapter;
    private GalleryAdapter galleryAdapter;
    /**
     * True while the selection bar is shown; it decides whether a grid click selects a file or
     * opens it.
     */
    private boolean selecting = false;
    private boolean galleryShown = false;
    /**
     * Null until onCreateOptionsMenu runs, which is why showGallery checks it before setting its
     * title.
     */
    private MenuItem viewItem;

    /**
     * The context must be an Activity, because it is cast to one to turn off the transition
     * animation.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_file_manager;
    }

    @Override
    protected int getNavId() {
        return R.id.nav_file_manager;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.label_files);

        listAdapter = new FileListAdapter(this, fileItems);
        // The adapter is given this activity's own selection list, which the methods below change
        // in place and follow with notify calls.
        listAdapter.setSelectedPositions(selectedPositions);
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        // A position whose view type is 2 fills all three columns, so each day header sits on its
        // own row; every other type takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return listAdapter.getItemViewType(position) == 2 ? SPAN_COUNT : 1;
            }
        });
        mRvFileList.setLayoutManager(layoutManager);
        listAdapter.bindToRecyclerView(mRvFileList);

        galleryAdapter = new GalleryAdapter(this, galleryItems);
        galleryAdapter.setGalleryView(mRvGallery);
        galleryAdapter.bindToRecyclerView(mRvGallery);
    }

    @Override
    protected void initListener() {
        listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows are ignored; only file entries (type 3) react to a click.
                if (listAdapter.getItemViewType(position) != 3) {
                    return;
                }
                if (selecting) {
                    toggleSelection(position);
                } else {
                    openFile(fileItems.get(position).getData());
                }
            }
        });
        listAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (listAdapter.getItemViewType(position) != 3) {
                    return false;
                }
                // A long press on a file both starts selection mode and selects that file, so the
                // first long press leaves exactly one file selected.
                if (!selecting) {
                    setSelecting(true);
                }
                toggleSelection(position);
                return true;
            }
        });
        galleryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ItemWrapper<LoadImage> item = galleryItems.get(position);
                // In the gallery only recordings react to a click; a snapshot click does nothing.
                if (item.getItemType() == 3 && item.getData().getFileType() == Constants.RECORD_FILE) {
                    RecordPlayerActivity.start(FileManagerActivity.this, item.getData().getFileDir());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFiles();
    }

    /**
     * Reads the data directory again. Files whose name carries no date are not listed, since
     * they cannot be put under a day.
     */
    public void loadFiles() {
        List<LoadImage> files = new ArrayList<>();
        // listFiles returns null when the directory is missing or cannot be read, which leaves the
        // list empty and shows the empty view.
        File[] entries = new File(AppUtils.getAppDataDir(this)).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                String name = entry.getName();
                int fileType;
                // The checks are case-sensitive and skip directories, so a name such as CLIP.AVI
                // is not listed.
                if (entry.isFile() && name.endsWith(".jpg")) {
                    fileType = Constants.IMAGE_FILE;
                } else if (entry.isFile() && name.endsWith(".avi")) {
                    fileType = Constants.RECORD_FILE;
                } else {
                    continue;
                }
                LoadImage file = new LoadImage(entry.getAbsolutePath(), fileType, name);
                if (file.getTimeId() != null) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<LoadImage>() {
            @Override
            public int compare(LoadImage a, LoadImage b) {
                // Arguments are swapped so the newest file time comes first.
                return b.getFileTime().compareTo(a.getFileTime());
            }
        });

        fileItems.clear();
        galleryItems.clear();
        String day = null;
        // The gallery is framed by an empty type 2 entry before the first file and after the last
        // one.
        galleryItems.add(new ItemWrapper<LoadImage>(2, null));
        for (LoadImage file : files) {
            // A header is added whenever the day id differs from the previous file's. For example,
            // files A and B on one day and C on the next give a grid of header A, A, B, header C,
            // C, and a gallery of edge, A, B, C, edge.
            if (!file.getTimeId().equals(day)) {
                day = file.getTimeId();
                fileItems.add(new ItemWrapper<>(2, file));
            }
            fileItems.add(new ItemWrapper<>(3, file));
            galleryItems.add(new ItemWrapper<>(3, file));
        }
        galleryItems.add(new ItemWrapper<LoadImage>(2, null));

        // Old positions would point at the wrong entries once the lists are rebuilt, so the
        // selection is dropped before the new data is shown.
        selectedPositions.clear();
        setSelecting(false);
        listAdapter.setNewData(fileItems);
        galleryAdapter.setNewData(galleryItems);
        mTvFileEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A recording plays; a snapshot is shown in the gallery. */
    private void openFile(LoadImage file) {
        if (file.getFileType() == Constants.RECORD_FILE) {
            RecordPlayerActivity.start(this, file.getFileDir());
        } else {
            showGallery(true);
            // Looks the file up in galleryItems because its grid position counts headers and its
            // gallery position does not.
            mRvGallery.scrollToPosition(indexInGallery(file));
        }
    }

    private int indexInGallery(LoadImage file) {
        for (int i = 0; i < galleryItems.size(); i++) {
            if (file.equals(galleryItems.get(i).getData())) {
                return i;
            }
        }
        // A file that is not found falls back to position 0, the leading edge entry.
        return 0;
    }

    private void showGallery(boolean show) {
        galleryShown = show;
        mRvGallery.setVisibility(show ? View.VISIBLE : View.GONE);
        mRvFileList.setVisibility(show ? View.GONE : View.VISIBLE);
        if (viewItem != null) {
            viewItem.setTitle(show ? R.string.file_view_list : R.string.file_view_gallery);
        }
        if (show) {
            // Opening the gallery also leaves selection mode.
            setSelecting(false);
        }
    }

    private void toggleSelection(int position) {
        // The position is boxed so that remove takes the Integer as an object to remove rather
        // than as an index.
        Integer key = position;
        if (selectedPositions.contains(key)) {
            selectedPositions.remove(key);
        } else {
            selectedPositions.add(key);
        }
        listAdapter.notifyItemChanged(position);
        updateSelectionBar();
    }

    private void setSelecting(boolean select) {
        selecting = select;
        // The full refresh runs only when something was selected, so items that were marked get
        // redrawn without their mark.
        if (!select && !selectedPositions.isEmpty()) {
            selectedPositions.clear();
            listAdapter.notifyDataSetChanged();
        }
        mFlDelLayout.setVisibility(select ? View.VISIBLE : View.GONE);
        updateSelectionBar();
    }

    private int fileCount() {
        int count = 0;
        for (ItemWrapper<LoadImage> item : fileItems) {
            if (item.getItemType() == 3) {
                count++;
            }
        }
        return count;
    }

    private void updateSelectionBar() {
        // Icon states: with 5 files, 0 selected shows the none icon and disables delete, 2 shows
        // the some icon, and 5 shows the all icon and marks the button selected.
        int total = fileCount();
        int count = selectedPositions.size();
        mIvSelectDel.setEnabled(count > 0);
        mIvSelectAll.setImageResource(count == 0 ? R.drawable.ic_check_none
                : count == total ? R.drawable.ic_check_all : R.drawable.ic_check_some);
        mIvSelectAll.setSelected(count > 0 && count == total);
    }

    @OnClick({R.id.tv_edit_done, R.id.iv_select_all, R.id.iv_select_del})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_done:
                setSelecting(false);
                break;
            case R.id.iv_select_all:
                // The button is selected only when every file is already chosen, so a press with
                // some files chosen selects all of them and a press with all chosen clears them.
                boolean all = !mIvSelectAll.isSelected();
                selectedPositions.clear();
                if (all) {
                    for (int i = 0; i < fileItems.size(); i++) {
                        // Only file entries are added, so header positions never take part in a
                        // delete.
                        if (fileItems.get(i).getItemType() == 3) {
                            selectedPositions.add(i);
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
                updateSelectionBar();
                break;
            case R.id.iv_select_del:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.warning);
                builder.content(R.string.delete_warning);
                builder.negativeText(R.string.cancel);
                builder.positiveText(R.string.ok);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Files are deleted only after the positive button is pressed; cancelling
                        // leaves the selection as it was.
                        deleteSelectedFiles();
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }

    /** Deletes the selected files from storage and lists the rest. */
    void deleteSelectedFiles() {
        AppUtils.logInfo(this, "delete files, sum = " + selectedPositions.size());
        for (Integer position : selectedPositions) {
            // Each position indexes fileItems as built by the last loadFiles, which still matches
            // because loadFiles clears the selection whenever it rebuilds the list.
            String path = fileItems.get(position).getData().getFileDir();
            // The media rescan runs only for files that were actually deleted; a file that fails
            // to delete shows up again after the reload.
            if (new File(path).delete()) {
                MediaUtils.scanMediaFile(this, path);
            }
        }
        selectedPositions.clear();
        loadFiles();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_manager, menu);
        viewItem = menu.findItem(R.id.menu_file_view);
        // The title names the view that a tap would switch to.
        viewItem.setTitle(galleryShown ? R.string.file_view_list : R.string.file_view_gallery);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_file_view) {
            showGallery(!galleryShown);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (selecting) {
            setSelecting(false);
        } else if (galleryShown) {
            showGallery(false);
        } else {
            super.onBackPressed();
        }
    }
}
