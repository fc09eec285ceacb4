/*
 * Gives process-wide access to a font size rate and a list of package names excluded from size
 * control, delegating both to an ISizeControl. getInstance creates the instance on first use with
 * a built-in control whose rate is 1.0 and whose exclusion list is null, so by default no package
 * is excluded and the size counts as default.
 */
package com.mibetra.fs.sizectrlviews;

import com.mibetra.fs.pluginapi.ISizeControl;

import java.util.ArrayList;

public class SizeController {

	private static SizeController instance = null;
	private ISizeControl sizeControl;

	private SizeController(ISizeControl sc) {
		this.sizeControl = sc;
	}

	public static SizeController getInstance() {

		if (instance == null) {
			instance = new SizeController(new ISizeControl() {

				public void setFontSizeRate(float rate) {
				}

				public void addNotControlPkgs(String[] pkgs) {
				}

				@Override
				public ArrayList<String> getNot_allow_pkgs() {
					return null;
				}

				@Override
				public float getFontSizeRate() {
					return 1.0f;
				}

			});
		}
		return instance;
	}


	public float getFontSizeRate2() {
		return sizeControl.getFontSizeRate();
	}

	/**
	 * Matches by substring: "com.a.b" counts as excluded when the list holds "com.a".
	 */
	boolean isNotAllowedPkg(String pkg) {
		ArrayList<String> list = sizeControl.getNot_allow_pkgs();
		if (list != null) {
			for (String name : list) {
				if (pkg.contains(name)) {
					return true;
				}
			}
		}
		return false;
	}

	boolean hasNotAllowPkgs() {
		ArrayList<String> list = sizeControl.getNot_allow_pkgs();
		return list != null && !list.isEmpty();
	}

	boolean isDefaultFontSize() {
		// Exact float comparison, so only a rate of exactly 1.0 counts as default.
		return 1.0F == getFontSizeRate2();
	}

}
