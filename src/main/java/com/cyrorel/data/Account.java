/*
 * Represents a stored login account as four string fields (account name, password, type and aid),
 * each defaulting to an empty string. It can be built from a JSON string and turned back into a
 * JSON object string by toString through bulidJson, so a round trip keeps all four fields.
 */
package com.cyrorel.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
  /**
   * Values held in the type field; AccountManager compares against these and maps older numeric
   * codes onto them.
   */
  public static final String TYPE_AMAZON = "type.amazon";
  public static final String TYPE_COMMON = "type.common";
  public static final String TYPE_FACEBOOK = "type.facebook";
  public static final String TYPE_RANDOM = "type.random";
  public static final String TYPE_GOOGLE = "type.google";

  public static final String TYPE_VK = "type.vk";
  private String account = "";
  private String pwd = "";
  private String type = "";

  private String aid = "";


  public Account() {

  }


  /**
   * Reads only the keys that are present, so a missing key keeps its empty default; malformed JSON
   * is printed and leaves every field at its default.
   */
  public Account(String json) {
    try {
      JSONObject jsonObject = new JSONObject(json);
      if (jsonObject.has("account")) {
        account = jsonObject.getString("account");
      }
      if (jsonObject.has("pwd")) {
        pwd = jsonObject.getString("pwd");
      }
      if (jsonObject.has("type")) {
        type = jsonObject.getString("type");
      }
      if (jsonObject.has("aid")) {
        aid = jsonObject.getString("aid");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Expects params as alternating key, value entries, so its size must be even or get(i + 1) goes
   * out of range; each string is escaped with JSONObject.quote. Example: ["a","1","b","2"] gives
   * {"a":"1","b":"2"}, while null or empty input gives an empty string rather than {}.
   */
  protected String bulidJson(List<String> params) {
    if (params == null || params.size() == 0) {
      return "";
    }
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("{");
    for (int i = 0; i < params.size(); i += 2) {
      String key = params.get(i);
      String value = params.get(i + 1);
      // A comma goes before every pair except the first.
      if (i != 0) {
        stringBuilder.append(",");
      }
      stringBuilder.append(JSONObject.quote(key)).append(":");
      stringBuilder.append(JSONObject.quote(value));
    }
    stringBuilder.append("}");
    return stringBuilder.toString();

  }

  public String getAccount() {
    return account;
  }

  public String getAid() {
    return aid;
  }

  public String getPwd() {
    return pwd;
  }

  public String getType() {
    return type;
  }

  public void setAccount(String account) {
    this.account = account;
  }


  public void setAid(String aid) {
    this.aid = aid;
  }

  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  public void setType(String type) {
    this.type = type;
  }


  /**
   * Emits all four fields in a fixed order with the same keys the JSON constructor reads, so the
   * result parses back into an equal account.
   */
  @Override
  public String toString() {
    List<String> params = new ArrayList<String>();
    params.add("account");
    params.add(getAccount());
    params.add("pwd");
    params.add(getPwd());
    params.add("type");
    params.add(getType());
    params.add("aid");
    params.add(getAid());
    return bulidJson(params);
  }
}
