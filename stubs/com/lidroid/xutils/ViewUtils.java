// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: binds @ViewInject fields and @OnClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Looks up the views named on the activity's own fields and methods; an id not in the layout
     * is skipped.
     */
    public static void inject(final Activity activity) {
        try {
            // Unlike xUtils 2, this does not read a layout from a class annotation. The activity
            // must call setContentView before inject, or every lookup finds nothing and is
            // skipped.
            for (Field field : activity.getClass().getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View view = inject == null ? null : activity.findViewById(inject.value());
                if (view != null) {
                    field.setAccessible(true);
                    field.set(activity, view);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (final Method method : activity.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(activity, v);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
