package com.rallarex.idverification.hz.greendao.query;

import com.rallarex.idverification.hz.RecycleApplication;
import com.rallarex.idverification.hz.greendao.IdcardDao;
import com.rallarex.idverification.hz.greendao.entity.Idcard;

import java.util.List;

/**
 * Static helpers over the IdcardDao, which is fetched from the shared session on every call.
 */
public class IdcardDaoHelper {

    /**********************************************************************增*/
    public static void insertIdcard(Idcard idcard) {
        // Even a single insert runs in its own transaction.
        RecycleApplication.getDaoSession().getIdcardDao().insertInTx(idcard);
    }

    /**********************************************************************删*/
    public static void deleteIdcard(long idcardId) {
        RecycleApplication.getDaoSession().getIdcardDao().deleteByKey(idcardId);
    }

    public static void deleteIdcards(List<Idcard> idcards) {
        // Deletes the whole list in one transaction, so either all rows go or none do.
        RecycleApplication.getDaoSession().getIdcardDao().deleteInTx(idcards);
    }


    /**********************************************************************改*/
    public static void updateIdcard(Idcard idcard) {
        RecycleApplication.getDaoSession().getIdcardDao().update(idcard);
    }

    public static void updateIdcards(List<Idcard> idcards) {
        // Writes the whole list in one transaction, so either all rows change or none do.
        RecycleApplication.getDaoSession().getIdcardDao().updateInTx(idcards);
    }

    /**********************************************************************查*/
    /**
     * @param index 查询条件
     * @param param 查询参数
     */
    public static List<Idcard> queryIdcards(int index, String param) {
        // Indexes 0 to 8 and 18 test one column for exact equality with param. There is no partial
        // match, so a fragment of a name or number finds nothing. The indexes are positional, and
        // callers depend on them, so inserting a new one shifts every later meaning. Indexes 20
        // and 21 list a group's cards by their order number, ascending or descending.
        if (index == 0)//根据 姓名
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.PersonName.eq(param)).list();
        else if (index == 1)//根据 性别
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.PersonSex.eq(param)).list();
        else if (index == 2)//根据 民族
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.PersonEthnicity.eq(param)).list();
        else if (index == 3)//根据 出生日期
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.PersonBirth.eq(param)).list();
        else if (index == 4)//根据 身份证号
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.PersonNumber.eq(param)).list();
        else if (index == 5)//根据 地  址
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.PersonAddress.eq(param)).list();
        else if (index == 6)//根据 签发机关
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.IssuingAuthority.eq(param)).list();
        else if (index == 7)//根据 开始有效期
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.IssuingDate.eq(param)).list();
        else if (index == 8)//根据 结束有效期
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.ExpiryDate.eq(param)).list();
        else if (index == 18)//根据 id
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.Id.eq(param)).list();
        else if (index == 20)//根据 分组 按序号升序
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.ParentId.eq(param)).orderAsc(IdcardDao.Properties.OrderIdcard).list();
        else if (index == 21)//根据 分组 按序号降序
            return RecycleApplication.getDaoSession().getIdcardDao().queryBuilder().where(IdcardDao.Properties.ParentId.eq(param)).orderDesc(IdcardDao.Properties.OrderIdcard).list();
        // Any other index returns null rather than an empty list, so callers must check before
        // iterating.
        return null;
    }


}
