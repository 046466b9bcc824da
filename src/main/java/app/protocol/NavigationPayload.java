/*
 * Encodes a navigation instruction as a seven-byte body: command code 49, the route state and the
 * direction as their ordinal positions, then four distance bytes.
 */
package app.protocol;

public class NavigationPayload extends BasePayload {

	public RouteState routeState;
	public Direction direction;
	public int distance;

	public NavigationPayload() {
		super.setCommand((byte) 49);
	}

	public int getDistance() {
		return this.distance;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setRouteState(RouteState routeState) {
		this.routeState = routeState;
	}

	// The distance is written into bytes 3..6 in reverse order of the converted array.
	public byte[] encode() {
		byte[] frame = new byte[7];
		frame[0] = super.getCommand();
		// The enums are sent by ordinal, so reordering either one changes the bytes that go out.
		frame[1] = (byte) (this.routeState.ordinal() & 255);
		frame[2] = (byte) this.direction.ordinal();
		// Both routeState and direction must be set before encoding, since reading the ordinal of
		// a null enum throws.
		byte[] distanceBytes = ByteCombiner.toBytes(this.getDistance());
		frame[3] = distanceBytes[3];
		frame[4] = distanceBytes[2];
		frame[5] = distanceBytes[1];
		frame[6] = distanceBytes[0];
		return frame;
	}

	public static enum Direction {
		FRONT,
		FRONT_RIGHT,
		RIGHT,
		BACK_RIGHT,
		BACK,
		BACK_LEFT,
		LEFT,
		FRONT_LEFT
	}

	public static enum RouteState {
		NORMAL,
		CLOSED,
		ARRIVED,
		GPS_LOSE,
		OFF_ROUTE
	}
}
