// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls.
// inject(handler, root) fills @ViewInject fields and wires @OnClick methods (private ones too) by their view ids.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	public static void inject(final Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick click = method.getAnnotation(OnClick.class);
				if (click == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : click.value()) {
					View view = root.findViewById(id);
					if (view == null) {
						continue;
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (java.lang.reflect.InvocationTargetException e) {
								Throwable cause = e.getCause();
								if (cause instanceof RuntimeException) {
									throw (RuntimeException) cause;
								}
								throw new RuntimeException(cause);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
