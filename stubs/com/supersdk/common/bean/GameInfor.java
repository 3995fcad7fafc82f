// Plain stand-in for the SuperSDK channel SDK's role data bean; it is not SuperSDK.
package com.supersdk.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfor {

	private String role_type;
	private String service_name;
	private String service_id;
	private String role_id;
	private String role_name;
	private String role_level;
	private String power_value;
	private String role_time;

	public void setRole_type(String role_type) {
		this.role_type = role_type;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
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

	public void setPower_value(String power_value) {
		this.power_value = power_value;
	}

	public void setRole_time(String role_time) {
		this.role_time = role_time;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("role_type", role_type);
			jo.put("service_name", service_name);
			jo.put("service_id", service_id);
			jo.put("role_id", role_id);
			jo.put("role_name", role_name);
			jo.put("role_level", role_level);
			jo.put("power_value", power_value);
			jo.put("role_time", role_time);
		} catch (JSONException e) {
			// keys are never null
		}
		return jo;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
