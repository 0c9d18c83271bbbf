/*
 * One wide record that carries goods, category-list, order, coupon and product fields, nearly all
 * public Strings, so counts, prices and flags stay as text that callers must parse. It also serves
 * as a category row model: getItem and getItemCount show the category name at position 0 followed
 * by the items in mCategoryItem, as one flat list. Because toString in ResponseObject serialises
 * it with Gson, the field names, misspellings included, are the JSON keys it prints.
 */
package com.dornelio.fasttao.bean;

import java.util.ArrayList;
import java.util.List;

public class GoodsBean extends ResponseObject {

    /**
     * Kept as text like most counts here, so callers parse it before doing any arithmetic.
     */
    public String used_count;
    /**
     * Returned by getItem at position 0; it is set by the one-argument constructor or by
     * setmCategoryName.
     */
    public String mCategoryName;
    /**
     * Backs positions 1 and up of getItem and starts empty, so getItemCount is 1 for a new bean;
     * if null is passed to setmCategoryItem, addItem, getItem(n > 0) and getItemCount will throw.
     */
    private List<String> mCategoryItem = new ArrayList<String>();
    public String close_reason;
    public String closed;
    public String gcategory_id;
    public String gcategory_name;
    /**
     * Also written by the ten-argument constructor from pPrice, separate from unitprice.
     */
    public String price;
    public String recommended;
    public String spec_id;
    public String store_id;
    public String uid;
    public String goods_logo_id;
    public String quantity;
    public String add_time;
    public String goods_id;
    public String sku;
    public String intro;
    public String goods_logo_url;
    public String qrcode_url;
    public String qrcode_image;
    public String goods_logo;
    public String goods_image;
    public String goods_name;
    public String invite_message;
    /**
     * The own_by_ flags and only_vip, is_promoting and is_spreading are Strings, so any test on
     * them is a text comparison.
     */
    public String own_by_invite_custormer;
    public String own_by_collect_store;
    public String own_by_collect_goods;
    public String only_vip;
    public String last_update;
    public String old_price;
    public String is_promoting;
    public String is_spreading;
    public String type;
    public String coupon_id;
    public String coupon_name;
    public String coupon_price;
    public String coupon_value;
    /**
     * The spelling coupon_quntity is shared by the getter, the setter and the Gson key, so
     * renaming the field changes the printed JSON.
     */
    public String coupon_quntity;
    public String spec_name;
    /**
     * Starts as an empty list, so a bean made with the no-argument constructor can be looped over
     * without a null check.
     */
    public ArrayList<Description> description = new ArrayList<Description>();
    /**
     * The field and its element type both use the name spec; in this class an expression spec
     * means the field, and a type position means the class.
     */
    public ArrayList<spec> spec = new ArrayList<spec>();

    public String rec_id;
    public String order_id;
    public String user_id;
    public String specification;
    /**
     * Held as a long, unlike the text times add_time and mtime, so two beans can be compared
     * without parsing.
     */
    public long start_time;

    public long end_time;

    public String count;
    public String mtime;

    public String getSpec_name() {
        return spec_name;
    }

    public void setSpec_name(String spec_name) {
        this.spec_name = spec_name;
    }

    public ArrayList<spec> getSpec() {
        return spec;
    }

    /**
     * Stores the given list itself, not a copy; passing null replaces the empty default.
     */
    public void setSpec(ArrayList<spec> spec) {
        this.spec = spec;
    }

    public String getGoods_logo_url() {
        return goods_logo_url;
    }

