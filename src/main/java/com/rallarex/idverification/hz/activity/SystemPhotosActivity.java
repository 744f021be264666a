/*
 * Photo picker for importing images. Loading happens off the main thread: the image list and the
 * album list are queried on a local thread pool, and handler message 1 or 2 then builds the
 * three-column grid or the album dropdown. Taps on items and on the select-all button update each
 * Idcard's selected flag together with a running count and the button labels. On import, a pool
 * task copies the selected items into the static selectedPhotos list. It then answers through
 * handler messages, and the caller's "fromFlag" extra decides which result Intent is set before
 * the activity finishes.
 */
package com.rallarex.idverification.hz.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.adapter.SysPhotoAdapter;
import com.rallarex.idverification.hz.listener.OnItemClickListener;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.model.AlbumModel;
import com.rallarex.idverification.hz.utils.IdCardExporter;
import com.rallarex.idverification.hz.utils.MediaImageQuery;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.AlbumPopupWindow;
import com.rallarex.idverification.hz.view.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 系统相册
 */
@Route(path = "/hz/activity/SystemPhotosActivity")
public class SystemPhotosActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private Button selectAllButton;
    private Button importButton;
    private Button albumButton;

    /**
     * Answers the image and album queries; it is built from the application context in initViews.
     */
    private MediaImageQuery albumRepository;
    /**
     * Created in initViews, so loadData and the album listener work only after that; it is shut
     * down in onDestroy.
     */
    private ThreadPoolExecutor executor;

    private RecyclerView.LayoutManager layoutManager;
    private SysPhotoAdapter adapter;

    private XRecyclerView recyclerView;
    /**
     * Replaced as a whole by the query results on worker threads; setupRecycler then wraps the
     * current list in a new adapter.
     */
    private List<Idcard> photos = new ArrayList<>();
    private List<AlbumModel> albums = new ArrayList<>();
    private AlbumPopupWindow albumPopupWindow;

    /**
     * Static, so the selection from the last import stays readable after this activity finishes.
     * It is cleared when the screen opens and again at the start of each import task.
     */
    public static List<Idcard> selectedPhotos = new ArrayList<>();
    private boolean allSelected;
    /**
     * Should match the number of adapter items whose selected flag is true; onItemClick and
     * toggleSelectAll keep it in step, and setupRecycler resets it to 0.
     */
    private int selectedCount = 0;

    private IdCardExporter idCardExporter = new IdCardExporter(this);
    private long docGroupId;
    /**
     * Static and overwritten from the "maxDocSequence" extra each time the screen opens; it is 0
     * when the extra is missing.
     */
    private static int maxDocSequence;


    /**
     * The two queries are separate tasks and can finish in either order. Each task posts its own
     * handler message, so the grid and the album popup are built independently of each other.
     */
    private void loadData() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                photos = albumRepository.queryAllImages();
                handler.sendEmptyMessage(1);
            }
        });

        executor.submit(new Runnable() {
            @Override
            public void run() {
                albums = albumRepository.queryAlbums();
                handler.sendEmptyMessage(2);
            }
        });

    }

    /**
     * 1 rebuilds the grid and 2 builds the album popup. 10000 and 10001 return RESULT_OK to the
     * caller and finish. 10002 (an import with nothing selected, or from an unknown caller) only
     * enables the import button again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SystemPhotosActivity.this.setupRecycler();
                    break;
                case 2:
                    showAlbumPopup();
                    break;
                case 10000:
                    importButton.setEnabled(true);
                    Intent mainScreenIntent = new Intent(SystemPhotosActivity.this, RallarexMainActivity.class);
                    SystemPhotosActivity.this.setResult(RESULT_OK, mainScreenIntent);
                    SystemPhotosActivity.this.finish();
                    break;
                case 10001:
                    importButton.setEnabled(true);
                    Intent detailsScreenIntent = new Intent(SystemPhotosActivity.this, ShowDetailsPictureActivity.class);
                    SystemPhotosActivity.this.setResult(RESULT_OK, detailsScreenIntent);
                    SystemPhotosActivity.this.finish();
                    break;
                case 10002:
                    importButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    private void setupRecycler() {
        // A new adapter is made on every message 1, so loading a different album replaces the
        // whole grid and the selection state along with it.
        adapter = new SysPhotoAdapter(photos, this);
        adapter.setHasStableIds(true);
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView = (XRecyclerView) findViewById(getIdResId("sysphoto_xrecycleview"));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // 新列表里没有选中项：计数、全选和导入按钮的文字从头开始
        selectedCount = 0;
        allSelected = false;
        selectAllButton.setText(getString(getStringResId("AllSelected")));
        importButton.setText(getString(getStringResId("import_photo")));
    }

    /**
     * Does nothing until the first image query has built the adapter. Each call flips allSelected
     * and sets every item's flag to match it. Example: with 12 photos, the first call selects all
     * 12, sets the count to 12 and labels the import button with 12; a second call clears them all
     * and sets the count to 0.
     */
    private void toggleSelectAll() {
        if (null != adapter) {
            if (!allSelected) {
                final int count = adapter.getPhotos().size();
                for (int i = 0; i < count; i++) {
                    Idcard photo = adapter.getPhotos().get(i);
                    photo.selected = true;
                }
                selectedCount = adapter.getPhotos().size();
                // Selecting all enables the import button; clearing the selection does not disable
                // it.
                importButton.setEnabled(true);
                selectAllButton.setText(getString(getStringResId("noAllSelected")));
                allSelected = true;
            } else {
                final int count = adapter.getPhotos().size();
                for (int i = 0; i < count; i++) {
                    Idcard photo = adapter.getPhotos().get(i);
                    photo.selected = false;
                }
                selectedCount = 0;
                selectAllButton.setText(getString(getStringResId("AllSelected")));
                allSelected = false;
            }
            adapter.notifyDataSetChanged();
            importButton.setText(getString(getStringResId("import_left")) + selectedCount + getString(getStringResId("import_right")));
        }
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("sysphotoslayout");
    }

    @Override
    public void initViews() {
        setNavBarColor(getColorResId("black"));
        albumButton = (Button) findViewById(getIdResId("btn_popupwindow"));
        selectAllButton = (Button) findViewById(getIdResId("sys_select_all"));
        importButton = (Button) findViewById(getIdResId("sys_import_photo"));
        backButton = (ImageButton) findViewById(getIdResId("sys_btn_back"));
        titleView = (TextView) findViewById(getIdResId("sys_title"));

        importButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        albumRepository = new MediaImageQuery(this.getApplicationContext());
        // Keeps 3 core threads and allows up to 5, with a bounded queue of 10 tasks.
        executor = new ThreadPoolExecutor(3, 5, 3L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));
        // Clearing here drops any selection left from an earlier visit before the new queries
        // start.
        selectedPhotos.clear();
        loadData();
        Intent intent = getIntent();
        // When "switchInto" is 1, the "docGroup" extra is ignored and docGroupId keeps its default
        // of 0.
        int switchInto = intent.getIntExtra("switchInto", 0);
        if (switchInto != 1) {
            Group docGroup = (Group) intent.getSerializableExtra("docGroup");
            if (docGroup != null) {
                docGroupId = docGroup.getId();
            }
        }

        String importFaceFlag = intent.getStringExtra("import_face");
        if ("import_face".equals(importFaceFlag)) {
            titleView.setText(getString(getStringResId("import_face1")));
        }
        maxDocSequence = intent.getIntExtra("maxDocSequence", 0);
    }


    @Override
    public void onItemClick(View view, int position) {
        // Toggles one item and updates the count and labels. Example with 3 photos: tapping all
        // three raises the count to 3, which equals the size, so allSelected becomes true and the
        // label switches. Tapping any selected item always clears allSelected.
        Idcard photo = adapter.getPhotos().get(position);
        if (!photo.selected) {
            selectedCount++;
            photo.selected = true;
            if (selectedCount == adapter.getPhotos().size()) {
                allSelected = true;
                selectAllButton.setText(getString(getStringResId("noAllSelected")));
            }
        } else {
            photo.selected = false;
            selectedCount--;
            allSelected = false;
            selectAllButton.setText(getString(getStringResId("AllSelected")));
        }

        importButton.setText(getString(getStringResId("import_left")) + selectedCount + getString(getStringResId("import_right")));
        adapter.notifyItemChanged(position);
    }

    protected void showAlbumPopup() {
        // Built only when message 2 arrives. Until then albumPopupWindow is null, and tapping the
        // album button does nothing.
        albumPopupWindow = new AlbumPopupWindow(this, albums);
        albumPopupWindow.setAnimationStyle(getStyleResId("anim_popup_dir"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getIdResId("btn_popupwindow")) {
            if (null != albumPopupWindow) {
                albumPopupWindow.toggleDropDown(v);
                // The listener is set again on every tap of the album button. Choosing an album
                // starts a new query on the executor, and message 1 then rebuilds the grid from
                // its result.
                albumPopupWindow.setListener(new AlbumPopupWindow.OnAlbumSelectedListener() {
                    @Override
                    public void onAlbumSelected(final AlbumModel album) {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // An album whose name equals the localized "currentname" string
                                // means all images; any other name is queried as a single bucket.
                                if (getString(getStringResId("currentname")).equals(album.getName().toString())) {
                                    photos = albumRepository.queryAllImages();
                                } else {
                                    photos = albumRepository.queryImagesInBucket(album.getName());
                                }
                                handler.sendEmptyMessage(1);
                            }
                        });
                        // The label changes and the popup closes right away on the main thread,
                        // before the background query has finished.
                        albumButton.setText(album.getName());
                        albumPopupWindow.dismiss();
                    }
                });
            }
        } else if (v.getId() == getIdResId("sys_select_all")) {
            SystemPhotosActivity.this.toggleSelectAll();
        } else if (v.getId() == getIdResId("sys_import_photo")) {
            Runnable importTask = new Runnable() {
                @Override
                public void run() {
                    // Runs on the shared pool and reads the adapter's current items. Something
                    // selected with fromFlag "fromRallarexMainActivity" gives 10000, and with
                    // "ShowDetailsPictureActivity" it gives 10001. Nothing selected, or any other
                    // fromFlag, gives 10002.
                    selectedPhotos.clear();
                    if (adapter != null) {
                        if (adapter.getPhotos() != null) {
                            selectedPhotos = idCardExporter.filterSelected(adapter.getPhotos());
                        }
                    }

                    if (selectedPhotos.size() > 0) {
                        Intent intent = getIntent();
                        String fromFlag = intent.getStringExtra("fromFlag");
                        if ("fromRallarexMainActivity".equals(fromFlag)) {
                            SystemPhotosActivity.this.handler.sendEmptyMessage(10000);
                        } else if ("ShowDetailsPictureActivity".equals(fromFlag)) {
                            SystemPhotosActivity.this.handler.sendEmptyMessage(10001);
                        } else {
                            SystemPhotosActivity.this.handler.sendEmptyMessage(10002);
                        }
                    } else {
                        SystemPhotosActivity.this.handler.sendEmptyMessage(10002);
                    }
                }
            };
            // Disabled before the task is queued to block repeated imports. Messages 10000 and
            // 10001 (something selected, fromFlag one of the two known values) and 10002 (nothing
            // selected, or another fromFlag) enable it again.
            importButton.setEnabled(false);
            ThreadPoolUtil.getInstance().execute(importTask);
        } else if (v.getId() == getIdResId("sys_btn_back")) {
            // Finishes only for the two known fromFlag values; with any other value the back
            // button does nothing.
            Intent intent = getIntent();
            String fromFlag = intent.getStringExtra("fromFlag");
            if ("fromRallarexMainActivity".equals(fromFlag)) {
                finish();
            } else if ("ShowDetailsPictureActivity".equals(fromFlag)) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = getIntent();
            String fromFlag = intent.getStringExtra("fromFlag");
            if ("fromRallarexMainActivity".equals(fromFlag)) {
                finish();
            } else if ("ShowDetailsPictureActivity".equals(fromFlag)) {
                finish();
            }
            // The back key is always consumed here, even when no known fromFlag was found and the
            // activity stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown(); // 页面关闭后线程池的线程随之结束
    }
}
