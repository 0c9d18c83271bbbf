/*
 * Stores goods records in the local commodity table and reads them back out. saveGoods inserts one
 * row for each call, and getAllGoods reads every row by column position into GoodsBean objects,
 * then passes the list through Utils.removeDuplicateWithOrder. Each method gets a database from
 * the shared CommonDB helper and closes it itself before returning.
 */
package com.dornelio.fasttao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.utils.Utils;

import java.util.ArrayList;

/**
 * 业务缓存
 *
 */
public class BusinessCache {

    private CommonDB dbOpenHelper;

    public BusinessCache(Context context) {
        dbOpenHelper = new CommonDB(context);
    }

    public void saveGoods(GoodsBean goodsBean) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The nine bound values fill the nine listed columns in order, so the bean's creation
            // time is stored in UPDATEDATA.
            db.execSQL("insert into commodity (NAME,CLASSIFY,UNITPRICE,INVENTORY,PRICE,DESCRIBE,BUSIMAGE,COMPANY,UPDATEDATA) values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{goodsBean.getGoods_name(),
                            goodsBean.getClassify(), goodsBean.getUnitprice(),
                            goodsBean.getInventory(), goodsBean.getPrice(),
                            goodsBean.getDescrible(), goodsBean.getBusimage(),
                            goodsBean.getCompany(), goodsBean.getCreatetime()});
            // The database is closed only inside the isOpen branch.
            db.close();
        }
    }

    public ArrayList<GoodsBean> getAllGoods() {
        ArrayList<GoodsBean> bean = new ArrayList<GoodsBean>();
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from commodity";
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns are read by index 0 to 9, so this depends on the table's physical column
                // order, including a tenth integer column (CHECK) that saveGoods never writes.
                String NAME = cursor.getString(0);
                String CLASSIFY = cursor.getString(1);
                String UNITPRICE = cursor.getString(2);
                String INVENTORY = cursor.getString(3);
                String PRICE = cursor.getString(4);
                String DESCRIBE = cursor.getString(5);
                String BUSIMAGE = cursor.getString(6);
                String COMPANY = cursor.getString(7);
                String UPDATEDATA = cursor.getString(8);
                int CHECK = cursor.getInt(9);
                bean.add(new GoodsBean(NAME, CLASSIFY, UNITPRICE,
                        INVENTORY, PRICE, DESCRIBE, BUSIMAGE,
                        COMPANY, UPDATEDATA, CHECK));
            }
            cursor.close();
            db.close();
        }
        // If the database was not open, the empty list still goes through the duplicate filter and
        // is returned.
        return Utils.removeDuplicateWithOrder(bean);
    }
}
