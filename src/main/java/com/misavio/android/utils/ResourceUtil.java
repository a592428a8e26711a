/*
 * Looks up resource IDs by name and type in the given context's package at run time, with one
 * method per resource type. Each method returns 0 when the context is null, which is the same
 * value getIdentifier returns for an unknown name, so callers cannot tell the two cases apart.
 */
package com.misavio.android.utils;

import android.content.Context;

/**
 * Holds no state; every call queries the Resources again, so results are never cached.
 */
public class ResourceUtil {
	
	//获取string.xml中的字符串ID
	public static int getStringId(Context context, String name) {
        // The lookup uses context.getPackageName(), so names resolve against the app the context
        // belongs to, not against this class.
        return context != null ? context.getResources().getIdentifier(name, "string", context.getPackageName())
                : 0;
    }
	
	//获取R.layout下的xml id
	public static int getLayoutId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "layout", context.getPackageName())
                : 0;
	}
	//获取R.id下的xml id
	public static int getId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "id", context.getPackageName())
                : 0;
	}
	//获取R.anim下的xml id
	public static int getAnimId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "anim", context.getPackageName())
                : 0;
	}
	//获取R.attr下的xml id
	public static int getAttrId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "attr", context.getPackageName())
                : 0;
	}
	//获取R.dimen下的xml id
	public static int getDimenId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "dimen", context.getPackageName())
                : 0;
	}
	//获取R.drawable下的xml id
	public static int getDrawableId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "drawable", context.getPackageName())
                : 0;
	}
	//获取R.style下的xml id
	public static int getStyleId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "style", context.getPackageName())
                : 0;
	}
	//获取R.color下的xml id
	public static int getColorId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "color", context.getPackageName())
                : 0;
	}
	//获取R.styleable下的xml id
	public static Object getStyleableId(Context context, String name) {
        // The return type is Object, so the int result is autoboxed to Integer and callers must
        // cast it before use; the null-context branch likewise returns an Integer 0.
        return context != null ? context.getResources().getIdentifier(name, "styleable", context.getPackageName())
                : 0;
	}		


}
