package com.taldaria.pdfreader.pdfviewer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

	/**
	 * Positions follow insertion order; getItem() throws for a position outside 0 to size-1.
	 */
	private final List<Fragment> fragments = new ArrayList<>();

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment){
		// No change notification is made here.
		this.fragments.add(fragment);
	}

	// Fragment shown at the given position.
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	// Number of fragments.
	@Override
	public int getCount() {
		return fragments.size();
	}

	// Same position value (POSITION_NONE) for every item.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
