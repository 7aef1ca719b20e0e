/*
 * Holds a map from string keys to integer ids in insertion order, with NUM and NUM_PAGE as public
 * counts.
 */
package cn.bratania.sports.plank.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class EmotionHelper {
    public static final int NUM = 20;
    public static final int NUM_PAGE = 6;
    private Map<String , Integer> mFaceMap = new LinkedHashMap<String, Integer>();

    public EmotionHelper(){
        initFaceMap();
    }
    /**
     * Returns null rather than an empty map, so callers must check for null.
     */
    public Map<String, Integer> getFaceMap(){
        if(!mFaceMap.isEmpty()){
            return mFaceMap;
        }
        return null;
    }

    private void initFaceMap(){
    }
}
