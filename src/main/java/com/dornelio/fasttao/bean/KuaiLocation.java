/*
 * Holds a store address built up from two sources. parser fills the landmark and its province,
 * city and area from a position object. detailAdd, district, building and floor are set only
 * through setters or the parcel. The whole object can be passed as a Parcelable, written and read
 * field by field in one fixed order.
 */
package com.dornelio.fasttao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 店铺地址：省、市、区（各有 id 和名称）、详细地址、小区（地标）、期数、楼栋、楼层。
 * parser 读 getPosition 返回的地标：com_id、com_name、province_id、province、city_id、city、
 * area_id、area。
 */
public class KuaiLocation implements Parcelable {

	private String provinceId;
	private String province;
	private String cityId;
	private String city;
	private String areaId;
	private String area;
	private String detailAdd;
	private String com_id;
	private String com_name;
	/**
	 * district, building and floor are never read from JSON, and parser leaves them untouched.
	 */
	private String district;
	private String building;
	private String floor;

	/**
	 * No-argument constructor, used by CREATOR and before parser or the setters fill the fields.
	 */
	public KuaiLocation() {
	}

	public void parser(JSONObject json) {
		if (json == null) {
			return;
		}
		// These eight fields are overwritten on every parse, with an empty string for any missing
		// key, so a parse does not keep their earlier values.
		com_id = json.optString("com_id");
		com_name = json.optString("com_name");
		provinceId = json.optString("province_id");
		province = json.optString("province");
		cityId = json.optString("city_id");
		city = json.optString("city");
		areaId = json.optString("area_id");
		area = json.optString("area");
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDetailAdd() {
		return detailAdd;
	}

	public void setDetailAdd(String detailAdd) {
		this.detailAdd = detailAdd;
	}

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes twelve strings in declaration order. createFromParcel must read them back in
		// exactly this order, so a new field has to go into both methods at the same position.
		dest.writeString(provinceId);
		dest.writeString(province);
		dest.writeString(cityId);
		dest.writeString(city);
		dest.writeString(areaId);
		dest.writeString(area);
		dest.writeString(detailAdd);
		dest.writeString(com_id);
		dest.writeString(com_name);
		dest.writeString(district);
		dest.writeString(building);
		dest.writeString(floor);
	}

	public static final Parcelable.Creator<KuaiLocation> CREATOR = new Parcelable.Creator<KuaiLocation>() {

		@Override
		public KuaiLocation createFromParcel(Parcel source) {
			// Starts empty and fills each field in the order writeToParcel used. Any mismatch
			// would shift every later value into the wrong field.
			KuaiLocation location = new KuaiLocation();
			location.provinceId = source.readString();
			location.province = source.readString();
			location.cityId = source.readString();
			location.city = source.readString();
			location.areaId = source.readString();
			location.area = source.readString();
			location.detailAdd = source.readString();
			location.com_id = source.readString();
			location.com_name = source.readString();
			location.district = source.readString();
			location.building = source.readString();
			location.floor = source.readString();
			return location;
		}

		@Override
		public KuaiLocation[] newArray(int size) {
			// Array factory that Parcelable.Creator requires for parceling arrays.
			return new KuaiLocation[size];
		}
	};
}
