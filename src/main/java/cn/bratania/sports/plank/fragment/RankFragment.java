/*
 * Shows one rank list fetched from the records server. onCreateView inflates the list, attaches a
 * RankAdapter and calls load with the "type" argument. load sends a GET with the user's uid as a
 * header, copies the reply's data array into the adapter, and then tells the RankLoadingListener
 * that loading finished. The adapter renders each JSON entry as place, name, formatted score and
 * head image.
 */
package cn.bratania.sports.plank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.listener.RankLoadingListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.HttpUtils;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rank list: argument type 1 today, 2 this week, 3 all time; each user's best time, highest
 * first.
 */
public class RankFragment extends BaseFragment {

    /**
     * Called once per load, after a parsed reply, a parse error or a network failure.
     */
    private RankLoadingListener listener;
    private RankAdapter adapter;

    public RankFragment(RankLoadingListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        adapter = new RankAdapter(inflater);
        ((ListView) view.findViewById(R.id.rank_list)).setAdapter(adapter);
        // The "type" argument must be set before the fragment is attached, since getArguments() is
        // read here without a null check.
        load(getArguments().getInt("type"));
        return view;
    }

    private void load(int type) {
        // A logged-out user is sent as uid "0", so the request goes out either way.
        String uid = LoginManager.getInstance().isLogin() ? LoginManager.getInstance().getCurUserInfo().uid : "0";
        Header[] headers = new Header[]{new BasicHeader("uid", uid)};
        HttpUtils.getInstance().get(getActivity(), "https://records.example/record/rank?type=" + type, headers, null,
                new HttpUtils.RequestCallBack<String>() {

                    @Override
                    public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Only a code of "0" replaces the rows; any other code leaves the
                            // earlier rows showing, though loadingFinished still runs.
                            if (jsonObject.getString("code").equals("0")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<JSONObject> list = new ArrayList<JSONObject>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.getJSONObject(i));
                                }
                                adapter.setList(list);
                            }
                        } catch (JSONException e) {
                            // A JSON error skips setList even halfway through the array, so a
                            // partial list never reaches the adapter.
                            e.printStackTrace();
                        }
                        // Runs after both the parsed and the failed-parse cases, so the caller's
                        // loading state ends on this path too.
                        listener.loadingFinished();
                    }

                    @Override
                    public void onFailure(String s) {
                        LogUtils.e("rank onFailure " + s);
                        listener.loadingFinished();
                    }
                });
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps the raw JSON objects and reads
     * their fields only in getView.
     */
    private static class RankAdapter extends BaseAdapter {

        private List<JSONObject> mList = new ArrayList<JSONObject>();
        private LayoutInflater mInflater;

        RankAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        void setList(List<JSONObject> list) {
            // Replaces rather than appends, and keeps the caller's list itself, so that list must
            // not be changed afterwards.
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Rows are recycled, so every field below is set on each call and a reused view
                // shows none of its old data.
                v = mInflater.inflate(R.layout.rank_list_item, parent, false);
            }
            // Place is position + 1, so the first entry shows as 1 and the order is the server's;
            // missing fields fall back to the optString and optLong defaults instead of throwing.
            JSONObject item = mList.get(position);
            ((TextView) v.findViewById(R.id.rank_place)).setText(String.valueOf(position + 1));
            ((TextView) v.findViewById(R.id.rank_name)).setText(item.optString("name"));
            ((TextView) v.findViewById(R.id.rank_time)).setText(DateUtil.longToTimeMSs(item.optLong("score")));
            ImageLoader.getInstance().displayImage(item.optString("head_url"),
                    (ImageView) v.findViewById(R.id.rank_head), ImageLoaderOptions.getUserCenterOptions());
            return v;
        }
    }
}
