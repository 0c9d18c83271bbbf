/*
 * Holds one store's full record, merged from several sources over time. parserJson overwrites only
 * the keys that carry a value, and setters change single fields afterwards. The object can be
 * passed as a Parcelable whose write and read orders match field for field. closed and useable are
 * ints. Everything else, including flags, ids, coordinates and times, stays as the server's
 * strings.
 */
package com.dornelio.fasttao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 店铺（当前店铺、我的店铺列表的一项）。由 Gson（商品详情里的 data.store_info）、parserJson
 * 或 setter 填充，字段名即 JSON 键。allow_* 开关是 "0"/"1"；closed 为 0 表示营业中；
 * state 为 "1" 表示已开店；useable 为 0 表示可预约（getUseable 返回 true）；add_time 是 Unix 秒；
 * roleid 为 "0" 表示普通店员。
 */
public class StoreBean implements Parcelable {

	private String store_id;
	private String store_name;
	private String store_logo;
	private String store_logo_id;
	private String store_tel;
	private String uid;
	private String uname;
	private String uavatar;
	private String owner_name;
	/**
	 * owner_tel is public, unlike the fields around it, so it can be assigned directly as well as
	 * through setOwner_tel and parserJson.
	 */
	public String owner_tel;
	private String roleid;
	private String rolename;
	private String employees;
	private String state;
	private String add_time;
	private String category_id;
	private String category_name;
	private String description;
	/**
	 * open_time and closed_time are kept as received text; nothing here compares or parses them.
	 */
	private String open_time;
	private String closed_time;
	private String allow_online_payment;
	private String allow_to_the_shop;
	private String allow_door_to_door_service;
	/**
	 * door_to_door_service_limit is stored as received, not converted to a number.
	 */
	private String door_to_door_service_limit;
	private String allow_select_time;
	private String allow_select_employee;
	private String qrcode_url;
	private String qrcode_image;
	private String address;
	/**
	 * lat and lng are strings, and setLatLng is their only setter, so outside of parsing and the
	 * parcel they change together.
	 */
	private String lat;
	private String lng;
	/**
	 * These address fields match KuaiLocation's province, city, area and landmark fields but keep
	 * the JSON key spelling, such as province_id and com_name.
	 */
	private String province_id;
	private String province;
	private String city_id;
	private String city;
	private String area_id;
	private String area;
	private String com_id;
	private String com_name;
	private String district;
	private String building;
	private String floor;
	private String is_admin;
	/**
	 * closed and useable are the only int fields, and both start at 0 in a new bean.
	 */
	private int closed;
	/** 0 = 可预约，1 = 不可预约 */
	private int useable;

	/**
	 * Used by CREATOR and before parserJson or Gson fill the fields. All strings start null and
	 * both ints start at 0.
	 */
	public StoreBean() {
	}

	/**
	 * 用店铺对象的 JSON 填充。只覆盖 JSON 中有值的键，其余字段保持原值（同一个当前店铺会被
	 * 不同接口的返回先后填充）。
	 */
	public void parserJson(JSONObject json) {
		// Null input leaves the bean unchanged.
		if (json == null) {
			return;
		}
		// Each string goes through opt. For example, a response carrying only store_name and
		// closed updates those two fields and leaves store_id and the rest as they were.
		store_id = opt(json, "store_id", store_id);
		store_name = opt(json, "store_name", store_name);
		store_logo = opt(json, "store_logo", store_logo);
		store_logo_id = opt(json, "store_logo_id", store_logo_id);
		store_tel = opt(json, "store_tel", store_tel);
		uid = opt(json, "uid", uid);
		uname = opt(json, "uname", uname);
		uavatar = opt(json, "uavatar", uavatar);
		owner_name = opt(json, "owner_name", owner_name);
		owner_tel = opt(json, "owner_tel", owner_tel);
		roleid = opt(json, "roleid", roleid);
		rolename = opt(json, "rolename", rolename);
		employees = opt(json, "employees", employees);
		state = opt(json, "state", state);
		add_time = opt(json, "add_time", add_time);
		category_id = opt(json, "category_id", category_id);
		category_name = opt(json, "category_name", category_name);
		description = opt(json, "description", description);
		open_time = opt(json, "open_time", open_time);
		closed_time = opt(json, "closed_time", closed_time);
		allow_online_payment = opt(json, "allow_online_payment", allow_online_payment);
		allow_to_the_shop = opt(json, "allow_to_the_shop", allow_to_the_shop);
		allow_door_to_door_service = opt(json, "allow_door_to_door_service", allow_door_to_door_service);
		door_to_door_service_limit = opt(json, "door_to_door_service_limit", door_to_door_service_limit);
		allow_select_time = opt(json, "allow_select_time", allow_select_time);
		allow_select_employee = opt(json, "allow_select_employee", allow_select_employee);
		qrcode_url = opt(json, "qrcode_url", qrcode_url);
		qrcode_image = opt(json, "qrcode_image", qrcode_image);
		address = opt(json, "address", address);
		// A numeric JSON value comes through as text, so a coordinate sent as 30.5 is stored as
		// "30.5".
		lat = opt(json, "lat", lat);
		lng = opt(json, "lng", lng);
		province_id = opt(json, "province_id", province_id);
		province = opt(json, "province", province);
		city_id = opt(json, "city_id", city_id);
		city = opt(json, "city", city);
		area_id = opt(json, "area_id", area_id);
		area = opt(json, "area", area);
		com_id = opt(json, "com_id", com_id);
		com_name = opt(json, "com_name", com_name);
		district = opt(json, "district", district);
		building = opt(json, "building", building);
		floor = opt(json, "floor", floor);
		// The current value is the fallback, so a missing key or JSON null keeps it. optInt also
		// accepts a numeric string such as "1", and a non-numeric value keeps the old value too.
		closed = json.optInt("closed", closed);
		useable = json.optInt("useable", useable);
	}

