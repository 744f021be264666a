/*
 * Carries account, folder and group ids together with lists of id-card ids and group ids, plus a
 * selected group position, as one serializable value. The long ids read 0 and the lists read null
 * until they are set, while the position starts at -1. Each list is kept by reference, so the
 * caller and this object share the same list.
 */
package com.rallarex.idverification.hz.model;

import java.io.Serializable;
import java.util.List;

public class IdcardsParams implements Serializable{
    private long accountId;
    private long foldId;
    private long groupId;
    /**
     * The field name is capitalised, and its accessors are getIdcards_id and setIdcards_id.
     */
    private List<Long> Idcards_id;

    /**
     * This list holds many group ids, while groupId above holds a single one, so the two are set
     * and read separately.
     */
    private List<Long> groupsId;
    /** 选中的组的位置 */
    private int selectedGroupPosition = -1;


    public long getAccountId() {
        return accountId;
    }

    public long getFoldId() {
        return foldId;
    }

    public long getGroupId() {
        return groupId;
    }

    public List<Long> getGroupsId() {
        return groupsId;
    }

    public List<Long> getIdcards_id() {
        return Idcards_id;
    }

    public int getSelectedGroupPosition() {
        return selectedGroupPosition;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setFoldId(long foldId) {
        this.foldId = foldId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupsId(List<Long> groupsId) {
        this.groupsId = groupsId;
    }

    public void setIdcards_id(List<Long> idcards_id) {
        Idcards_id = idcards_id;
    }

    public void setSelectedGroupPosition(int selectedGroupPosition) {
        this.selectedGroupPosition = selectedGroupPosition;
    }
}
