package com.taldaria.pdfreader.pdfviewer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.k;
import androidx.fragment.app.n;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends n {

	/**
	 * Positions follow insertion order; c() throws for a position outside 0 to size-1.
	 */
	private final List<Fragment> fragments = new ArrayList<>();

	public FragmentTabAdapter(k fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment){
		// No change notification is made here.
		this.fragments.add(fragment);
	}

	// Fragment shown at the given position.
	@Override
	public Fragment c(int position) {
		return fragments.get(position);
	}

	// Number of fragments.
	@Override
	public int a() {
		return fragments.size();
	}

	// Same position value (-2) for every item.
	@Override
	public int a(Object object) {
		return -2;
	}

}
