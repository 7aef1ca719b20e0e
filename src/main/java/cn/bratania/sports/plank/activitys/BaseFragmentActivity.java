/*
 * An empty base over FragmentActivity; it adds no behaviour of its own.
 */
package cn.bratania.sports.plank.activitys;

import androidx.fragment.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
