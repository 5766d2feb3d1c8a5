/*
 * Shows the clock's settings screen and offers static getters that the rest of the app uses to
 * read the same stored values. On creation it builds the preference screen from the settings XML.
 * For each of eight list preferences, it maps the stored value to its display label through the
 * paired entries and entryvalues arrays and shows that label as the summary. The stored rule also
 * decides which of the byo-yomi and delay lists are enabled, and change listeners repeat the
 * summary lookup and the enabling whenever the user picks a new value. The getters read the
 * default shared preferences and fall back to fixed defaults when a key has never been stored.
 */
package jp.obtetia.fireworks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Toast;

import java.util.Map;

public class Settings extends PreferenceActivity {
	/**
	 * Side code for the left player in the getters; any other int passed as side selects the right
	 * player's key.
	 */
	private static final int LEFT = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen must be inflated first, or findPreference below could not find the list
		// preferences.
		addPreferencesFromResource(R.xml.settings);
		// The default shared preferences are where a PreferenceActivity saves its preferences, so
		// the summaries built here match what the list widgets hold.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		sp.edit().commit();
		// Snapshot of all stored values taken once. Each lookup below calls toString on the
		// returned value, so every key read here is expected to already hold a value when the
		// screen opens.
		Map<String,?> map = sp.getAll();
		int i;
		String data, entries[], values[];
		// The casts assume each of these keys is declared as a ListPreference in the settings XML.
		// The references are final so the anonymous change listeners below can use them.
		final ListPreference lp_rule = (ListPreference) findPreference("key_rule");
		final ListPreference lp_mochiTime_left = (ListPreference) findPreference("key_mochiTime_left");
		final ListPreference lp_mochiTime_right = (ListPreference) findPreference("key_mochiTime_right");
		final ListPreference lp_byoYomi_left = (ListPreference) findPreference("key_byoYomi_left");
		final ListPreference lp_byoYomi_right = (ListPreference) findPreference("key_byoYomi_right");
		final ListPreference lp_delay_left = (ListPreference) findPreference("key_delay_left");
		final ListPreference lp_delay_right = (ListPreference) findPreference("key_delay_right");
		final ListPreference lp_move = (ListPreference) findPreference("key_move");

