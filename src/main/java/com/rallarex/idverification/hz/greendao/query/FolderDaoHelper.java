/*
 * Static helpers that insert, delete, update and query folder rows through the FolderDao of the
 * session returned by RecycleApplication.getDaoSession(), fetched anew on each call, so they hold
 * no state of their own. Lookups go either through queryFolders, whose integer index chooses the
 * filter, or through findFolders, which ties a parent value to a folder id.
 */
package com.rallarex.idverification.hz.greendao.query;

import com.rallarex.idverification.hz.RecycleApplication;
import com.rallarex.idverification.hz.greendao.FolderDao;
import com.rallarex.idverification.hz.greendao.entity.Folder;

import java.util.List;

public class FolderDaoHelper {

    /**********************************************************************增*/
    public static void insertFolder(Folder folder) {
        RecycleApplication.getDaoSession().getFolderDao().insertInTx(folder);
    }


    /**********************************************************************删*/
    public static void deleteFolder(long folderId){
        RecycleApplication.getDaoSession().getFolderDao().deleteByKey(folderId);
    }



    /**********************************************************************改*/
    public static void updateFolder(Folder folder) {
        RecycleApplication.getDaoSession().getFolderDao().update(folder);
    }



    /**********************************************************************查*/
    public static List<Folder> queryFolders(int index, String param) {
        // Index 0 filters on FolderId, while 3 and 4 filter on ParentNumber; only 4 adds an order,
        // descending by FolderId, so 3 leaves row order to the database.
        if(index==0)//根据 folderId
            return RecycleApplication.getDaoSession().getFolderDao().queryBuilder().where(FolderDao.Properties.FolderId.eq(param)).list();
        else if (index==3)//根据 分组编号（上级分组）（用于查询下一层级文件夹分组）
            return RecycleApplication.getDaoSession().getFolderDao().queryBuilder().where(FolderDao.Properties.ParentNumber.eq(param)).list();
        else if (index==4)//根据 分组编号（上级分组） 降序
            return RecycleApplication.getDaoSession().getFolderDao().queryBuilder().where(FolderDao.Properties.ParentNumber.eq(param)).orderDesc(FolderDao.Properties.FolderId).list();
        // Any other index returns null, so callers must check before iterating.
        return null;
    }

    /**
     * Both conditions must hold: ParentNumber equal to accountId and FolderId equal to folderId.
     */
    public static List<Folder> findFolders(String accountId,String folderId){
        return RecycleApplication.getDaoSession().getFolderDao().queryBuilder().where(FolderDao.Properties.ParentNumber.eq(accountId),FolderDao.Properties.FolderId.eq(folderId)).list();
    }

}