	/**
	 * Returns old when the key is missing or holds JSON null; otherwise it returns the value as
	 * text. An explicit empty string still replaces the old value.
	 */
	private static String opt(JSONObject json, String key, String old) {
		return json.isNull(key) ? old : json.optString(key);
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getStore_logo() {
		return store_logo;
	}

	public void setStore_logo(String store_logo) {
		this.store_logo = store_logo;
	}

	public String getStore_logo_id() {
		return store_logo_id;
	}

	public void setStore_logo_id(String store_logo_id) {
		this.store_logo_id = store_logo_id;
	}

	public String getStore_tel() {
		return store_tel;
	}

	public void setStore_tel(String store_tel) {
		this.store_tel = store_tel;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * uavatar has no setter; only parserJson, Gson and the parcel change it.
	 */
	public String getUavatar() {
		return uavatar;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getOwner_tel() {
		return owner_tel;
	}

	public void setOwner_tel(String owner_tel) {
		this.owner_tel = owner_tel;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	/**
	 * rolename, employees, state and add_time have no setters, so parserJson, Gson and the parcel
	 * are their only sources.
	 */
	public String getRolename() {
		return rolename;
	}

	public String getEmployees() {
		return employees;
	}

	public String getState() {
		return state;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getClosed_time() {
		return closed_time;
	}

	public void setClosed_time(String closed_time) {
		this.closed_time = closed_time;
	}

	public String getAllow_online_payment() {
		return allow_online_payment;
	}

	public void setAllow_online_payment(String allow_online_payment) {
		this.allow_online_payment = allow_online_payment;
	}

	public String getAllow_to_the_shop() {
		return allow_to_the_shop;
	}

	public void setAllow_to_the_shop(String allow_to_the_shop) {
		this.allow_to_the_shop = allow_to_the_shop;
	}

	public String getAllow_door_to_door_service() {
		return allow_door_to_door_service;
	}

	public void setAllow_door_to_door_service(String allow_door_to_door_service) {
		this.allow_door_to_door_service = allow_door_to_door_service;
	}

	public String getDoor_to_door_service_limit() {
		return door_to_door_service_limit;
	}

	public void setDoor_to_door_service_limit(String door_to_door_service_limit) {
		this.door_to_door_service_limit = door_to_door_service_limit;
	}

	public String getAllow_select_time() {
		return allow_select_time;
	}

	public void setAllow_select_time(String allow_select_time) {
		this.allow_select_time = allow_select_time;
	}

	public String getAllow_select_employee() {
		return allow_select_employee;
	}

	public void setAllow_select_employee(String allow_select_employee) {
		this.allow_select_employee = allow_select_employee;
	}

	public String getQrcode_url() {
		return qrcode_url;
	}

	public void setQrcode_url(String qrcode_url) {
		this.qrcode_url = qrcode_url;
	}

	public String getQrcode_image() {
		return qrcode_image;
	}

	public void setQrcode_image(String qrcode_image) {
		this.qrcode_image = qrcode_image;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	/**
	 * The two coordinates are assigned in one call, and either may be null.
	 */
	public void setLatLng(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public String getProvinceId() {
		return province_id;
	}

	public void setProvinceId(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityId() {
		return city_id;
	}

	public void setCityId(String city_id) {
		this.city_id = city_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAreaId() {
		return area_id;
	}

	public void setAreaId(String area_id) {
		this.area_id = area_id;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCom_Id() {
		return com_id;
	}

	public void setCom_Id(String com_id) {
		this.com_id = com_id;
	}

	public String getCom_name() {
		return com_name;
	}

	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	/**
	 * No getter reads is_admin back, and parserJson does not read it. It leaves the bean only
	 * through writeToParcel.
	 */
	public void setIs_admin(String is_admin) {
		this.is_admin = is_admin;
	}

	public int getClosed() {
		return closed;
	}

	/**
	 * Changes closed directly; the value stays until a later parserJson call whose JSON carries
	 * closed.
	 */
	public void setClosed(int closed) {
		this.closed = closed;
	}

	/** true = 可预约（useable 为 0） */
	public boolean getUseable() {
		// Turns the int into a boolean: useable 0 gives true, and 1 or any other value gives
		// false. The raw int is otherwise reachable only through the parcel.
		return useable == 0;
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings and ints are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes forty-three strings in declaration order, ending with is_admin, then closed and
		// useable as ints. createFromParcel reads exactly this sequence, so a new field must go at
		// the same position in both methods.
		dest.writeString(store_id);
		dest.writeString(store_name);
		dest.writeString(store_logo);
		dest.writeString(store_logo_id);
		dest.writeString(store_tel);
		dest.writeString(uid);
		dest.writeString(uname);
		dest.writeString(uavatar);
		dest.writeString(owner_name);
		dest.writeString(owner_tel);
		dest.writeString(roleid);
		dest.writeString(rolename);
		dest.writeString(employees);
		dest.writeString(state);
		dest.writeString(add_time);
		dest.writeString(category_id);
		dest.writeString(category_name);
		dest.writeString(description);
		dest.writeString(open_time);
		dest.writeString(closed_time);
		dest.writeString(allow_online_payment);
		dest.writeString(allow_to_the_shop);
		dest.writeString(allow_door_to_door_service);
		dest.writeString(door_to_door_service_limit);
		dest.writeString(allow_select_time);
		dest.writeString(allow_select_employee);
		dest.writeString(qrcode_url);
		dest.writeString(qrcode_image);
		dest.writeString(address);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(province_id);
		dest.writeString(province);
		dest.writeString(city_id);
		dest.writeString(city);
		dest.writeString(area_id);
		dest.writeString(area);
		dest.writeString(com_id);
		dest.writeString(com_name);
		dest.writeString(district);
		dest.writeString(building);
		dest.writeString(floor);
		dest.writeString(is_admin);
		// The ints come after every string; reading them earlier would treat string data as ints.
		dest.writeInt(closed);
		dest.writeInt(useable);
	}

	/**
	 * This field must be public, static and named CREATOR for Android to rebuild the bean from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<StoreBean> CREATOR = new Parcelable.Creator<StoreBean>() {

		@Override
		public StoreBean createFromParcel(Parcel source) {
			// Starts from a blank bean and assigns the fields directly, in writeToParcel's order,
			// without going through parserJson. A string that was null when written comes back
			// null.
			StoreBean bean = new StoreBean();
			bean.store_id = source.readString();
			bean.store_name = source.readString();
			bean.store_logo = source.readString();
			bean.store_logo_id = source.readString();
			bean.store_tel = source.readString();
			bean.uid = source.readString();
			bean.uname = source.readString();
			bean.uavatar = source.readString();
			bean.owner_name = source.readString();
			bean.owner_tel = source.readString();
			bean.roleid = source.readString();
			bean.rolename = source.readString();
			bean.employees = source.readString();
			bean.state = source.readString();
			bean.add_time = source.readString();
			bean.category_id = source.readString();
			bean.category_name = source.readString();
			bean.description = source.readString();
			bean.open_time = source.readString();
			bean.closed_time = source.readString();
			bean.allow_online_payment = source.readString();
			bean.allow_to_the_shop = source.readString();
			bean.allow_door_to_door_service = source.readString();
			bean.door_to_door_service_limit = source.readString();
			bean.allow_select_time = source.readString();
			bean.allow_select_employee = source.readString();
			bean.qrcode_url = source.readString();
			bean.qrcode_image = source.readString();
			bean.address = source.readString();
			bean.lat = source.readString();
			bean.lng = source.readString();
			bean.province_id = source.readString();
			bean.province = source.readString();
			bean.city_id = source.readString();
			bean.city = source.readString();
			bean.area_id = source.readString();
			bean.area = source.readString();
			bean.com_id = source.readString();
			bean.com_name = source.readString();
			bean.district = source.readString();
			bean.building = source.readString();
			bean.floor = source.readString();
			bean.is_admin = source.readString();
			// Read last, matching the two writeInt calls.
			bean.closed = source.readInt();
			bean.useable = source.readInt();
			return bean;
		}

		@Override
		public StoreBean[] newArray(int size) {
			// Array factory that Parcelable.Creator requires.
			return new StoreBean[size];
		}
	};
}
