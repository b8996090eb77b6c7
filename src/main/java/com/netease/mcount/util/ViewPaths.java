/*
 * Builds a text path for a view by climbing its parents and prepending one
 * "/SimpleName[index]#resourceName" segment per level, so the outermost level comes first. Each
 * parent type picks how the index is found: adapter position for AdapterView, child position for
 * RecyclerView, current page for ViewPager, and otherwise the count among siblings of the same
 * class. Sibling matching compares canonical class names, which a shared LRU cache holds per
 * class. Resource names come from the view's resources, with the application's resources as a
 * fallback.
 */
package com.netease.mcount.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.regex.Pattern;

public class ViewPaths {

    /**
     * Holds at most 255 class-to-name entries, evicting the least recently used.
     */
    private static final ClassNameCache classNameCache = new ClassNameCache(255);
	

    /**
     * Counts earlier siblings that are the child's class or a subclass of it, so with children
     * TextView, Button, TextView the last one gets 1 and 2 is not reached only because Button, a
     * TextView subclass, also counts: it gets 2. Returns -1 when the parent is null or no match is
     * found, e.g. for an anonymous class, whose canonical name is null.
     */
    private static int findSiblingIndex(ViewGroup parent, View child) {
        if (null == parent) {
            return -1;
        }
        String name = getResourceName(child);
        // a view with a resource name is identified by it, so its index is always 0
        if (!TextUtils.isEmpty(name)) {
        	return 0;
        }
        int position = 0;
        String canonicalName = classNameCache.get(child.getClass());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);

            if (!isSubclassNamed(v, canonicalName)) {
                continue;
            }

            String curName = getResourceName(v);
            if (null != name && !name.equals(curName)) {
                continue;
            }

            if (child == v) {
                return position;
            }

