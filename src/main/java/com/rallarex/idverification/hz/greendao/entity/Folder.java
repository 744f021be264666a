/*
 * Holds one folder row with a Long key, a name, a remark and a Long parent id, plus a public
 * checked flag. getGroups lazily loads the folder's Group list through the attached session's
 * GroupDao and keeps it for later calls.
 */
package com.rallarex.idverification.hz.greendao.entity;

import com.rallarex.idverification.hz.greendao.DaoSession;
import com.rallarex.idverification.hz.greendao.FolderDao;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Folder implements Serializable {

    private Long id;
    private String name;
    private Long parentId;
    private String remark;
    public boolean checked;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private transient FolderDao dao;

    private List<Group> groups;

    public Folder() {
    }

    /**
     * The argument order is id, parentId, name, remark, which differs from the order the fields
     * are declared in.
     */
    public Folder(Long id, Long parentId, String name, String remark) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.remark = remark;
    }

    public Long getId() {
        return id;
    }

    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getFolderDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Lazily loads the {@link Group}s queried by this folder's ID and caches them.
     */
    public List<Group> getGroups() {
        // The query runs outside the lock; if two threads race, the lock and the second null check
        // make the first stored list win, and both calls return that one.
        if (groups == null) {
            DaoSession daoSession = this.daoSession;
            // Reached when attachDaoSession was never called or was given null.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Group> groupsNew = daoSession.getGroupDao().findByParentId(id);
            synchronized (this) {
                if(groups == null) {
                    groups = groupsNew;
                }
            }
        }
        // The cached list is never reset, so groups added to the database after the first call do
        // not show up in it.
        return groups;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

}
