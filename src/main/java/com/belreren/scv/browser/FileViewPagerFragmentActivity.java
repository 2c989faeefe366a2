/*
 * Hosts three fragments (file browser, history and bookmarks) in a ViewPager, with a TabHost above
 * it serving only as the tab strip. The tab host is built first with blank tab content, and the
 * pager is then filled in the same order, so a tab index and a page index name the same fragment.
 * Each side's change listener moves the other to the same index. The selected tab tag is kept
 * across saving and restoring instance state.
 */
package com.belreren.scv.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FileViewPagerFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * The bookmark tag is also compared with the INTENT_PAGE_TYPE extra, so passing it opens the
	 * activity on the third tab.
	 */
	public static final String TABNAME_OPENFILE = "openfile_tab";
	public static final String TABNAME_HISTORY = "history_tab";
	public static final String TABNAME_BOOKMARK = "bookmark_tab";	
	
    /**
     * Maps each tab tag to the TabInfo made for it in initialiseTabHost.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    private PagerAdapter  mPagerAdapter;
    private TabHost mTabHost;

    private ViewPager  mViewPager;
            
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// The theme and the no-title feature are set before super.onCreate and setContentView,
    	// because the platform rejects a window feature request once content has been set.
    	setTheme(CommonUtils.getActivityThemeStyle(getBaseContext(), true));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_viewpager_layout);
        
		this.initialiseTabHost(savedInstanceState);

		this.intialiseViewPager(); 
		
		// Only the bookmark tag switches tabs, and index 2 is the bookmark tab because it was
		// added third. Any other value leaves the first tab, which TabHost selects when tabs are
		// added. This runs after intialiseViewPager because setCurrentTab fires onTabChanged,
		// which moves mViewPager.
		String pageType = getIntent().getStringExtra(SCVData.INTENT_PAGE_TYPE);
		if(pageType.equals(TABNAME_BOOKMARK))
			mTabHost.setCurrentTab(2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    	//save the tab selected
    	String tab= mTabHost.getCurrentTabTag();
    	// The tag is saved rather than the index, and onRestoreInstanceState selects the tab by
    	// that tag.
    	outState.putString("tab", tab);
    	super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){

    	if (savedInstanceState != null){
    		// When this changes the tab, onTabChanged moves the pager to match.
    		mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
    	}

    	super.onRestoreInstanceState(savedInstanceState);
    }

         
    private void intialiseViewPager() {

        // Fragment order must match the tab order in initialiseTabHost: 0 is open file, 1 is
        // history and 2 is bookmark.
        List<Fragment> fragments = new Vector<Fragment>();        
        fragments.add(Fragment.instantiate(this, FileSystemFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, HistoryFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, BookmarkFragment.class.getName()));
        
        this.mPagerAdapter  = new PagerAdapter(super.getSupportFragmentManager(), fragments);
        this.mViewPager = (ViewPager)super.findViewById(R.id.tabviewpager);

        this.mViewPager.setAdapter(this.mPagerAdapter);        
        this.mViewPager.setOnPageChangeListener(this);        
        
    }

    private void initialiseTabHost(Bundle args) {

		mTabHost = (TabHost)findViewById(android.R.id.tabhost);				
		mTabHost.setup();
		TabInfo tabInfo = null;
		FileViewPagerFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec(TABNAME_OPENFILE).setIndicator(getResources().getString(R.string.common_title_open_file)), ( tabInfo = new TabInfo(TABNAME_OPENFILE, FileSystemFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);			     
		FileViewPagerFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec(TABNAME_HISTORY).setIndicator(getResources().getString(R.string.common_title_history_list)), ( tabInfo = new TabInfo(TABNAME_HISTORY, HistoryFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);		
		FileViewPagerFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec(TABNAME_BOOKMARK).setIndicator(getResources().getString(R.string.common_title_bookmark_list)), ( tabInfo = new TabInfo(TABNAME_BOOKMARK, BookmarkFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);		
		// The listener is attached only after all tabs are added. The first addTab selects tab 0,
		// and at that point it does not reach onTabChanged while mViewPager is still null.
		mTabHost.setOnTabChangedListener(this);
                
    }
      
    private static void AddTab(FileViewPagerFragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Every tab gets a blank view from TabFactory, because the visible content lives in the
        // ViewPager.
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }
    
    /**
     * Records a tab's tag, fragment class and creation arguments; the shown code reads only the
     * tag.
     */
    private class TabInfo {
        private String tag;
        private Class<?> clss;
        private Bundle args;
        private Fragment fragment;
        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }

    }
    
    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        /**
         * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
         */
        @Override
        public View createTabContent(String tag) {
            // A plain View with zero minimum size fills the content slot that TabHost requires
            // without taking up space.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

	@Override
	public void onTabChanged(String tabId) {
        // The current tab index doubles as the page index because both were filled in the same
        // order.
        int pos = mTabHost.getCurrentTab();
        this.mViewPager.setCurrentItem(pos);		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		//nothing to do
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//nothing to do
	}

	@Override
	public void onPageSelected(int position) {
		// Setting the tab fires onTabChanged, which sets the pager to the page it is already on.
		mTabHost.setCurrentTab(position);
	}
	
}