            position++;
        }

        return -1;
    }

    public static String getResourceName(View view) {
    	int resId = view.getId();
		// -1 is View.NO_ID, a view with no id set.
		if (-1 == resId) {
			return null;
		}

		try {
			return view.getResources().getResourceEntryName(resId);
		} catch (Resources.NotFoundException exception) {
			try {
				return view.getContext().getApplicationContext()
						.getResources().getResourceEntryName(resId);
			} catch (Resources.NotFoundException e) {
				CommonUtil.logThrowable(e);
			}
		}
		return null;
    }
    
    /**
     * Reads the pager's item records through reflection and takes the current page number when the
     * adapter says that page's object owns this child; otherwise it falls back to the sibling
     * index, which may give "[-1]".
     */
    private static String getPagerItemPath(View child, ViewPager view) {
    	int index = -1;
    	try {
			if (!ViewReflector.reflectionReady){
				ViewReflector.initReflection();
			}
			
			if (ViewReflector.reflectionReady) {
				@SuppressWarnings("unchecked")
				List<Object> mItems = (List<Object>) ViewReflector.pagerItemsField.get(view);
				int pos = view.getCurrentItem();
				for (int i = 0; mItems != null && i< mItems.size(); i++) {
					Object item = mItems.get(i);
					int ipos = (Integer)ViewReflector.pagerPositionField.get(item);
					if (ipos == pos) {
						Object itemObject = ViewReflector.pagerObjectField.get(item);
						PagerAdapter adapter = view.getAdapter();
						boolean bset = false;
						if (adapter != null) {
							bset = adapter.isViewFromObject(child, itemObject);
						}
						if (bset) {
							index = pos;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			CommonUtil.logThrowable(e);
		}
    	if (index == -1) {
    		index = findSiblingIndex(view, child);
    	}
    	return "[" + index + "]";
    }


    public static boolean isSubclassNamed(Object object, String canonicalName) {
        // A class with no canonical name, such as an anonymous class, ends the walk with false
        // even if a superclass would match.
        for (Class<?> clazz = object.getClass(); null != clazz && null != clazz.getCanonicalName(); clazz = clazz.getSuperclass()) {
            if (clazz.getCanonicalName().equals(canonicalName)) {
                return true;
            }
            if (clazz == Object.class) {
            	return false;
            }
        }
        return false;
    }

    public static boolean matchesRegex(String string, String regex) {
        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(regex)) {
            return false;
        }

        try {
            // matches() needs the whole string to fit the pattern; an empty input or a pattern
            // that fails to compile gives false.
            return Pattern.compile(regex).matcher(string).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getViewPath(View leafView) {
        if (null == leafView) {
            return "";
        }

        StringBuilder viewPath = new StringBuilder();


        ViewParent viewParent = leafView.getParent();
        
        // The climb stops at the first parent that is not a ViewGroup, so the top view's own
        // parent adds no segment.
        while (viewParent instanceof ViewGroup) {
        	
            ViewGroup parentGroup = (ViewGroup) viewParent;
            String segmentValue;
            if (parentGroup instanceof AdapterView) {
                segmentValue = getAdapterViewPath(leafView ,parentGroup);
            } else if (ViewReflector.isRecyclerView(parentGroup)){
            	//recyclerview
            	segmentValue = getChildIndexSegment(leafView, parentGroup);
            } else if (ViewReflector.isViewPager(parentGroup)) {
            	segmentValue = getPagerItemPath(leafView, (ViewPager) parentGroup);
            } else {
				int siblingIndex = findSiblingIndex(parentGroup, leafView);
				// A view not found among its siblings shows "[-]" instead of a number.
				segmentValue = "[" + (siblingIndex == -1 ? "-" : String.valueOf(siblingIndex)) + "]";
            }
            StringBuilder segment = new StringBuilder();

            segment.append("/");
            String viewName = leafView.getClass().getSimpleName();
            segment.append(viewName);
            
            segment.append(segmentValue);

            String resName = getResourceName(leafView);
            if (resName != null) {
            	segment.append("#");
	            segment.append(resName);
            }

            // Inserting at the front keeps the outermost ancestor first, e.g. a Button with id ok
            // in an unnamed LinearLayout gives "/LinearLayout[0]/Button[0]#ok".
            viewPath.insert(0, segment.toString());
            
            // Ends the path at a view whose resource name equals this exact string.
            if ("android:content".equals(resName)) {
            	break;
            }
            viewParent = parentGroup.getParent();
            leafView = parentGroup;
        }
        return viewPath.toString();
    }
    
    private static String getAdapterViewPath(View leafView, ViewGroup parentView) {
    	AdapterView<?> adapterView = (AdapterView<?>) parentView;
    	// getPositionForView returns -1 when the view is not an item of this adapter view.
    	int index = adapterView.getPositionForView(leafView);
    	String exListIndicator = null;
    	if (parentView instanceof ExpandableListView){
    		ExpandableListView listView = ((ExpandableListView) parentView);
			long packedPosition = listView.getExpandableListPosition(index);
    		int packedPostionType = ExpandableListView.getPackedPositionType(packedPosition);
    		// A NULL packed type means the flat position is a header or footer, not a group or
    		// child.
    		if (packedPostionType != ExpandableListView.PACKED_POSITION_TYPE_NULL) {
    			int group = ExpandableListView.getPackedPositionGroup(packedPosition);
    			int child = ExpandableListView.getPackedPositionChild(packedPosition);
    			if (child != -1) {
    				exListIndicator = String.format("[group:%d,child:%d]", group, child);	
    			} else {
    				exListIndicator = String.format("[group:%d]", group);
    			}
    		} else {
				//handle header & footer
				if (index < listView.getHeaderViewsCount()) {
					exListIndicator = String.format("[header:%d]", index);
				} else {
					// Counts footers from the first one, e.g. 10 items with 2 footers and index 9
					// gives footer:1.
					exListIndicator = String.format("[footer:%d]", (index - (listView.getCount() - listView.getFooterViewsCount())));
				}
			}
			CommonUtil.logMessage(String.format("ExpandableListViewItem: @index = %d, @exListIndicator = %s", index, exListIndicator));
    	}
    	if (exListIndicator != null) {
    		return exListIndicator;
    	}
		return "[" + index + "]";
    }
    
    /**
     * Gives -1 unless the RecyclerView class is available and the parent is one; the flag picks
     * the adapter position or the older layout position.
     */
    public static int getChildPosition(View leafView, ViewGroup parent) {
    	if (ViewReflector.recyclerViewAvailable) {
    		if (parent instanceof RecyclerView) {
    			RecyclerView recyclerView = (RecyclerView) parent;
    			return ViewReflector.useAdapterPosition? recyclerView.getChildAdapterPosition(leafView) : recyclerView.getChildPosition(leafView);
    		}
    	}
    	return -1;
    }
    
    private static String getChildIndexSegment(View leafView, ViewGroup parent) {
    	int index = getChildPosition(leafView, parent);
    	return "[" + index + "]";
    }

    private static class ClassNameCache extends LruCache<Class<?>, String> {

        public ClassNameCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected String create(Class<?> aClass) {
            return toCanonicalName(aClass);
        }
        
        protected String toCanonicalName(Class<?> aClass) {
        	return aClass.getCanonicalName();
        }
    }
}
