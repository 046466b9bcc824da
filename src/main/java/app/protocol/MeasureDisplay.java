package app.protocol;

public class MeasureDisplay {

	public boolean metric;
	public String label;
	public DisplayType displayType;
	public long value;
	public String unit;
	public static int[] displayTypeSwitchMap;

	/**
	 * Built on first use. It maps each DisplayType ordinal to a case number equal to that
	 * constant's code. It is not synchronized, so two threads may each build an identical map.
	 */
	public static int[] getSwitchMap() {
		int[] map = displayTypeSwitchMap;
		if (map == null) {
			map = new int[DisplayType.values().length];
			try {
				// If a constant is missing at run time, its entry stays 0 and falls to the default
				// branches.
				map[DisplayType.AVG_SPEED.ordinal()] = 3;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.CALORIE.ordinal()] = 9;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.HUMAN_INPUT_POWER.ordinal()] = 7;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.MAX_SPEED.ordinal()] = 5;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.ODO.ordinal()] = 1;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.POWER_OUTPUT_PERCENT.ordinal()] = 6;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.RANGE.ordinal()] = 10;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.RPM.ordinal()] = 4;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.SYSTEM_OUT_POWER.ordinal()] = 8;
			} catch (NoSuchFieldError ignore) {
			}
			try {
				map[DisplayType.TRIP.ordinal()] = 2;
			} catch (NoSuchFieldError ignore) {
			}
			displayTypeSwitchMap = map;
		}
		return map;
	}

	public MeasureDisplay() {
	}

	public String getLabel() {
		return this.label;
	}

	public String getUnit() {
		return this.unit;
	}

	// Distances and speeds arrive in tenths; they are converted to miles unless metric.
	public double getDisplayValue() {
		// A null displayType throws NullPointerException, so init must run first.
		switch (getSwitchMap()[this.displayType.ordinal()]) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 10:
				// For example, value 125 gives 12.5 km, or 12.5 × 0.621 ≈ 7.76 miles.
				return this.metric ? (double) this.value / 10.0D : (double) this.value / 10.0D * 0.621D;
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
				// These are shown as received, with no scaling.
				return (double) this.value;
			default:
				return 0.0D;
		}
	}

	/**
	 * Unit and label are only set here, so changing metric or displayType afterwards leaves them
	 * stale.
	 */
	public void init(DisplayType type, long value, boolean metric) {
		this.metric = metric;
		this.displayType = type;
		this.value = value;
		this.updateUnit();
		this.updateLabel();
	}

	public void updateLabel() {
		switch (getSwitchMap()[this.displayType.ordinal()]) {
			case 1:
				this.label = "ODO";
				break;
			case 2:
				this.label = "Trip";
				break;
			case 3:
				this.label = "AVG";
				break;
			case 4:
				this.label = "RPM";
				break;
			case 5:
				this.label = "MAX";
				break;
			case 6:
				this.label = "P_OUT";
				break;
			case 7:
				this.label = "Power";
				break;
			case 8:
				this.label = "S_OUT";
				break;
			case 9:
				this.label = "Calorie";
				break;
			case 10:
				this.label = "Range";
		}

	}

	public void updateUnit() {
		switch (getSwitchMap()[this.displayType.ordinal()]) {
			case 1:
			case 2:
			case 10:
				if (this.metric) {
					this.unit = "km";
					return;
				}

				this.unit = "miles";
				return;
			case 3:
			case 5:
				if (this.metric) {
					this.unit = "km/h";
					return;
				}

				this.unit = "mph";
				return;
			case 4:
				this.unit = "rpm";
				return;
			case 6:
				this.unit = "%";
				return;
			case 7:
			case 8:
				this.unit = "W";
				return;
			case 9:
				this.unit = "Kcal";
			default:
		}
	}
}
