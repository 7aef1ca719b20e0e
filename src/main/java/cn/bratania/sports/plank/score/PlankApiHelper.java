/*
 * Wraps the app's record, statistics, plan and phone-login HTTP calls in static methods built on
 * the HttpUtils singleton. Each method builds a URL, an optional JSON body and headers, sends the
 * request, and returns before the response arrives. The result reaches the caller only through the
 * OnTaskListener callback. Every success handler parses the body as a JSON envelope whose "code"
 * field decides the outcome: "0" means success and the "data" part is converted for the listener,
 * while any other code or a parse failure becomes an error. Record endpoints identify the user
 * with a "uid" header from getPlankApiHeaders, and login hands the returned user to LoginManager.
 */
package cn.bratania.sports.plank.score;

import android.content.Context;
import android.util.Log;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.HttpUtils;
import cn.bratania.sports.plank.utils.TimeUtil;

import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlankApiHelper {

    /**
     * The boolean is always true and only means the request was sent; on success the listener gets
     * the server-assigned record id as an Integer.
     */
    public static boolean upLoadRecord(Context context, RecordInfo recordInfo, String uid, final OnTaskListener<Integer> onTaskListener) {
        String date = TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", recordInfo.getTime());
        // The body is built by string concatenation, so a record with score 120 gives
        // {"scoreGenDate":"<formatted time>","score":120 }, with the time in the same pattern that
        // loadAllRecord parses back.
        String dataJson = "{\"scoreGenDate\":\"" + date + "\",\"score\":" + recordInfo.getScore() +" }";

        HttpUtils.getInstance().post(context, "https://records.example/record", getPlankApiHeaders(uid),
                getPlankApiEntity(dataJson), "application/json",new HttpUtils.RequestCallBack<String>() {
                    @Override
                    public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                        Log.e("CaMnter","PlankApi upLoadRecord = " +responseInfo.result);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            // Android's JSONObject.getString turns a numeric code into its text,
                            // so a code sent as 0 or as "0" matches here either way.
                            if (jsonObject.getString("code").equals("0")) {
                                String id = jsonObject.getJSONObject("data").getString("id");
                                // The id arrives as text inside "data" and is parsed to an int; it
                                // is the same field that loadAllRecord stores as a record's sid.
                                int intId = Integer.parseInt(id);
                                onTaskListener.success(intId);
                                return;
                            } else if (jsonObject.getString("code").equals("-10000")) {
                                // Code -10000 logs the user out and then still falls through to
                                // the generic error callback below, so the listener sees it as a
                                // plain failure.
                                LoginManager.getInstance().logout();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for any nonzero code, including -10000, and whenever the body or
                        // one of its fields fails to parse.
                        onTaskListener.error(new ResultError("failure"));
                    }

                    @Override
                    public void onFailure(String error) {
                        // Transport failures pass the raw error string straight to the listener,
                        // instead of wrapping it in a ResultError as the other methods do.
                        onTaskListener.error(error);
                    }
                });
        return true;
    }

    /**
     * Fetches every record of the user and converts each array entry into a RecordInfo, so the
     * resulting list mirrors the server's copy.
     */
    public static void loadAllRecord(Context context, String uid, final OnTaskListener<List<RecordInfo>> onTaskListener) {
        HttpUtils.getInstance().get(context,"https://records.example/record", getPlankApiHeaders(uid),null, new HttpUtils.RequestCallBack<String>() {


            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                LogUtils.e("CaMnterPlankApi loadAllRecord success = " + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("code").equals("0")) {
                        List<RecordInfo> recordInfos = new LinkedList<RecordInfo>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jo = null;
                            jo = jsonArray.getJSONObject(j);
                            RecordInfo recordInfo = new RecordInfo();
                            // The timestamp text is parsed with the same pattern that upLoadRecord
                            // formats with, so uploaded times come back with second precision.
                            long time = TimeUtil.getDateFromStr(jo.getString("scoreGenDate"),"yyyy-MM-dd HH:mm:ss");
                            // The day value from DateUtil.getDate is what ScoreTask later groups
                            // by, while setTime keeps the full timestamp.
                            recordInfo.setDate(DateUtil.getDate(time));
                            recordInfo.setTime(time);
                            recordInfo.setScore(Integer.parseInt(jo.getString("score")));
                            // Setting the status to synced and the action to upload marks these
                            // rows as already on the server, and sid keeps the server id that
                            // deleteRecord puts in its URL.
                            recordInfo.setStatus(DataHelper.STATUS_YES);//同步
                            recordInfo.setAction(DataHelper.ACTION_UPLOAD);
                            recordInfo.setSid(Integer.parseInt(jo.getString("id")));
                            recordInfos.add(recordInfo);
                        }
                        // An empty "data" array still counts as success and yields an empty list.
                        onTaskListener.success(recordInfos);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onTaskListener.error(new ResultError("failure"));
            }

            @Override
            public void onFailure(String error) {
                onTaskListener.error(new ResultError(error));
                LogUtils.e("CaMnter loadAllRecord onFailure");
            }

        });
    }

    /**
     * Deletes the server copy identified by the record's sid; like upLoadRecord, it returns true
     * as soon as the request is sent.
     */
    public static boolean deleteRecord(Context context, RecordInfo recordInfo,String uid,final OnTaskListener<String> onTaskListener) {
        // The sid becomes the last path segment, so sid 42 targets record/42.
        String id = recordInfo.sid + "";
        Log.e("CaMnter", "deleteId = " + id);
        Log.e("CaMnter","url = " + String.format("https://records.example/record/%s", id));
        HttpUtils.getInstance().delete(context, String.format("https://records.example/record/%s", id), getPlankApiHeaders(uid),null, new HttpUtils.RequestCallBack<String>() {


            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                Log.e("CaMnter", "PlankApi deleteRecord = " + responseInfo.result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // Here the nonzero-code path and the parse-failure path each call error
                    // directly, rather than falling through to a shared call.
                    if (jsonObject.getString("code").equals("0")) {
                        onTaskListener.success("success");
                    }else {
                        onTaskListener.error(new ResultError("failure"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onTaskListener.error(new ResultError("failure"));
                }

            }

            @Override
            public void onFailure(String s) {
                onTaskListener.error(new ResultError(s));
            }
        });
        return true;
    }

    /**
     * On success the listener gets a map with exactly two keys, "maxScore" and "totalScore", both
     * read as longs from "data".
     */
    public static boolean loadMaxAndTotal(Context context, String uid,final OnTaskListener<Map<String, Long>> onTaskListener) {
        HttpUtils.getInstance().get(context,"https://records.example/record/stat", getPlankApiHeaders(uid), null, new HttpUtils.RequestCallBack<String>() {


            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                Log.e("CaMnter", "PlankApi loadMaxAndTotal = " + responseInfo.result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("code").equals("0")) {
                        // If either field is missing or not numeric, getLong throws and the
                        // handler falls through to the failure callback.
                        Long maxScore = jsonObject.getJSONObject("data").getLong("maxScore");
                        Long totalScore = jsonObject.getJSONObject("data").getLong("totalScore");
                        Map<String, Long> data = new HashMap<String, Long>();
                        data.put("maxScore", maxScore);
                        data.put("totalScore", totalScore);
                        onTaskListener.success(data);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onTaskListener.error(new ResultError("failure"));
            }

            @Override
            public void onFailure(String s) {
                onTaskListener.error(new ResultError(s));
            }

        });
        return true;
    }

    /**
     * Unlike the record calls, this request takes no Context and sends no uid header; the uid goes
     * into the path instead.
     */
    public static boolean loadUserPlan(String uid, final OnTaskListener<Map<String, Object>> onTaskListener) {
        HttpUtils.getInstance().get(String.format("https://plans.example/keepfit_api/Plank/plan/%s.json", uid), new HttpUtils.RequestCallBack<String>() {


            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                Log.e("CaMnter", "loadUserPlan = " + responseInfo.result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("code").equals("0")) {
                        // The map holds "start" as a Long and "type" as a String, so callers must
                        // cast each value to its own type.
                        Long start = jsonObject.getJSONObject("data").getLong("start");
                        String type = jsonObject.getJSONObject("data").getString("type");
                        Map<String, Object> data = new HashMap<String,Object>();
                        data.put("start",start);
                        data.put("type",type);
                        onTaskListener.success(data);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onTaskListener.error(new ResultError("failure"));
            }

            @Override
            public void onFailure(String error) {
                onTaskListener.error(new ResultError(error));
            }
        });
        return true;
    }

    /**
     * Asks the server to send a code to the phone number; no headers are sent, and success carries
     * null because the reply has no payload.
     */
    public static void sendVerifyCode(Context context, String phone, final OnTaskListener<String> onTaskListener) {
        HttpUtils.getInstance().get(context, String.format("https://records.example/UC/indentifycode/%s", phone), null,null,
                new HttpUtils.RequestCallBack<String>() {

                    @Override
                    public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                        LogUtils.e("CaMnterPlankApi sendVerifyCode success = " + responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            if (jsonObject.getString("code").equals("0")) {
                                onTaskListener.success(null);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onTaskListener.error(new ResultError("failure"));
                    }

                    @Override
                    public void onFailure(String s) {
                        onTaskListener.error(new ResultError(s));
                        LogUtils.e("CaMnter sendVerifyCode onFailure");
                    }
                });
    }

    /**
     * Posts the code to the same path that sendVerifyCode reads, so only the HTTP method tells the
     * two requests apart.
     */
    public static void login(Context context, String phone, String code, final OnTaskListener<String> onTaskListener) {
        HttpUtils.getInstance().post(context, String.format("https://records.example/UC/indentifycode/%s", phone), null,
                getPlankApiEntity("{\"code\":\"" + code + "\"}"), "application/json",
                new HttpUtils.RequestCallBack<String>() {

                    @Override
                    public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                        LogUtils.e("CaMnterPlankApi login success");
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getString("code").equals("0")) {
                                // All four fields must be present; a missing one throws, and the
                                // user is then not logged in.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String uid = data.getString("uid");
                                String head = data.getString("head_url");
                                String name = data.getString("name");
                                // The token's value is not kept, but this call still makes a
                                // missing token fail the login.
                                data.getString("token");
                                PlankUser user = new PlankUser();
                                user.setUid(uid);
                                user.setHeadUrl(head);
                                user.setName(name);
                                // The user is recorded before the push service starts and before
                                // the listener is told, so listeners see LoginManager already
                                // holding the new user.
                                LoginManager.getInstance().loginSuccess(user);
                                // Starts the push service with the application instance, not with
                                // the Context passed to login.
                                MainTabActivity.startPushService(MainApplication.getInstance());
                                onTaskListener.success(null);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onTaskListener.error(new ResultError("failure"));
                    }

                    @Override
                    public void onFailure(String s) {
                        onTaskListener.error(new ResultError(s));
                        LogUtils.e("CaMnter login onFailure");
                    }
                });
    }

    /**
     * Every record call sends a JSON content type plus the caller's uid as a custom "uid" header.
     */
    private static Header[] getPlankApiHeaders(String uid) {
        return new Header[]{
                new BasicHeader("Content-Type", "application/json"),
                new BasicHeader("uid", uid)
        };
    }

    /**
     * Wraps the text as a UTF-8 string entity; if the charset is rejected, the caught exception is
     * printed and null is returned.
     */
    private static HttpEntity getPlankApiEntity(String data) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(data, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }


}
