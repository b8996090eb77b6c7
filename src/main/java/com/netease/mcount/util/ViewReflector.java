/*
 * initReflection fills the static flags and fields once, under the class lock, and the is* checks
 * read the cached classes. The RecyclerView and ViewPager lookups are independent. A missing
 * RecyclerView or method leaves its flags false without affecting the pager part, and a failed
 * pager lookup is logged.
 */
package com.netease.mcount.util;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * What ViewPaths reads by reflection: ViewPager's items (position and object of each) and whether RecyclerView is
 * there and has getChildAdapterPosition
 */
public class ViewReflector {
    /**
     * Set only when every ViewPager lookup succeeds. While it is false, each initReflection call
     * repeats all lookups.
     */
    public static boolean reflectionReady = false;
    /**
     * True as soon as the class loads, even when the method check that follows fails.
     */
    public static boolean recyclerViewAvailable = false;
    public static boolean useAdapterPosition = false;
    public static Field pagerItemsField;
    public static Field pagerPositionField;
    public static Field pagerObjectField;

    private static Class<?> recyclerViewClass;
    private static Class<?> viewPagerClass;

    public static synchronized void initReflection() {
        if (reflectionReady) {
            return;
        }
        try {
            recyclerViewClass = Class.forName("androidx.recyclerview.widget.RecyclerView");
            recyclerViewAvailable = true;
            // The returned method is unused. The call only checks that it exists, and
            // NoSuchMethodException leaves useAdapterPosition false.
            recyclerViewClass.getMethod("getChildAdapterPosition", View.class);
            useAdapterPosition = true;
        } catch (Exception e) {
            // no RecyclerView, or an old one
        }
        try {
            // viewPagerClass stays set even if a later field lookup fails, so isViewPager can
            // return true while the fields are null.
            viewPagerClass = Class.forName("androidx.viewpager.widget.ViewPager");
            pagerItemsField = viewPagerClass.getDeclaredField("mItems");
            // setAccessible lets later reads of the private field pass the access check.
            pagerItemsField.setAccessible(true);
            Class<?> itemInfo = Class.forName("androidx.viewpager.widget.ViewPager$ItemInfo");
            pagerPositionField = itemInfo.getDeclaredField("position");
            pagerPositionField.setAccessible(true);
            pagerObjectField = itemInfo.getDeclaredField("object");
            pagerObjectField.setAccessible(true);
            reflectionReady = true;
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
    }

    public static boolean isRecyclerView(ViewGroup group) {
        // False until initReflection has loaded the class.
        return recyclerViewClass != null && recyclerViewClass.isInstance(group);
    }

    public static boolean isViewPager(ViewGroup group) {
        return viewPagerClass != null && viewPagerClass.isInstance(group);
    }
}