    public void setGoods_logo_url(String goods_logo_url) {
        this.goods_logo_url = goods_logo_url;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getInvite_message() {
        return invite_message;
    }

    public void setInvite_message(String invite_message) {
        this.invite_message = invite_message;
    }


    public ArrayList<Description> getDescription() {
        return description;
    }

    /**
     * Stores the caller's list by reference, so later changes made through that list show up here
     * too.
     */
    public void setDescription(ArrayList<Description> description) {
        this.description = description;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public void setQrcode_url(String qrcode_url) {
        this.qrcode_url = qrcode_url;
    }

    /**
     * These product fields are filled by the ten-argument constructor, except content, which only
     * setContent writes.
     */
    public String content;
    public String classify;
    public String unitprice;
    public String inventory;
    public String describle;
    public String busimage;
    public String company;
    public String createtime;
    /**
     * The only int among the product fields; the ten-argument constructor sets it from pCheck.
     */
    public int check;

    /**
     * Leaves every String null and both lists empty; Gson uses a no-argument constructor when one
     * exists.
     */
    public GoodsBean() {
    }

    /**
     * Category header form: only mCategoryName is set, and items are appended later through
     * addItem.
     */
    public GoodsBean(String mCategroyName) {
        this.mCategoryName = mCategroyName;
    }

    /**
     * Maps pName to goods_name, pPrice to price and pDescripe to describle; unit price and price
     * go to separate fields.
     */
    public GoodsBean(String pName, String pClassfiy, String pUnitprice,
                     String pInventory, String pPrice, String pDescripe,
                     String pBusimage, String pCompany, String pCreatetime, int pCheck) {
        this.goods_name = pName;
        this.classify = pClassfiy;
        this.unitprice = pUnitprice;
        this.inventory = pInventory;
        this.price = pPrice;
        this.describle = pDescripe;
        this.busimage = pBusimage;
        this.company = pCompany;
        this.createtime = pCreatetime;
        this.check = pCheck;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(String unitprice) {
        this.unitprice = unitprice;
    }

    public String getInventory() {
        return inventory;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * describle is a plain text field, separate from the description list of attachments and from
     * intro.
     */
    public String getDescrible() {
        return describle;
    }

    public void setDescrible(String pDescrible) {
        this.describle = pDescrible;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBusimage() {
        return busimage;
    }

    public void setBusimage(String busimage) {
        this.busimage = busimage;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    /**
     * Appends at the end with no check for duplicates or null; after two calls getItemCount is 3
     * and the second item sits at position 2.
     */
    public void addItem(String pItemName) {

        mCategoryItem.add(pItemName);
    }

    // position 0 is the category name itself, the items follow
    public String getItem(int pPosition) {

        if (pPosition == 0)
            return mCategoryName;
        return mCategoryItem.get(pPosition - 1);
    }


    public int getItemCount() {

        // The extra 1 counts the header slot at position 0, so an empty list still gives 1.
        return mCategoryItem.size() + 1;
    }


    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getGoods_logo() {
        return goods_logo;
    }


    public void setGoods_logo(String goods_logo) {
        this.goods_logo = goods_logo;
    }


    public String getStore_id() {
        return store_id;
    }


    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }


    public String getUid() {
        return uid;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }


    /**
     * Returns the live list, so adding to it through this reference changes what getItem and
     * getItemCount report.
     */
    public List<String> getmCategoryItem() {
        return mCategoryItem;
    }


    /**
     * Keeps the caller's list by reference; null here breaks the item methods that read the list.
     */
    public void setmCategoryItem(List<String> mCategoryItem) {
        this.mCategoryItem = mCategoryItem;
    }


    public String getGcategory_id() {
        return gcategory_id;
    }


    public void setGcategory_id(String gcategory_id) {
        this.gcategory_id = gcategory_id;
    }


    public String getGcategory_name() {
        return gcategory_name;
    }


    public void setGcategory_name(String gcategory_name) {
        this.gcategory_name = gcategory_name;
    }


    public String getClosed() {
        return closed;
    }


    public void setClosed(String closed) {
        this.closed = closed;
    }


    public String getClose_reason() {
        return close_reason;
    }


    public void setClose_reason(String close_reason) {
        this.close_reason = close_reason;
    }


    public String getSku() {
        return sku;
    }


    public void setSku(String sku) {
        this.sku = sku;
    }


    public String getAdd_time() {
        return add_time;
    }


    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }


    public String getLast_update() {
        return last_update;
    }


    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }


    public String getRecommended() {
        return recommended;
    }


    public void setRecommended(String recommended) {
        this.recommended = recommended;
    }


    public String getOld_price() {
        return old_price;
    }


    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }


    public String getQuantity() {
        return quantity;
    }


    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }


    public String getIntro() {
        return intro;
    }


    public void setIntro(String intro) {
        this.intro = intro;
    }


    public String getOnly_vip() {
        return only_vip;
    }


    public void setOnly_vip(String only_vip) {
        this.only_vip = only_vip;
    }


    /**
     * Reads vip_price, which is declared near the end of the class; instance fields can be used
     * anywhere in the class body.
     */
    public String getVip_price() {
        return vip_price;
    }


    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }


