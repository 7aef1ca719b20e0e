package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.ResultExercise;
import cn.bratania.sports.plank.listener.OnTaskListener;

/**
 * The user's 21-day plan: success gets a ResultExercise.
 */
public class GetExerciseApi extends BaseApi {

    public GetExerciseApi(OnTaskListener listener) {
        super(listener, ResultExercise.class);
    }
}
