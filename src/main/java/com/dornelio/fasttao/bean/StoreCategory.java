/*
 * Groups goods under one category id and title; data starts as an empty list.
 */
package com.dornelio.fasttao.bean;

import java.util.ArrayList;
import java.util.List;

public class StoreCategory {

    public String gcategory_id;
    public String title;
    public List<GoodsBean> data = new ArrayList<GoodsBean>();
}
