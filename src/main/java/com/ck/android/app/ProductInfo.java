/*
 * Serializable holder for a product's name, description and amount, all as strings, plus a map of
 * extra order fields. PayHelper and AliPayUtil read name, money and desc for callbacks and order
 * strings.
 */
package com.ck.android.app;

import java.io.Serializable;
import java.util.HashMap;

public class ProductInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	
	

	private String desc;
	private String money;
	private String name;
	/**
	 * getOtherInfo returns this same map, so callers fill in the order fields in place.
	 */
	private HashMap<String, String> otherinfo = new HashMap<String, String>();
	
	/**
	 * ProductInfo的构造方法
	 * @param desc 物品的描述信息
	 * @param money 物品的金额
	 * @param name 物品的名字
	 */
	public ProductInfo(String desc, String money, String name){
		// Every expected key is pre-seeded with an empty string, so the map always carries the
		// full key set even when a field is unused.
		this.desc = desc;
		this.money = money;
		this.name = name;
		otherinfo.put("coin_type_id","");
		otherinfo.put("coin_num","");
		otherinfo.put("game_id","");
		otherinfo.put("game_user_id", "");
		otherinfo.put("game_server_id", "");
		otherinfo.put("world_id", "");
		otherinfo.put("product_id", "");
		otherinfo.put("user_id", "");//如果有登录信息，请上传这个字段
		otherinfo.put("app_order_id", "");
		otherinfo.put("private_data", "");
		otherinfo.put("callback", "");
	}
	
	public ProductInfo(HashMap<String, String> otherinfo){
		
		// The name, desc and money values come from product_name, product_desc and money, with ""
		// substituted for absent keys. The map passed in is kept as it is, not copied.
		desc = otherinfo.get("product_desc") == null ? "" : otherinfo.get("product_desc");
		money = otherinfo.get("money")== null ? "" : otherinfo.get("money");
		name = otherinfo.get("product_name") == null ? "" : otherinfo.get("product_name");
		this.otherinfo = otherinfo;
		
	}
	
	
	
	/**
	 * Leaves name, desc and money null, while otherinfo is still created empty by its initializer.
	 */
	public ProductInfo() {
	}
	
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public HashMap<String, String> getOtherInfo() {
		return otherinfo;
	}

}
