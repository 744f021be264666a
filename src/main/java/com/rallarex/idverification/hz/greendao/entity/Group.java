/*
 * Holds one group row: a Long key, name, remark, sort order, description and optional start and
 * end times as boxed Longs, plus a public checked flag. getIdcards lazily loads this group's
 * Idcard list through the attached session's IdcardDao and caches it, with the same detached check
 * and locked first-wins assignment as Folder.getGroups.
 */
package com.rallarex.idverification.hz.greendao.entity;

import com.rallarex.idverification.hz.greendao.DaoSession;
import com.rallarex.idverification.hz.greendao.GroupDao;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Group implements Serializable {

    private Long id;
    private String name;
    private String remark;
    /**
     * Primitive int, so it is 0 when never set.
     */
    private int sortOrder;
    private String description;

    public boolean checked;

    /**
     * Boxed, and getStartTime returns it as it is: null while no start time was set or loaded.
     */
    private Long startTime;

    /**
     * Boxed like startTime; only a Long setter exists for it, so null can be stored.
     */
    private Long endTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Transient along with daoSession, so both are null after Java deserialization and getIdcards
     * then throws until a session is attached again.
     */
    private transient GroupDao dao;

    private List<Idcard> idcards;

    public Group() {
    }

    public Group(Long id, String name, String remark, int sortOrder, String description, Long startTime, Long endTime) {
        this.id = id;
        this.name = name;
        this.remark = remark;
        this.sortOrder = sortOrder;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Long getId() {
        return id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * This primitive overload always stores a non-null value, so setStartTime(0L) leaves 0, not
     * null; the Long overload further down accepts null and clears the time.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getGroupDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Lazily loads the {@link Idcard}s queried by this group's ID and caches them.
     */
    public List<Idcard> getIdcards() {
        if (idcards == null) {
            DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loaded outside the lock; a racing thread may load a second list, but only the first
            // assignment is kept and returned to both.
            List<Idcard> idcardsNew = daoSession.getIdcardDao().findByParentId(id);
            synchronized (this) {
                if(idcards == null) {
                    idcards = idcardsNew;
                }
            }
        }
        return idcards;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

}
