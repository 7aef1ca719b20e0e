package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.ResultBBSItem;
import cn.bratania.sports.plank.listener.OnTaskListener;

/**
 * A page of forum threads: success gets a ResultBBSItem.
 */
public class GetBBSList extends BaseApi {

    public GetBBSList(OnTaskListener listener) {
        super(listener, ResultBBSItem.class);
    }
}
