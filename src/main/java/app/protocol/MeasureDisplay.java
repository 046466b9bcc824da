/*
 * Turns a raw dashboard value into a number, a unit and a label for display. init must run first:
 * it stores the type, the value and the metric choice, then derives the unit and the label from
 * them. getDisplayValue works the number out again on each call.
 */
package app.protocol;

public class MeasureDisplay {

	public boolean metric;
	public String label;
	public DisplayType displayType;
	public long value;
	public String unit;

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
		// A null displayType throws a NullPointerException here, as it does in updateUnit and
		// updateLabel, so init has to run before any of them.
		switch (this.displayType) {
			case ODO:
			case TRIP:
			case AVG_SPEED:
			case MAX_SPEED:
			case RANGE:
				// Example: a raw 123 gives 12.3 when metric, or 12.3 * 0.621 = 7.6383 miles
				// otherwise.
				return this.metric ? this.value / 10.0D : this.value / 10.0D * 0.621D;
			case RPM:
			case POWER_OUTPUT_PERCENT:
			case HUMAN_INPUT_POWER:
			case SYSTEM_OUT_POWER:
			case CALORIE:
				// These types are shown as the raw value, with no scaling.
				return this.value;
			default:
				return 0.0D;
		}
	}

	public void init(DisplayType type, long value, boolean metric) {
		this.metric = metric;
		this.displayType = type;
		this.value = value;
		this.updateUnit();
		this.updateLabel();
	}

	public void updateLabel() {
		// Each type gets a fixed short label that does not depend on the metric setting.
		switch (this.displayType) {
			case ODO:
				this.label = "ODO";
				break;
			case TRIP:
				this.label = "Trip";
				break;
			case AVG_SPEED:
				this.label = "AVG";
				break;
			case RPM:
				this.label = "RPM";
				break;
			case MAX_SPEED:
				this.label = "MAX";
				break;
			case POWER_OUTPUT_PERCENT:
				this.label = "P_OUT";
				break;
			case HUMAN_INPUT_POWER:
				this.label = "Power";
				break;
			case SYSTEM_OUT_POWER:
				this.label = "S_OUT";
				break;
			case CALORIE:
				this.label = "Calorie";
				break;
			case RANGE:
				this.label = "Range";
		}

	}

	public void updateUnit() {
		// Only distances and speeds depend on metric; the other units are fixed.
		switch (this.displayType) {
			case ODO:
			case TRIP:
			case RANGE:
				if (this.metric) {
					this.unit = "km";
					return;
				}

				this.unit = "miles";
				return;
			case AVG_SPEED:
			case MAX_SPEED:
				if (this.metric) {
					this.unit = "km/h";
					return;
				}

				this.unit = "mph";
				return;
			case RPM:
				this.unit = "rpm";
				return;
			case POWER_OUTPUT_PERCENT:
				this.unit = "%";
				return;
			case HUMAN_INPUT_POWER:
			case SYSTEM_OUT_POWER:
				this.unit = "W";
				return;
			case CALORIE:
				this.unit = "Kcal";
			default:
		}
	}
}