    public String getIs_promoting() {
        return is_promoting;
    }


    public void setIs_promoting(String is_promoting) {
        this.is_promoting = is_promoting;
    }


    public String getIs_spreading() {
        return is_spreading;
    }


    public void setIs_spreading(String is_spreading) {
        this.is_spreading = is_spreading;
    }


    public String getIs_del() {
        return is_del;
    }


    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }


    public String getCoupon_id() {
        return coupon_id;
    }


    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }


    public String getCoupon_name() {
        return coupon_name;
    }


    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }


    public String getCoupon_price() {
        return coupon_price;
    }


    public void setCoupon_price(String coupon_price) {
        this.coupon_price = coupon_price;
    }


    public String getCoupon_value() {
        return coupon_value;
    }


    public void setCoupon_value(String coupon_value) {
        this.coupon_value = coupon_value;
    }


    public String getCoupon_quntity() {
        return coupon_quntity;
    }


    public void setCoupon_quntity(String coupon_quntity) {
        this.coupon_quntity = coupon_quntity;
    }


    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }


    /**
     * Name spelling matches the field and its JSON key, so keep all three in step if any changes.
     */
    public String getOwn_by_invite_custormer() {
        return own_by_invite_custormer;
    }


    public void setOwn_by_invite_custormer(String own_by_invite_custormer) {
        this.own_by_invite_custormer = own_by_invite_custormer;
    }


    public String getOwn_by_collect_store() {
        return own_by_collect_store;
    }


    public void setOwn_by_collect_store(String own_by_collect_store) {
        this.own_by_collect_store = own_by_collect_store;
    }


    public String getOwn_by_collect_goods() {
        return own_by_collect_goods;
    }


    public void setOwn_by_collect_goods(String own_by_collect_goods) {
        this.own_by_collect_goods = own_by_collect_goods;
    }


    public String getRec_id() {
        return rec_id;
    }


    public void setRec_id(String rec_id) {
        this.rec_id = rec_id;
    }


    public String getOrder_id() {
        return order_id;
    }


    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUser_id() {
        return user_id;
    }


    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    public String getSpec_id() {
        return spec_id;
    }


    public void setSpec_id(String spec_id) {
        this.spec_id = spec_id;
    }


    public String getSpecification() {
        return specification;
    }


    public void setSpecification(String specification) {
        this.specification = specification;
    }


    public String getGoods_image() {
        return goods_image;
    }


    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }


    public String getCount() {
        return count;
    }


    public void setCount(String count) {
        this.count = count;
    }


    public String getMtime() {
        return mtime;
    }


    public void setMtime(String mtime) {
        this.mtime = mtime;
    }


    public void setmCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }


    public String getGoods_name() {
        return goods_name;
    }


    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }


    public String getQrcode_image() {
        return qrcode_image;
    }


    public void setQrcode_image(String qrcode_image) {
        this.qrcode_image = qrcode_image;
    }


    public String getVisit_count() {
        return visit_count;
    }


    public void setVisit_count(String visit_count) {
        this.visit_count = visit_count;
    }


    public String getOrder_count() {
        return order_count;
    }


    public void setOrder_count(String order_count) {
        this.order_count = order_count;
    }

    public String getUsed_count() {
        return used_count;
    }

    public void setUsed_count(String used_count) {
        this.used_count = used_count;
    }

    /**
     * Declared after the getters that use them, which Java allows for instance fields; they stay
     * null until set.
     */
    public String is_del;
    public String vip_price;
    public String visit_count;
    public String order_count;

    public String getGoods_logo_id() {
        return goods_logo_id;
    }

    public void setGoods_logo_id(String goods_logo_id) {
        this.goods_logo_id = goods_logo_id;
    }

}
