/*
 * Sets up process-wide services when the app starts. The main thread only fixes the shared files
 * folder, then hands one task to a thread pool. That task configures the image loader, opens the
 * greenDAO database, registers Bugly crash reporting and initialises ARouter, in that order. The
 * database session and the application instance are kept in static fields, so any screen can reach
 * them through getDaoSession and getInstance. Because that work runs off the main thread, code
 * that runs early may find daoSession still null until the task has passed initDatabase.
 */
package com.rallarex.idverification.hz;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.DaoMaster;
import com.rallarex.idverification.hz.greendao.DaoSession;
import com.rallarex.idverification.hz.greendao.upgrade.UpgradeOpenHelper;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class RecycleApplication extends Application {

    /**
     * Runs on the pool thread queued from onCreate. The steps run one after another, so an
     * exception in an earlier step stops the later ones, including ARouter.init, which navigation
     * through ARouter depends on.
     */
    Runnable initTask = new Runnable() {
        @Override
        public void run() {
            initImageLoader();
            initDatabase();
            initCrashReport();
            // 必须调用初始化
            ARouter.init(RecycleApplication.this);
        }
    };

    /**
     * Set only by initDatabase on the pool thread, and null before that runs.
     */
    public static DaoSession daoSession;
    /**
     * Assigned at the start of onCreate, before any background work is queued.
     */
    private static RecycleApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every screen's image paths start with this folder, so it is set before any screen opens.
        Constants.appFilesDir = getFilesDir().getPath() + "/IdVerification/";
        // mkdirs also creates any missing parent folders, and it just returns false when the
        // folder already exists.
        new File(Constants.appFilesDir).mkdirs();
        ThreadPoolUtil.getInstance().execute(initTask);
    }


    /**
     * Reads the name from /proc/<pid>/cmdline, whose arguments are separated by NUL characters.
     * trim strips them, because String.trim removes every char up to a space, NUL included.
     * Returns null when the file cannot be read or is empty, since readLine then yields null.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Closes the reader on both the success and the error path; a failure to close is only
            // printed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static RecycleApplication getInstance() {
        return instance;
    }

    /**
     * Opens or upgrades IdVerification.db through UpgradeOpenHelper, wraps the writable handle in
     * a DaoMaster and publishes a new session in the static daoSession field.
     */
    private void initDatabase() {
        UpgradeOpenHelper helper =
                new UpgradeOpenHelper(this, "IdVerification.db", null);
        //获取可写数据库
        SQLiteDatabase db = helper.getWritableDatabase();
        //获取数据库对象
        DaoMaster daoMaster = new DaoMaster(db);
        //获取Dao对象管理者
        daoSession = daoMaster.newSession();
    }

    public void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorProgress)        //设置图片在加载期间显示的图片
                .showImageForEmptyUri(R.mipmap.lode_error)        //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.lode_error)            //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisk(false)                            //设置下载的图片是否缓存在SD卡中
                .resetViewBeforeLoading(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
                .build();

        // Bitmaps in the memory cache are limited to 400x400 pixels and to 13 percent of the app's
        // memory. LIFO means the most recently requested image loads first. The second
        // defaultDisplayImageOptions call replaces the simple defaults, so the options built above
        // apply to every display that passes none of its own.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(400, 400)            //即保存的每个缓存文件的最大长宽
                .threadPoolSize(5)                        //线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY)            //线程优先级
                .tasksProcessingOrder(QueueProcessingType.LIFO)    //设置图片下载和显示的工作队列排序
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this, true)))
                .diskCacheSize(50 * 1024 * 1024)                    //缓存的最大容量
                .diskCacheFileCount(100)                            //缓存的文件数量
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())//将保存的时候的URI名称用HASHCODE生成文件名
                .imageDownloader(new BaseImageDownloader(this))        //读取网络图片的下载器
                .imageDecoder(new BaseImageDecoder(false))            //对图片进行缩放，剪切处理
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())  //默认设置
                .defaultDisplayImageOptions(options)        //自定义默认设置
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void initCrashReport(){
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash data is uploaded only from the main process, whose name equals the package name.
        // If the name could not be read, the process is treated as the main one.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true,strategy);
    }

}