		// The entries and entryvalues arrays are parallel: a stored value's label sits at the
		// index where the value occurs. For example, if values were {"x","y"} and the stored value
		// were "y", the loop would stop at i = 1 and show entries[1]. If nothing matches, no
		// summary is set here.
		data = map.get("key_rule").toString();
		entries = getResources().getStringArray(R.array.entries_rule);
		values = getResources().getStringArray(R.array.entryvalues_rule);
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(data)) {
				lp_rule.setSummary(entries[i]);
				break;
			}
		}
		// Same value-to-label lookup for the left player's time; the blocks that follow differ
		// only in key, arrays and target preference.
		data = map.get("key_mochiTime_left").toString();
		entries = getResources().getStringArray(R.array.entries_mochiTime_left);
		values = getResources().getStringArray(R.array.entryvalues_mochiTime_left);
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(data)) {
				lp_mochiTime_left.setSummary(entries[i]);
				break;
			}
		}
		data = map.get("key_mochiTime_right").toString();
		entries = getResources().getStringArray(R.array.entries_mochiTime_right);
		values = getResources().getStringArray(R.array.entryvalues_mochiTime_right);
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(data)) {
				lp_mochiTime_right.setSummary(entries[i]);
				break;
			}
		}
		data = map.get("key_byoYomi_left").toString();
		entries = getResources().getStringArray(R.array.entries_byoYomi_left);
		values = getResources().getStringArray(R.array.entryvalues_byoYomi_left);
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(data)) {
				lp_byoYomi_left.setSummary(entries[i]);
				break;
			}
		}
		data = map.get("key_byoYomi_right").toString();
		entries = getResources().getStringArray(R.array.entries_byoYomi_right);
		values = getResources().getStringArray(R.array.entryvalues_byoYomi_right);
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(data)) {
				lp_byoYomi_right.setSummary(entries[i]);
				break;
			}
		}
		data = map.get("key_delay_left").toString();
		entries = getResources().getStringArray(R.array.entries_delay_left);
		values = getResources().getStringArray(R.array.entryvalues_delay_left);
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(data)) {
				lp_delay_left.setSummary(entries[i]);
				break;
			}
		}
		data = map.get("key_delay_right").toString();
		entries = getResources().getStringArray(R.array.entries_delay_right);
		values = getResources().getStringArray(R.array.entryvalues_delay_right);
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(data)) {
				lp_delay_right.setSummary(entries[i]);
				break;
			}
		}
		data = map.get("key_move").toString();
		entries = getResources().getStringArray(R.array.entries_move);
		values = getResources().getStringArray(R.array.entryvalues_move);
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(data)) {
				lp_move.setSummary(entries[i]);
				break;
			}
		}
		// Initial enabling from the stored rule. Shogi uses byo-yomi only; fischer, bronstein and
		// simpledelay use delay only; hourglass uses neither. Any other value leaves every list's
		// enabled state as it was. These branches match the rule listener's, so the screen looks
		// the same before and after a change.
		if (map.get("key_rule").toString().equals("shogi")) {
			lp_byoYomi_left.setEnabled(true);
			lp_byoYomi_right.setEnabled(true);
		    lp_delay_left.setEnabled(false);
			lp_delay_right.setEnabled(false);
		} else if (map.get("key_rule").toString().equals("fischer")) {
			lp_byoYomi_left.setEnabled(false);
			lp_byoYomi_right.setEnabled(false);
		    lp_delay_left.setEnabled(true);
			lp_delay_right.setEnabled(true);
		} else if (map.get("key_rule").toString().equals("bronstein")) {
			lp_byoYomi_left.setEnabled(false);
			lp_byoYomi_right.setEnabled(false);
		    lp_delay_left.setEnabled(true);
			lp_delay_right.setEnabled(true);
		} else if (map.get("key_rule").toString().equals("simpledelay")) {
			lp_byoYomi_left.setEnabled(false);
			lp_byoYomi_right.setEnabled(false);
		    lp_delay_left.setEnabled(true);
			lp_delay_right.setEnabled(true);
		} else if (map.get("key_rule").toString().equals("hourglass")) {
			lp_byoYomi_left.setEnabled(false);
			lp_byoYomi_right.setEnabled(false);
		    lp_delay_left.setEnabled(false);
			lp_delay_right.setEnabled(false);
		}
		
		// Runs before the new rule is stored, so it relabels and re-enables from newValue rather
		// than from the map snapshot, which still holds the old rule.
		lp_rule.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Starts empty, so an unmatched value clears the summary instead of leaving the
				// previous label.
				String summary = "", entries[], values[];
				entries = getResources().getStringArray(R.array.entries_rule);
				values = getResources().getStringArray(R.array.entryvalues_rule);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(newValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) preference).setSummary(summary);
				
				// equals is called on newValue, the entry value of the chosen item, so the same
				// rule strings as the stored-value branches apply.
				if (newValue.equals("shogi")) {
					lp_byoYomi_left.setEnabled(true);
					lp_byoYomi_right.setEnabled(true);
				    lp_delay_left.setEnabled(false);
					lp_delay_right.setEnabled(false);
				} else if (newValue.equals("fischer")) {
					lp_byoYomi_left.setEnabled(false);
					lp_byoYomi_right.setEnabled(false);
				    lp_delay_left.setEnabled(true);
					lp_delay_right.setEnabled(true);
				} else if (newValue.equals("bronstein")) {
					lp_byoYomi_left.setEnabled(false);
					lp_byoYomi_right.setEnabled(false);
				    lp_delay_left.setEnabled(true);
					lp_delay_right.setEnabled(true);
				} else if (newValue.equals("simpledelay")) {
					lp_byoYomi_left.setEnabled(false);
					lp_byoYomi_right.setEnabled(false);
				    lp_delay_left.setEnabled(true);
					lp_delay_right.setEnabled(true);
				} else if (newValue.equals("hourglass")) {
					lp_byoYomi_left.setEnabled(false);
					lp_byoYomi_right.setEnabled(false);
				    lp_delay_left.setEnabled(false);
					lp_delay_right.setEnabled(false);
				}			
				// Returning true lets the preference store the new value; returning false would
				// reject the change.
				return true;
			}
		});
		// Same relabelling as the rule listener but with no enabling; each remaining listener
		// follows this pattern with its own arrays.
		lp_mochiTime_left.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = "", entries[], values[];
				entries = getResources().getStringArray(R.array.entries_mochiTime_left);
				values = getResources().getStringArray(R.array.entryvalues_mochiTime_left);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(newValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) preference).setSummary(summary);
				return true;
			}
		});
		lp_mochiTime_right.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = "", entries[], values[];
				entries = getResources().getStringArray(R.array.entries_mochiTime_right);
				values = getResources().getStringArray(R.array.entryvalues_mochiTime_right);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(newValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) preference).setSummary(summary);
				return true;
			}
		});
		lp_byoYomi_left.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = "", entries[], values[];
				entries = getResources().getStringArray(R.array.entries_byoYomi_left);
				values = getResources().getStringArray(R.array.entryvalues_byoYomi_left);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(newValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) preference).setSummary(summary);
				return true;
			}
		});
		lp_byoYomi_right.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = "", entries[], values[];
				entries = getResources().getStringArray(R.array.entries_byoYomi_right);
				values = getResources().getStringArray(R.array.entryvalues_byoYomi_right);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(newValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) preference).setSummary(summary);
				return true;
			}
		});
		lp_delay_left.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = "", entries[], values[];
				entries = getResources().getStringArray(R.array.entries_delay_left);
				values = getResources().getStringArray(R.array.entryvalues_delay_left);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(newValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) preference).setSummary(summary);
				return true;
			}
		});
		lp_delay_right.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = "", entries[], values[];
				entries = getResources().getStringArray(R.array.entries_delay_right);
				values = getResources().getStringArray(R.array.entryvalues_delay_right);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(newValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) preference).setSummary(summary);
				return true;
			}
		});
		lp_move.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = "", entries[], values[];
				entries = getResources().getStringArray(R.array.entries_move);
				values = getResources().getStringArray(R.array.entryvalues_move);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(newValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) preference).setSummary(summary);
				return true;
			}
		});
	}

	/**
	 * Returns the raw entry value, not the display label; "fischer" is returned when no rule has
	 * been stored.
	 */
	public static String getRule(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("key_rule", "fischer");
	}

	/**
	 * A side equal to LEFT reads the left key and any other int reads the right key; both default
	 * to "m1".
	 */
	public static String getMochiTime(final Context context, int side) {
		return (side == LEFT) ? 
			PreferenceManager.getDefaultSharedPreferences(context).getString("key_mochiTime_left", "m1") :
			PreferenceManager.getDefaultSharedPreferences(context).getString("key_mochiTime_right", "m1");
	}

	/**
	 * Both sides default to "s10" when unset.
	 */
	public static String getByoYomi(final Context context, int side) {
		return (side == LEFT) ? 
			PreferenceManager.getDefaultSharedPreferences(context).getString("key_byoYomi_left", "s10") :
			PreferenceManager.getDefaultSharedPreferences(context).getString("key_byoYomi_right", "s10");
	}

	/**
	 * Shares the "s10" default with the byo-yomi getter but reads the separate delay keys.
	 */
	public static String getDelayTime(final Context context, int side) {
		return (side == LEFT) ? 
			PreferenceManager.getDefaultSharedPreferences(context).getString("key_delay_left", "s10") :
			PreferenceManager.getDefaultSharedPreferences(context).getString("key_delay_right", "s10");
	}

	/**
	 * The switch sound counts as on when this boolean has never been stored.
	 */
	public static boolean getEnableSwitchSound(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_switch", true);
	}

	/**
	 * Also defaults to on when unset.
	 */
	public static boolean getEnableCountdownSound(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_countdown", true);
	}

	/**
	 * Defaults to "chess" when no move setting is stored.
	 */
	public static String getMove(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("key_move", "chess");
	}

	/**
	 * Returning false keeps the options menu from being shown; the menu key instead shows a short
	 * toast with the notice text.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CharSequence text = getResources().getString(R.string.notice_menu);
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(getApplicationContext(), text, duration);
		toast.show();
		return false;
	}
}
