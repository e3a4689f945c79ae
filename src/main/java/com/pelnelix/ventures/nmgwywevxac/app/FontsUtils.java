/*
 * Replaces one of the framework's static default typefaces at run time: setDefaultFont loads a
 * font from the app's assets, derives its bold style and hands it to replaceFont, which writes it
 * by reflection into the named static field of Typeface, so later lookups of that default family
 * get the new face.
 */
package com.pelnelix.ventures.nmgwywevxac.app;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontsUtils {

	public static void setDefaultFont(Context context,String staticTypefaceFieldName, String fontAssetName){
		//通过ttf、otf字体文件创建Typeface对象
		final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		//通过Typeface.create(family, style)构建所需的Typeface对象
		final Typeface typeface = Typeface.create(regular, Typeface.BOLD);
		//通过反射，使用设置的字体替换Typeface中的默认字体
		replaceFont(staticTypefaceFieldName, typeface);
	}
	
	private static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
		try {
			//通过反射，取得Typeface中指定名称的静态字段
			Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			//设置访问权限
			staticField.setAccessible(true);
			//通过反射，将该字段的字体设置为自定义字体
			staticField.set(null, newTypeface);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
