/*
 * The one-argument evaluate picks the unit to show from cached preferences, and the three-argument
 * evaluate converts a value between two such units, so a raw unit and its mapped unit can be
 * passed straight to it. Matching ignores case, and anything not recognised passes through
 * unchanged.
 */
package app.recorder;

/**
 * Converts Torque's metric units into the units the user chose in Torque's settings: km/h or
 * mph (mphPref), m or ft (feetPref), °C or °F (celsius) and psi or bar (psiSetting).
 */
public class FormulaEvaluator {

	/** The unit a value in the given Torque unit is shown in */
	public static String evaluate(String unit) {
		if (unit == null) {
			return null;
		}
		String u = unit.toLowerCase();
		// "KM/H" lowercases to "km/h" and gives "mph" when mphPref is true; otherwise the original
		// "KM/H" is returned with its casing kept.
		if (u.equals("km/h") && PrefCache.getBoolean("mphPref", false)) {
			return "mph";
		}
		if (u.equals("m") && PrefCache.getBoolean("feetPref", false)) {
			return "ft";
		}
		// celsius and psiSetting default to true, so °F and bar appear only when the setting is
		// explicitly off.
		if (u.equals("°c") && !PrefCache.getBoolean("celsius", true)) {
			return "°F";
		}
		if (u.equals("psi") && !PrefCache.getBoolean("psiSetting", true)) {
			return "bar";
		}
		return unit;
	}

	/** The value converted from one unit to another; units it does not know leave it unchanged */
	public static float evaluate(String from, String to, float value) {
		if (from == null || to == null) {
			return value;
		}
		// Both units are lowercased and joined with ">", so "°C" to "°F" gives "°c>°f", and 100
		// there becomes 100 × 1.8 + 32 = 212.
		String pair = from.toLowerCase() + ">" + to.toLowerCase();
		if (pair.equals("km/h>mph")) {
			return value * 0.6213712f;
		} else if (pair.equals("mph>km/h")) {
			return value / 0.6213712f;
		} else if (pair.equals("m>ft")) {
			return value * 3.28084f;
		} else if (pair.equals("ft>m")) {
			return value / 3.28084f;
		} else if (pair.equals("°c>°f")) {
			return value * 1.8f + 32;
		} else if (pair.equals("°f>°c")) {
			return (value - 32) / 1.8f;
		} else if (pair.equals("psi>bar")) {
			return value * 0.068947576f;
		} else if (pair.equals("bar>psi")) {
			return value / 0.068947576f;
		}
		return value;
	}
}
