/*
 * Walks a preference tree depth first. Any title holding a newline is split there: the text before
 * it becomes the title and dialog title, and the rest becomes the summary.
 */
package com.melvolin.smarrt.util;

import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

public final class PreferenceTitleUtil {

	@SuppressWarnings("deprecation")
	public static void splitTitleAndSummary(PreferenceGroup preferenceGroup) {
		for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
			Preference preference = preferenceGroup.getPreference(i);

			if (preference instanceof PreferenceGroup) {
				// Nested groups are handled before the group's own title is split.
				splitTitleAndSummary((PreferenceGroup) preference);
			}

			// A null title becomes the text "null", which holds no newline and so stays unchanged.
			String allTitle = String.valueOf(preference.getTitle());
			int x = allTitle.indexOf("\n");

			if (x != -1) {
				// set title
				String title = allTitle.substring(0, x);
				preference.setTitle(title);

				// set dialog title
				if (preference instanceof DialogPreference) {
					((DialogPreference) preference).setDialogTitle(preference
							.getTitle());
				}

				// set summary
				preference.setSummary(allTitle.substring(x + 1,
						allTitle.length()));
			}
		}
	}

}
