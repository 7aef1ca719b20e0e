/*
 * Gson result type that maps the JSON "message" field to a ConfigInfo, on top of BaseResult.
 */
package cn.bratania.sports.plank.dao;

import cn.bratania.sports.plank.model.ConfigInfo;

import com.google.gson.annotations.SerializedName;

public class ResultConfig extends BaseResult {

	@SerializedName("message")
	private ConfigInfo config;

	public ConfigInfo getConfig() {
		return config;
	}

	public void setConfig(ConfigInfo config) {
		this.config = config;
	}
}
