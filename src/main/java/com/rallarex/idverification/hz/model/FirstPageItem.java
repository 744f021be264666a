/*
 * Describes one entry of a first-page list: a name, a creation time, group and folder ids, a
 * thumbnail path, lists of id cards and groups, a check flag and two selected positions. It is a
 * Serializable holder whose accessors only store and return values.
 */
package com.rallarex.idverification.hz.model;

import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serialises the Idcard and Group objects in its lists, so writing
 * succeeds only if those element classes are serializable too.
 */
public class FirstPageItem implements Serializable {

    /** 分组名称 */
    private String name;
    /** 分组建立时间 */
    private String createTime;
    /** 分组ID */
    private long groupId;
    /** 分组文件夹id */
    private long foldId;

    /** 分组的缩略图路径 */
    private String thumbnailPath;

    public List<Idcard> getIdcards() {
        return idcards;
    }

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * The list reference is kept as given, not copied, so later changes to the caller's list show
     * up here. It stays null until setIdcards is called.
     */
    private List<Idcard> idcards;

    /**
     * Stored by reference in the same way as idcards, and null until setGroups is called.
     */
    private List<Group> groups;

    /**
     * This field is public and has a setter but no getter, so readers access the field directly.
     * It defaults to false.
     */
    public boolean groupIsCheck;

    public void setGroupIsCheck(boolean groupIsCheck) {
        this.groupIsCheck = groupIsCheck;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getFoldId() {
        return foldId;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getSelectedGroupPosition() {
        return selectedGroupPosition;
    }

    public int getSelectedIdcardPosition() {
        return selectedIdcardPosition;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * These positions default to -1, like the ones in DataParamsPosition, but here each item keeps
     * its own pair.
     */
    private int selectedGroupPosition = -1;
    private int selectedIdcardPosition = -1;


    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFoldId(long foldId) {
        this.foldId = foldId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setIdcards(List<Idcard> idcards) {
        this.idcards = idcards;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectedGroupPosition(int selectedGroupPosition) {
        this.selectedGroupPosition = selectedGroupPosition;
    }

    public void setSelectedIdcardPosition(int selectedIdcardPosition) {
        this.selectedIdcardPosition = selectedIdcardPosition;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
