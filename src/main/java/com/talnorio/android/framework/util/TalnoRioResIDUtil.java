/*
 * Looks up resource ids by name and type at runtime rather than through compiled R constants. Each
 * typed getter forwards to getIdentifier with a fixed type string, which asks the context's
 * Resources for that name in the context's own package; unknown names give 0. getSysId reads a
 * public field of the platform's internal id class by reflection instead. getResUri builds an
 * android.resource URI for an id in the application's package.
 */
package com.talnorio.android.framework.util;

import android.content.Context;
import android.net.Uri;

import com.talnorio.android.framework.component.BiApplication;

import java.lang.reflect.Field;

/**
 * Android工程编译前启动后，R文件是动态生成的，而一些插件涉及到xml文件的打开就不能直接使用R文件去加载指定布局文件了<br/>
 * 本工具用来在涉及到动态加载指定的xml要素时，可以直接从R文件中动态获取到对应的指定bean
 */
public class TalnoRioResIDUtil {

	/**
	 * The package name comes from the BiApplication singleton's context rather than a passed-in
	 * one, and the id is added as a decimal path segment.
	 */
	public static Uri getResUri(int id) {
		return Uri.parse("android.resource://"
				+ TalnoRioApkInfoUtil.getPackageName(BiApplication.getInstance()
						.getContext()) + "/" + id);
	}

	/**
	 * 获取系统内部映射ID
	 * 
	 * @param name
	 *            系统资源名称
	 * @return 资源id，找不到时为0
	 */
	public static int getSysId(String name) {
		try {
			// Reflection on the internal class: any failure below is printed and falls through to
			// return 0, the same value used for a missing name.
			Class id_class = Class.forName("com.android.internal.R$id");

			Field field = id_class.getField(name);
			field.setAccessible(true); // 压制Java对Field的语言检查
			// The field is static, so the object passed to getInt is ignored.
			return field.getInt(id_class);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取资源id
	 * 
	 * @param c
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public final static int getId(Context c, String name) {
		// Example: getId(context, "title") returns the id of the view id named title in the
		// context's package, or 0 if there is none.
		return getIdentifier(c, name, "id");
	}

	/**
	 * according to the resource's name get identify string int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getString(Context context, String name) {
		// Returns the string's resource id, not its text; pass the id to Resources to read the
		// text.
		return getIdentifier(context, name, "string");
	}

	/**
	 * according to the resource's name get identify color int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getColor(Context context, String name) {
		// Returns the color's resource id, not the color value.
		return getIdentifier(context, name, "color");
	}

	/**
	 * according to the resource's name get identify drawable int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	/**
	 * according to the resource's name get identify layout int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	/**
	 * according to the resource's name get identify dimen int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getDimen(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	/**
	 * according to the resource's name get identify style int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	/**
	 * according to the resource's name get identify raw int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getRaw(Context context, String name) {
		return getIdentifier(context, name, "raw");
	}

	/**
	 * according to the resource's name get identify anim int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getAnim(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	/**
	 * according to the resource's name get identify xml int
	 * position id
	 * 
	 * @param context
	 * @param name
	 *            the resource name
	 * @return the resource position int id
	 */
	public static int getXml(Context context, String name) {
		return getIdentifier(context, name, "xml");
	}

	/**
	 * Resources.getIdentifier returns 0 when no resource of that name and type exists, so callers
	 * must treat 0 as not found.
	 */
	private static int getIdentifier(Context context, String name, String defType) {
		int id = context.getResources().getIdentifier(name, defType,
				context.getPackageName());

		id = filterIdentifier(name, defType, id);
		return id;
	}
	private static int filterIdentifier(String name, String defType,int id){
		return id;
	}
}
