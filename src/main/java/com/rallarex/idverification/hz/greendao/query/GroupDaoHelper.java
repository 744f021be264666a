package com.rallarex.idverification.hz.greendao.query;

import com.rallarex.idverification.hz.RecycleApplication;
import com.rallarex.idverification.hz.greendao.GroupDao;
import com.rallarex.idverification.hz.greendao.entity.Group;

import java.util.List;

/**
 * Static helpers over the GroupDao. Most queries are scoped to one Owner value.
 */
public class GroupDaoHelper {

    /**********************************************************************增*/
    public static void insertGroup(Group group) {
        RecycleApplication.getDaoSession().getGroupDao().insertInTx(group);
    }



    /**********************************************************************删*/
    public static void deleteGroup(long groupId) {
        RecycleApplication.getDaoSession().getGroupDao().deleteByKey(groupId);
    }

    public static void deleteGroups(List<Group> groups) {
        // Deletes the whole list in one transaction, so either all rows go or none do.
        RecycleApplication.getDaoSession().getGroupDao().deleteInTx(groups);
    }



    /**********************************************************************改*/
    public static void updateGroup(Group group) {
        RecycleApplication.getDaoSession().getGroupDao().update(group);
    }

    public static void updateGroups(List<Group> groups) {
        // Writes the whole list in one transaction, so either all rows change or none do.
        RecycleApplication.getDaoSession().getGroupDao().updateInTx(groups);
    }



    /**********************************************************************查*/
    /**
     *
     * @param index 条件索引
     * @param param 查询参数
     * @param owner 所属条件
     */
    public static List<Group> queryGroups(int index, String param, String owner) {
        // Index 8 matches Owner against param and ignores owner. Every other index matches Owner
        // against owner. Indexes 4, 8, 10 and 11 treat the literal "0" in BoundUser as unbound. Of
        // these, 4, 10 and 11 ignore param, and so do 9 and 12. Index 7 keeps every group whose
        // name differs from param.
        if(index==0)//根据 分组名称（组名）
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.GroupName.eq(param),GroupDao.Properties.Owner.eq(owner)).list();
        else if (index==4)//根据 分组、未绑定的用户 按序号升序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.BoundUser.eq("0"),GroupDao.Properties.Owner.eq(owner)).orderAsc( GroupDao.Properties.SortIndex).list();
        else if (index==5)//根据 分组、已绑定的用户 按序号升序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.BoundUser.eq(param),GroupDao.Properties.Owner.eq(owner)).orderAsc( GroupDao.Properties.SortIndex).list();
        else if (index==6)//根据 分组、已绑定的用户 按序号降序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.BoundUser.eq(param),GroupDao.Properties.Owner.eq(owner)).orderDesc( GroupDao.Properties.SortIndex).list();
        else if (index==7)//根据 （正常分组）按序号升序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.GroupName.notEq(param),GroupDao.Properties.Owner.eq(owner)).orderAsc( GroupDao.Properties.SortIndex).list();
        else if (index==8)//根据 （未绑定的用户）按名称升序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.BoundUser.eq("0"),GroupDao.Properties.Owner.eq(param)).orderAsc( GroupDao.Properties.GroupName).list();
        else if (index==9)//根据 按序号升序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.Owner.eq(owner)).orderAsc( GroupDao.Properties.SortIndex).list();
        else if (index==10)//根据 （未绑定的用户）按名称升序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.BoundUser.eq("0"),GroupDao.Properties.Owner.eq(owner)).orderAsc( GroupDao.Properties.GroupName).list();
        else if (index==11)//根据 （未绑定的用户）按序号降序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.BoundUser.eq("0"),GroupDao.Properties.Owner.eq(owner)).orderDesc( GroupDao.Properties.SortIndex).list();
        else if (index==12)//根据 按序号降序
            return RecycleApplication.getDaoSession().getGroupDao().queryBuilder().where(GroupDao.Properties.Owner.eq(owner)).orderDesc( GroupDao.Properties.SortIndex).list();
        // Any other index returns null, not an empty list.
        return null;
    }

}
