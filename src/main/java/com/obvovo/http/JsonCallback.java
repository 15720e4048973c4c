/*
 * Parses decoded response text as JSON and hands a JSONObject to handleJsonObject on the main
 * thread. Text that is empty, not JSON, or neither an object nor an array goes to handleFailure,
 * which StringCallback turns into onError.
 */
package com.obvovo.http;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonCallback extends StringCallback {

  /**
   * Always call on main thread
   *
   * @param jsonObject parsed json object
   */
  public abstract void handleJsonObject(JSONObject jsonObject);

  @Override
  public final void onTextResponse(int code, String data) {
    // A 204 No Content reply counts as failure, even though it is a success status.
    if (code == 204) {
      handleFailure(data.getBytes());
      return;
    }
    try {
      Object response = parseJson(data);
      if (response == null) {
        handleFailure(data.getBytes());
        return;
      } else if (response instanceof JSONObject) {
        JSONObject jsonObject = (JSONObject) response;
        handleJsonObject(jsonObject);
        return;
      } else if (response instanceof JSONArray) {
        // Arrays are wrapped so the callback receives only one type; for example, [1,2] arrives as
        // {"array":[1,2]}.
        JSONObject jsonObject = new JSONObject().put("array", response);
        handleJsonObject(jsonObject);
        return;
      } else {
        handleFailure(data.getBytes());
        return;
      }
    } catch (JSONException e) {

      handleFailure(data.getBytes());
    }
  }

  private static Object parseJson(String response) throws JSONException {
    if (TextUtils.isEmpty(response)) {
      return null;
    }
    //Determine if the Json object can be converted to a JSONObject or JSONArray
    String json = response.trim();
    // Strip a leading BOM
    if (json.startsWith(Character.toString((char) 0xFEFF))) {
      json = json.substring(1);
    }
    // Only text that opens with a brace or bracket is tokenized; a bare value such as 42 returns
    // null, as does a tokenizer error, which is swallowed here.
    if (json.startsWith("{") || json.startsWith("[")) {
      try {
        return new JSONTokener(json).nextValue();
      } catch (Exception e) {
      }
    }
    return null;
  }

  /**
   * Always call on main thread
   */
  @Override
  public abstract void onError();
}
