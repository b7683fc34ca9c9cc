// Stand-in for xUtils 2.x's @OnItemClick (not served by any registry): marks a method
// void m(AdapterView<?>, View, int, long) that ViewUtils.inject binds as the item click listener
// of each list/grid id in value.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	int[] value();
}
