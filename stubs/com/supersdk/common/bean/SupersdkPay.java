// Plain stand-in for the SuperSDK channel SDK's payment bean; it is not SuperSDK.
package com.supersdk.common.bean;

public class SupersdkPay {

	private int count;
	private String game_order_sn;
	private String good_id;
	private String good_name;
	private float money;
	private String pay_time;
	private String remark;
	private String role_id;
	private String role_name;
	private String role_level;
	private String service_id;
	private String service_name;

	public void setCount(int count) {
		this.count = count;
	}

	public void setGame_order_sn(String game_order_sn) {
		this.game_order_sn = game_order_sn;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public void setRole_level(String role_level) {
		this.role_level = role_level;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	@Override
	public String toString() {
		return "SupersdkPay{count=" + count + ", game_order_sn=" + game_order_sn + ", good_id=" + good_id
				+ ", good_name=" + good_name + ", money=" + money + ", pay_time=" + pay_time + ", remark=" + remark
				+ ", role_id=" + role_id + ", role_name=" + role_name + ", role_level=" + role_level
				+ ", service_id=" + service_id + ", service_name=" + service_name + "}";
	}
}
